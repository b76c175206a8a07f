package com.zentalix.zb.http.xmlhandler;

/**
 * Reply of get_safe_event_setting: the platform sends one GetSafeEventSettingResp record, which
 * the generic parsing builds (SafeEventSettingActivity reads getList().get(0)).
 */
public class SafeEventSettingResponseXmlHandler extends ResponseXmlHandler {
}
