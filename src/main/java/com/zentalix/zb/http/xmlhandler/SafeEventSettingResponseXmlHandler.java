package com.zentalix.zb.http.xmlhandler;

import com.zentalix.zb.http.vo.GetSafeEventSettingResp;

import org.xml.sax.Attributes;

import java.lang.reflect.Field;

/**
 * Reply of get_safe_event_setting: a GetSafeEventSettingResp record, or the same values given
 * flat under the root (safelevel, emailnotify, smsnotify, pushnotify, wechatnotify).
 */
public class SafeEventSettingResponseXmlHandler extends ResponseXmlHandler {

    private static final String[][] FLAT = {{"safelevel", "safeLevel"}, {"emailnotify", "email_notify"},
            {"smsnotify", "sms_notify"}, {"pushnotify", "push_notify"}, {"wechatnotify", "wechat_notify"}};

    private GetSafeEventSettingResp flat;
    private int depth;
    private StringBuilder text;

    @Override
    public void startDocument() {
        super.startDocument();
        flat = null;
        depth = 0;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        depth++;
        text = depth == 2 ? new StringBuilder() : null;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        super.characters(ch, start, length);
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        if (depth == 2 && text != null) {
            String name = localName == null || localName.length() == 0 ? qName : localName;
            for (String[] pair : FLAT) {
                if (pair[0].equalsIgnoreCase(name)) {
                    try {
                        Field field = GetSafeEventSettingResp.class.getDeclaredField(pair[1]);
                        field.setAccessible(true);
                        if (flat == null) {
                            flat = new GetSafeEventSettingResp();
                        }
                        setValue(flat, field, text.toString().trim());
                    } catch (NoSuchFieldException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        text = null;
        depth--;
    }

    @Override
    public void endDocument() {
        if (flat != null && getDatas().isEmpty()) {
            getDatas().add(flat);
        }
    }
}
