/*
 * Lets the user replace the phone number or e-mail that an alarm box sensor sends alerts to. The
 * top bar's right button checks whether the typed text is a phone number or an e-mail and then
 * calls reqAlterboxResponseSet. That method builds a response-config request from the typed value
 * plus the other settings passed in the launching intent's extras, and queues it on the shared
 * HttpServices task queue. When the reply has HTTP status 200, the screen closes.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.rock.utils.StringUtil;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxResponseCfgReq;
import com.zentalix.zb.http.vo.ValidcodeReq;
import com.zentalix.zb.http.vo.ValidcodeResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

public class AlarmBoxReceiveChangeActivity extends SuperTopTitleActivity {

	private EditText blind;
	private EditText validcode;
	private Button getValidcode;
	/**
	 * Launching intent's extras, read in onCreate. reqAlterboxResponseSet reads boxId, sensorId
	 * and the keys named like getter calls ("getMobile()", "getRsp_type()" and so on) from it, and
	 * toString() on a missing key throws.
	 */
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_blind);
		//初始化头部标题
		initTop("返回", "修改接收设置", "保存");
		bundle = getIntent().getExtras();
		initView();
	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		blind = (EditText) findViewById(R.id.blind);
		validcode = (EditText) findViewById(R.id.validcode);
		getValidcode = (Button) findViewById(R.id.btn_get_validecode);
	}

	@Override
	public void centerClikListener() {
	}

	@Override
	public void rightClikListener() {
		String input=blind.getText().toString();
		// An empty field stops here with a prompt, and no request is queued.
		if(input==null||input.equals("")) {
			showToolTipText("请输入手机号码或者邮箱！");
			return;
		}
		// A phone number fills only the mobile argument and an e-mail only the e-mail argument, so
		// reqAlterboxResponseSet gets exactly one null from this caller.
		if(StringUtil.isPhoneNumber(input)){
			reqAlterboxResponseSet(blind.getText().toString(),null);
		}else if(StringUtil.isEmail(input)){
            reqAlterboxResponseSet(null,blind.getText().toString());
        }else{
			showToolTipText("请确认输入的手机号码或者邮箱是否正确！");
			return;
		}
	}

	/**
	 * 请求验证码
	 */
	private void reqValidCode() {
		// Asks the server to send a validation code for the logged-in username; on status 200 the
		// server's info text is shown as a tooltip.
		MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getHttpRespStatus() == 200) {
					ValidcodeResp resp = (ValidcodeResp) getDatas();
					showToolTipText(resp.getInfo());
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.validcode.getValue());
		ValidcodeReq vo = new ValidcodeReq();
		vo.setAccount(getApp().getAppDatas().getUsername());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}
    /**
     * 修改接收通过接口
     * @param mobile 手机号码
     * @param e_mail 邮箱
     */
	public void reqAlterboxResponseSet( String mobile, String e_mail ) {
		progressDialog.setMessage("正在设置");
		progressDialog.show();
		MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// On success finish() closes the screen; on failure it stays open so the user can
				// try again.
				if (getHttpRespStatus() == 200) {
					showToolTipText("设置成功");
					finish();

				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}

			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxresponsecfg.getValue());
		AlterboxResponseCfgReq vo = new AlterboxResponseCfgReq();
		vo.setBox_id(bundle.get("boxId").toString());
		vo.setSensor_id(Integer.parseInt(bundle.get("sensorId").toString()));//探测器编号int
		vo.setStatus(1);//发送状态
		// The value the user did not type keeps its current setting from the extras: an e-mail
		// entry keeps the bundled mobile, and a phone entry keeps the bundled e-mail.
		if (mobile == null) {
			vo.setMobile(bundle.get("getMobile()").toString());
			vo.setEmail(e_mail);
		}else if (e_mail == null) {
            vo.setMobile(mobile);
            vo.setEmail(bundle.get("getEmail()").toString());
        }
		vo.setRsp_type(bundle.get("getRsp_type()").toString());
		vo.setTime_value(bundle.get("getTime_value()").toString());
		vo.setWeek_value(bundle.get("getWeek_value()").toString());
		int isweek;
		// isweek is 1 only when the bundle's "getRsp_type()" value prints as the text true; any
		// other value, including a missing one that prints as "null", gives 0.
		if ((bundle.get("getRsp_type()")+"").equals("true")) {
			isweek = 1;
		} else {
			isweek = 0;
		}
		vo.setIsweek(isweek);
		vo.setTime_cfg(bundle.get("getRsp_type()").toString());
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}
}
