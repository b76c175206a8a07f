/*
 * Logs a user in with a phone number and an SMS code. One button asks the server to send a code to
 * the number. The other sends the number and code, and on success stores the username, the
 * returned password and the token in the shared AppDatas. It then records a login safety event
 * before opening the main tabs. Each server call goes through a ReqService whose listener decides
 * what happens on success, on a non-200 HTTP status and on a non-200 XML status.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.vo.AppDatas;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.AddSafeEventReq;
import com.zentalix.zb.http.vo.ValidcodeReq;
import com.zentalix.zb.http.vo.ValidcodeloginReq;
import com.zentalix.zb.http.vo.ValidcodeloginResp;
import com.zentalix.zb.supereye.v2.ButtomTabs;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;

import java.util.List;

public class SmsLogin extends SuperTopTitleActivity {
	private Button getAuthCode, smsLogin;
	private EditText phoneNumber;
	private EditText authCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	public void initView() {
		setContentView(R.layout.sms_login);
		// The right title is empty, and rightClikListener does nothing in this screen.
		initTop("返回", "验证码登陆", "");
		getAuthCode = (Button) findViewById(R.id.get_auth_code);
		phoneNumber = (EditText) findViewById(R.id.text_phone_number);
		authCode = (EditText) findViewById(R.id.auth_code);
		smsLogin = (Button) findViewById(R.id.btn_sms_login);
	};

	public void initListener() {
		getAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = phoneNumber.getText().toString();
				// An empty number shows a tooltip and sends no request.
				if (account == null || account.equals("")) {
					showToolTipText("请输入手机号码！");
					return;
				}
				getAuthCode(account);
			}
		});

		smsLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneNumber.getText().toString();
				String code = authCode.getText().toString();
				if (phone == null || phone.equals("")) {
					showToolTipText("手机号码不能为空！");
					return;
				}
				// Both fields must be non-empty. The code itself is checked only by the server,
				// which answers 403 when it is wrong.
				if (code == null || code.equals("")) {
					showToolTipText("验证码不能为空！");
					return;
				}
				smsLogin(phone, code);
			}
		});
	}

	public void getAuthCode(String account) {
		ValidcodeReq vo = new ValidcodeReq();
		vo.setAccount(account);
		ReqService service = new ReqService(vo,
				HttpCmd.validcode.getValue(), this, null);
		// Only success is overridden here, so other outcomes use the listener's inherited
		// handling.
		service.setOnCallBackListener(new ReqService.CallBackListener() {

			@Override
			public void onSuccessCallBack(List datas) {
				showToolTipText("验证码已发送到您的手机上，请注意查收！");
			}
		});

	}

	/**
	 * The progress dialog stays up through two requests. It is dismissed on an error here or when
	 * the login event request ends.
	 */
	public void smsLogin(final String phoneNumber, String authCode) {
		progressDialog.setMessage("正在登陆，请稍后...");
		progressDialog.show();

		ValidcodeloginReq vo = new ValidcodeloginReq();
		vo.setAccount(phoneNumber);
		vo.setValidcode(authCode);
		// The IMEI is always sent as an empty string.
		vo.setImei("");

		ReqService service = new ReqService(vo,
				HttpCmd.validcodelogin.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener() {
			@Override
			public void onSuccessCallBack(List datas) {
				// The first list element is taken as the login reply. The stored password is the
				// one the server returns, not one the user typed.
				ValidcodeloginResp resp = (ValidcodeloginResp) datas.get(0);
				AppDatas appDatas = getApp().getAppDatas();
				appDatas.setUsername(phoneNumber);
				appDatas.setPassword(resp.getPassword());
				appDatas.setToken(resp.getToken());
				// The progress dialog stays up here, and addLoginEvent's callback dismisses it.
				addLoginEvent(phoneNumber);
			}
			
			@Override
			public void notXml200Callback(List datas, Context context,
					LoadingProgressBar loadingProgressBar, int status) {
				progressDialog.dismiss();
				// Status 403 is shown as a wrong-code message. Any other status gets the default
				// handling after the dialog is dismissed.
				if (status == 403) {
					showToolTipText("验证码输入有误，请重新输入！");
				} else {
					super.notXml200Callback(datas, context, loadingProgressBar,
							status);
				}
			}
			
			@Override
			public void notHttp200Callback(Context context,
					LoadingProgressBar loading) {
				progressDialog.dismiss();
				super.notHttp200Callback(context, loading);
			}
		});

	}

	/**
	 * Records the SMS login as a safety event. Whether or not the platform records it, the cache
	 * then gets initialised and the app moves on to the main tabs.
	 */
	public void addLoginEvent(final String username) {
		AddSafeEventReq vo = new AddSafeEventReq();
		// The event text is a fixed label joined with the app name. The time comes from DateUtil,
		// and the token field is sent empty.
		vo.setOperaDesc("短信登陆" + getString(R.string.app_name) + "安卓客户端");
		vo.setSafeLevel("1");
		vo.setOperaTime(DateUtil.getyyyy_MM_dd_HH_mm_ss());
		vo.setAccount(username);
		vo.setToken("");

		ReqService reqService = new ReqService(vo, HttpCmd.addSafeEvent.getValue(), this, null);
		reqService.setOnCallBackListener(new ReqService.CallBackListener() {

			@Override
			public void onSuccessCallBack(List datas) {
				progressDialog.dismiss();
				// The cache is set up before the switch to ButtomTabs.
				initCache();
				IntentUtil.switchIntent(SmsLogin.this, ButtomTabs.class);
			}

			@Override
			public void notHttp200Callback(Context context, LoadingProgressBar loading) {
				// After the default error handling, both failure paths call onSuccessCallBack. A
				// failed event record therefore still finishes the login, and datas is not read
				// there.
				super.notHttp200Callback(context, loading);
				onSuccessCallBack(null);
			}

			@Override
			public void notXml200Callback(List datas, Context context, LoadingProgressBar loading, int status) {
				super.notXml200Callback(datas, context, loading, status);
				onSuccessCallBack(datas);
			}
		});

	}

	@Override
	public void centerClikListener() {

	}

	@Override
	public void rightClikListener() {

	}

}
