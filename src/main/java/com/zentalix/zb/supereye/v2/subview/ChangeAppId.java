/*
 * Lets the user see the stored app id and submit a new one. The current value from the settings
 * key "K_APP_ID" is shown in a field that cannot be edited. On submit, non-blank input goes to
 * PhoneUtil.setApplicationId4 together with default resource ids. The callback then reports the
 * outcome in a dialog.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.zb.defaulted.callback.GetAppIdCallBack;
import com.zentalix.zb.defaulted.vo.AppIdDefaulValue;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.ActivityUtil;
import com.zentalix.zb.util.PhoneUtil;

public class ChangeAppId extends SuperTopTitleActivity {

	private EditText currentAppId, editTextInput;
	private Button btnOk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_appid);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		initTop("返回", "设置标识码", "");
		currentAppId = (EditText) findViewById(R.id.cb_first_appid);
		editTextInput = (EditText) findViewById(R.id.et_input_appid);
		btnOk = (Button) findViewById(R.id.submit_ok);
	}

	public void initData() {
		// Shows an empty field when no id has been stored yet.
		currentAppId.setText(settings.getString("K_APP_ID", ""));
		currentAppId.setEnabled(false);
	}

	private void initListener() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input that is blank after trimming sends no request and only shows a toast.
				if(editTextInput.getText().toString().trim().equals("")){
					showToolTipText("选择的是默认的标识");
				}else{
					initsServerInfo(editTextInput.getText().toString().trim());
				}
			}
		});
	}
	public void initsServerInfo(String defaulutAppId) {

		// The defaults are passed as resource ids, which are ints, not as the resolved strings.
		AppIdDefaulValue defaulValue = new AppIdDefaulValue();
		defaulValue.setInput_app_id(defaulutAppId);
		defaulValue.setDefault_app_name(getApplication().getApplicationInfo().labelRes);
		defaulValue.setDefault_app_url(R.string.default_app_url);
		defaulValue.setDefault_bop_ip(R.string.default_bop_ip);
		defaulValue.setDefault_bop_port(R.string.default_bop_port);
		defaulValue.setDefault_ice_url(R.string.default_ice_url);
		defaulValue.setDefault_submit_url(R.string.default_submit_url);
		defaulValue.setDefault_app_operators(R.string.default_app_operators);
		defaulValue.setDefault_app_province(R.string.default_app_province);

		PhoneUtil.setApplicationId4(this, settings, defaulValue, new GetAppIdCallBack() {
			@Override
			public void callback(GetbaseinfoResp baseinfo, int status) {
				Log.i("wst", status+"   status");
				// Status 0 shows a dialog and closes every activity through
				// ActivityUtil.finishAll.
				if (status == 0) {
					showAlertDialog("此应用程序现已停止使用.");
					ActivityUtil.finishAll();
				} else {
					// Success is judged by whether the stored K_APP_ID now equals the trimmed
					// input. On a match the mobile URL from the returned base info goes into app
					// data and the base info is saved.
					if(editTextInput.getText().toString().trim().equals(settings.getString("K_APP_ID", ""))){
						showAlertDialog("设置成功");
						getApp().getAppDatas().setMobileUrl(baseinfo.getMobileUrl());
						baseinfo.save();
					}else{
						showAlertDialog("设置失败");
					}
				}
				
				
			}
		});
	}
	@Override
	public void rightClikListener() {
	}

	@Override
	public void centerClikListener() {
	}

}
