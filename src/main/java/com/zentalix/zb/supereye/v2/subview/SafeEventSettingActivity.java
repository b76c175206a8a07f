/*
 * Loads and saves the account's safety-event settings through Volley XML requests. The settings
 * are a safe level from 0 to 2, chosen by a radio group, and four on/off notification channels:
 * SMS, email, push and WeChat. onCreate lays out the screen, queues the load request and then
 * attaches the radio listener. The load request checks the matching radio button and checkboxes.
 * The right title button posts the current choices to "safe_event_setting".
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SaxXmlRequest;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.vo.GetSafeEventSettingResp;
import com.zentalix.zb.http.xmlhandler.SafeEventSettingResponseXmlHandler;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafeEventSettingActivity extends SuperTopTitleActivity {

    private CheckBox cbSmsNotify;
    private CheckBox cbEmailNotify;
    private CheckBox cbPushNotify;
    private CheckBox cbWechatNotify;
    private RadioGroup rgSafeLevel;
    private RadioButton safeLevel0;
    private RadioButton safeLevel1;
    private RadioButton safeLevel2;
    /**
     * Holds 0, 1 or 2 from the radio group. It stays 0 until a radio button becomes checked,
     * either by the user or by the loaded settings.
     */
    private int safeLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_event_setting);
        initTop("返回","事件设置","完成");
        initView();
        // Volley delivers the response on the main thread after onCreate returns, so the radio
        // listener is already attached and checking a button from the response also updates
        // safeLevel.
        getSafeEventSetting();
        initListener();
    }

    private void initView() {
        rgSafeLevel = (RadioGroup) findViewById(R.id.rg_safe_level);
        safeLevel0 = (RadioButton) findViewById(R.id.rbtn_close_notify);
        safeLevel1 = (RadioButton) findViewById(R.id.rbtn_login_notify);
        safeLevel2 = (RadioButton) findViewById(R.id.rbtn_video_notify);
        cbSmsNotify = (CheckBox) findViewById(R.id.cb_sms_notify);
        cbEmailNotify = (CheckBox) findViewById(R.id.cb_email_notify);
        cbPushNotify = (CheckBox) findViewById(R.id.cb_push_notify);
        cbWechatNotify = (CheckBox) findViewById(R.id.cb_wechat_notify);
    }

    public void initListener() {
        rgSafeLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves safeLevel at its previous value.
                switch (checkedId) {
                    case R.id.rbtn_close_notify:
                        safeLevel = 0;
                        break;
                    case R.id.rbtn_login_notify:
                        safeLevel = 1;
                        break;
                    case R.id.rbtn_video_notify:
                        safeLevel = 2;
                        break;
                }
            }
        });
    }

    @Override
    public void centerClikListener() {

    }

    @Override
    public void rightClikListener() {
        // Sends the field, so the level saved is the last radio button checked, or 0 if none was.
        setSafeEventSetting(safeLevel);
    }

    public void setSafeEventSetting(int safeLevel) {
        // Each checkbox becomes 1 when checked and 0 otherwise.
        int smsNotify;
        if (cbSmsNotify.isChecked()){
            smsNotify = 1;
        }else {
            smsNotify = 0;
        }
        int emailNotify;
        if (cbEmailNotify.isChecked()){
            emailNotify = 1;
        }else {
            emailNotify = 0;
        }
        int pushNotify;
        if (cbPushNotify.isChecked()){
            pushNotify = 1;
        }else {
            pushNotify = 0;
        }
        int wechatNotify;
        if (cbWechatNotify.isChecked()){
            wechatNotify = 1;
        }else {
            wechatNotify = 0;
        }
        // For example, SMS and push checked at level 2 sends smsnotify=1, emailnotify=0,
        // pushnotify=1, wechatnotify=0 and safelevel=2.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("emailnotify", emailNotify);
        map.put("smsnotify", smsNotify);
        map.put("pushnotify", pushNotify);
        map.put("wechatnotify", wechatNotify);
        map.put("safelevel", safeLevel);
        // No response class is given because success only shows a message and the reply body is
        // never read.
        SaxXmlRequest saxXmlRequest = new SaxXmlRequest("safe_event_setting", map, null,
                new Response.Listener<SaxXmlRequest.SaxResponse>() {
                    @Override
                    public void onResponse(SaxXmlRequest.SaxResponse sResponse) {
                        showToolTipText("设置成功");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Confirming the failure dialog closes the screen, which drops the unsaved
                // choices.
                showConfirmDialog("", "设置失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                LogUtil.info(SafeEventSettingActivity.class, "getMessage:" + error.getMessage());
            }
        });
        getApp().getRequestQueue().add(saxXmlRequest);
    }

    public void getSafeEventSetting() {
        Map<String, Object> map = new HashMap<String, Object>();
        // When called from onCreate, this is the field's default of 0 because no radio button has
        // been checked yet.
        map.put("safelevel", safeLevel);
        SaxXmlRequest saxXmlRequest = new SaxXmlRequest("get_safe_event_setting", map, GetSafeEventSettingResp.class,
                new Response.Listener<SaxXmlRequest.SaxResponse>() {
                    @Override
                    public void onResponse(SaxXmlRequest.SaxResponse sResponse) {
                        List res = sResponse.getList();
                        // Only the first parsed entry is used. A null or empty list clears all
                        // four checkboxes but leaves the radio group as it was.
                        if (res != null && res.size() > 0) {
                            GetSafeEventSettingResp data = (GetSafeEventSettingResp) res.get(0);
                            // A level outside 0 to 2 checks no radio button, so safeLevel keeps
                            // its current value.
                            switch (data.getSafeLevel()) {
                                case 0:
                                    safeLevel0.setChecked(true);
                                    break;
                                case 1:
                                    safeLevel1.setChecked(true);
                                    break;
                                case 2:
                                    safeLevel2.setChecked(true);
                                    break;
                            }
                            // Only exactly 1 checks a box; any other value unchecks it.
                            if (data.getEmail_notify() == 1){
                                cbEmailNotify.setChecked(true);
                            }else {
                                cbEmailNotify.setChecked(false);
                            }
                            if (data.getSms_notify() == 1){
                                cbSmsNotify.setChecked(true);
                            }else {
                                cbSmsNotify.setChecked(false);
                            }
                            if (data.getPush_notify() == 1){
                                cbPushNotify.setChecked(true);
                            }else {
                                cbPushNotify.setChecked(false);
                            }
                            if (data.getWechat_notify() == 1){
                                cbWechatNotify.setChecked(true);
                            }else {
                                cbWechatNotify.setChecked(false);
                            }
                        } else {
                            cbEmailNotify.setChecked(false);
                            cbSmsNotify.setChecked(false);
                            cbPushNotify.setChecked(false);
                            cbWechatNotify.setChecked(false);
                        }
                    }
                }, null);
        // The parser must be attached before the request is queued, because it turns the XML reply
        // into the list read in onResponse.
        saxXmlRequest.setXmlHandler(new SafeEventSettingResponseXmlHandler());
        RockApplication.getInstance().getRequestQueue().add(saxXmlRequest);
    }
}
