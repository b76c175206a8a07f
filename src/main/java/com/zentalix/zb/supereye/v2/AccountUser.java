/*
 * Account screen showing the user name, balances and an auto-renew switch. onCreate builds the
 * views and shows a progress dialog, then queues a userinfo request whose handler fills the
 * fields, sets the switch from the server's auto-payment flag and then calls getFee. Turning the
 * switch sends a setautopayment request with "1" or "0". The right title button opens the recharge
 * screen only for a user who isn't the default one and whose first cached user record marks a top
 * account. Requests go onto the shared HttpServices task queue, and their handlers run when the
 * reply arrives.
 */
package com.zentalix.zb.supereye.v2;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AccountUserReq;
import com.zentalix.zb.http.vo.AccountUserResp;
import com.zentalix.zb.http.vo.SetAutoPaymentReq;
import com.zentalix.zb.http.vo.UserInfoReq;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.definedwidget.SlipButton;
import com.zentalix.zb.supereye.v2.subview.Charge;
import com.zentalix.zb.util.IntentUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AccountUser extends SuperTopTitleActivity {
	private TextView  username_charge, balance,  zengkuan_charge;
	private SlipButton renew;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Must follow initView, since the reply handler writes to these views and dismisses the
		// progress dialog shown there.
		getUserinfo();
		initListener();
	}

	public void initView() {
		setContentView(R.layout.activity_recharge);
		initTop("返回", "个人账户", "充值");
		balance = (TextView) findViewById(R.id.balance);
		username_charge = (TextView) findViewById(R.id.username_charge);
		zengkuan_charge = (TextView) findViewById(R.id.zengkuan_charge);
		renew = (SlipButton)findViewById(R.id.renew);
		progressDialog.setMessage("正在获取数据，请稍后！");
		progressDialog.show();
	}
	public void initListener(){
		renew.setOnChangeListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void onChanged(boolean CheckState) {
				// Checked sends "1", unchecked "0".
				if(CheckState){
					setAutoPayment("1");
				}else{
					setAutoPayment("0");
				}
			}
		});
	}
	public void getUserinfo() {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(progressDialog.isShowing())
				progressDialog.dismiss();
				// Needs an HTTP status of 200 and at least one item; either failure shows the same
				// network tooltip.
				if (getHttpRespStatus() == 200) {
					List list = getDatas();
					if (list.size()>0) {
						UserInfoResp data = (UserInfoResp) list.get(0);
						// The name comes from the app's stored data, not from the reply.
						username_charge.setText(getApp().getAppDatas().getUsername());
						balance.setText(data.getCash_balance());
						zengkuan_charge.setText(data.getGrant_balance());
						Log.i("data", "getIsautopayment:"+data.getIsautopayment());
						// Any value other than "1" turns the switch off.
						if(data.getIsautopayment().equals("1")){
							renew.setBtnStatus(true);
						}else {
							renew.setBtnStatus(false);
						}
						// Runs only after a successful userinfo reply; if its callback fires, it
						// replaces the balance text set above with the account value.
						getFee();
					} else {
						showToolTipText("获取数据有误，请检查网络是否通畅！");
					}

				} else {
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}

			}
		};
		// Each Task carries the command, a request holding the token and access URL, the shared
		// HTTP client and the handler for the reply.
		Task task = new Task();
		task.setCmd(HttpCmd.userinfo.getValue());
		UserInfoReq vo = new UserInfoReq();
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}
	public void getFee(){
		AccountUserReq vo=new AccountUserReq();
		ReqService service=new ReqService(vo, HttpCmd.accountuser.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener() {
			
			@Override
			public void onSuccessCallBack(List datas) {
				// Takes only the first item of the result.
				AccountUserResp userResp=(AccountUserResp)datas.get(0);
				balance.setText(""+userResp.getValue());
				
			}
		});
		
	}
	public void setAutoPayment(final String status){
		// The tooltip is all the user sees while the request is pending.
		showToolTipText("正在提交数据...");
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				// Saving counts as successful only when both the HTTP status and the status parsed
				// from the reply are 200.
				if (getHttpRespStatus() == 200) {
					if(getXmlRespStatus()==200){
						showToolTipText("保存成功！");
					}else {
						showToolTipText("发送请求失败，请重试！");
					}
				}else {
					showToolTipText("发送请求失败，请重试！");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.setautopayment.getValue());
		SetAutoPaymentReq vo = new SetAutoPaymentReq();
		vo.setIsautopayment(status);
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		
	}
	@Override
	public void centerClikListener() {

	}

	@Override
	public void rightClikListener() {
		// Reads every cached UserInfoResp through LitePal, but checks only the first.
		List list=DataSupport.findAll(UserInfoResp.class);
		// The default account is turned away before the cache is checked.
		if(getApp().getAppDatas().isDefaultUser()){
			showToolTipText("体验账号无法充值！");
		}else if(list.size()>0){
			if(((UserInfoResp)list.get(0)).getIstopaccount().equals("1")){
				IntentUtil.switchIntent(this, Charge.class);
			}else {
				showToolTipText("只有顶级账号才能充值！");
			}
		}else {
			showToolTipText("只有顶级账号才能充值！");
		}
	}
}
