/*
 * Collects a phone number, a verification code and a password entered twice, checks them in the
 * "next step" click handler, and then queues a registration request. The verification code is
 * requested separately through a ReqService whose success callback only shows a toast. register
 * puts a Task on the shared HttpServices queue and shows a progress dialog; the MessageHandler
 * attached to that task dismisses the dialog and, on status 200, offers a confirm dialog whose
 * positive button calls login with the same credentials. login stores the username, password and
 * returned token in the shared AppDatas and then opens the capture screen.
 */
package com.zentalix.zb.supereye.v2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.AppDatas;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.LoginReq;
import com.zentalix.zb.http.vo.LoginResp;
import com.zentalix.zb.http.vo.NonBusinessUsersReqCheckcodeReq;
import com.zentalix.zb.http.vo.SyreguserReq;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.IntentUtil;

import java.util.List;

/**
 * 用户注册
 *
 */
public class Register extends SuperTopTitleActivity{
	private EditText phoneNumber,authCode,password,repassword;
	private Button getAuthCode;
	private Button nextStep;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView has to run first because initsListener attaches listeners to the buttons that
		// initView looks up; those fields would still be null otherwise.
		initView();
		initsListener();
	}
	
	public void initView(){
		setContentView(R.layout.activity_register);
		initTop("返回", "用户注册", "");
		phoneNumber=(EditText)findViewById(R.id.phone_number);
		authCode=(EditText)findViewById(R.id.auth_code);
		getAuthCode=(Button)findViewById(R.id.get_auth_code);
		nextStep=(Button)findViewById(R.id.next_step);
		
		password=(EditText)findViewById(R.id.password);
		repassword=(EditText)findViewById(R.id.repassowrd);
	}
	
	public void initsListener(){
		nextStep
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The fields are checked in order: phone, code, password, confirmation. The first
				// empty one shows its prompt and stops, so if both the phone and the code are
				// empty, only the phone prompt appears.
				String phone = phoneNumber.getText().toString();
				String code = authCode.getText().toString();
				String pass = password.getText().toString();
				String repass = repassword.getText().toString();
				if(phone==null || phone.equals("")){
					showToolTipText("请输入手机号码！");
					return;
				}
				if(code==null || code.equals("")){
					showToolTipText("请输入验证码！");
					return;
				}
				if(pass==null || pass.equals("")){
					showToolTipText("请输入密码！");
					return;
				}
				if(repass==null || repass.equals("")){
					showToolTipText("请输入确认密码！");
					return;
				}
				// The comparison is exact String.equals, so "abc" and "abc " count as different
				// and registration is refused.
				if(pass.equals(repass)){
					register(phone, pass, code);
				}else{
					showToolTipText("两次密码输入不一致，请重新输入！");
					return;
				}
			}
		});
		getAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = phoneNumber.getText().toString();
				if(phone==null || phone.equals("")){
					showToolTipText("请输入手机号码！");
					return;
				}
				// Only emptiness is checked before the code is requested; the number's format is
				// not validated here.
				getAuthCode(phone);
			}
		});
	}
	
	/**
	 * 用户注册
	 * @param user
	 * @param pass
	 */
	public void register(final String user,final String pass,String authCode){
		// Runs when the queued task completes. It dismisses the progress dialog that register
		// shows after queueing, whatever the outcome.
		MessageHandler messageHandler=new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				super.handleMessage(msg);
				// A non-null message with XML status 200 counts as success and opens the confirm
				// dialog; any non-null message is also shown as a toast. With a null message, a
				// non-200 XML status goes to handleXmlNot200, and otherwise the HTTP status goes
				// to handleHttpNot200.
				if(this.getMessage()!=null){
					if(this.getXmlRespStatus()==200){
						DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reuses the credentials captured through register's final
								// parameters, so the user is not asked to type them again.
								login(user, pass);
							}
						};
						DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IntentUtil.switchIntent(Register.this, GdUnicomLoginPage.class, true);
							}
						};
						showConfirmDialog("账号注册成功", "立即登录", positiveListener);
					}
					showToolTipText(this.getMessage());
				}else{
					if(this.getXmlRespStatus()!=200){
			    		handleXmlNot200(this.getXmlRespStatus());
			    	}else{
			    		handleHttpNot200(this.getHttpRespStatus());
			    	}
				}
			}
		};
		// Nothing is sent here. The task carries the command, the request object, the client and
		// the handler, and the reply reaches messageHandler.
		Task task=new Task();
		task.setCmd(HttpCmd.syreguser.getValue());
		SyreguserReq vo=new SyreguserReq();
		vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		vo.setUsername(user);
		vo.setRegPwd(pass);
		vo.setValidcode(authCode);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		// The dialog is shown after the task is queued, and messageHandler is the only place in
		// this file that dismisses it.
		progressDialog.setMessage("正在注册，请稍后！");
		progressDialog.show();
	}
	
	/**
	 * 登录
	 * @param username
	 * @param password
	 */
	public void login(final String username,final String password){
		LoginReq vo=new LoginReq();
		vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		vo.setUsername(username);
		vo.setPassword(password);
		// Only a success callback is registered. Failures are left to ReqService, which receives
		// this activity as its context.
		ReqService service = new ReqService(vo, HttpCmd.login.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener() {
			@Override
			public void onSuccessCallBack(List datas) {
				// Assumes the success list holds at least one element and that the first one is a
				// LoginResp.
				LoginResp resp = (LoginResp) datas.get(0);
				AppDatas appDatas = getApp().getAppDatas();
				appDatas.setUsername(username);
				appDatas.setPassword(password);
				appDatas.setToken(resp.getToken());
				// AppDatas is updated before switching screens, so the next activity already sees
				// the new token.
				IntentUtil.switchIntent(Register.this, MipcaActivityCapture.class);
			}
		});
	}
	
	/**
	 * 获取验证码
	 * @param userNumber
	 */
	public void getAuthCode(String userNumber){
		NonBusinessUsersReqCheckcodeReq vo = new NonBusinessUsersReqCheckcodeReq();
		vo.setUserNumber(userNumber);
		vo.setToken("");
		showToolTipText("正在发送请求，请稍后！");
		// The code request uses the callBackInfo command, and its success callback only informs
		// the user.
		ReqService service = new ReqService(vo, HttpCmd.callBackInfo.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener() {
			@Override
			public void onSuccessCallBack(List datas) {
				showToolTipText("验证码已发送到您的手机上，请注意查收！");
			}
		});
	}

	/**
	 * The title bar's centre and right actions do nothing on this screen.
	 */
	@Override
	public void centerClikListener() {
		
	}

	@Override
	public void rightClikListener() {
		
	}

}
