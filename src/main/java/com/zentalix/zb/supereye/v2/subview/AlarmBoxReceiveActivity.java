/*
 * Lets the user choose, for one sensor of an alarm box, which channels receive its alarms and
 * which bound email and mobile number they go to. On create it runs a chain of three queued
 * requests: the box's response configs, then the account's bound emails, then its bound mobiles.
 * Each request is started from the previous one's handler, and only the last one fills the
 * spinners and checkboxes. The shared fields (rspcfg, the five channel flags, the two item arrays
 * and their preselected positions) carry state from that chain to the save path. Saving reads the
 * controls back into those fields and sends one config request, and an OK result from the
 * add-binding screen reruns the chain.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zentalix.zb.bean.Rspcfg;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxResponseCfgReq;
import com.zentalix.zb.http.vo.AlterboxResponseGetReq;
import com.zentalix.zb.http.vo.AlterboxResponseGetResp;
import com.zentalix.zb.http.vo.GetBlindEmailReq;
import com.zentalix.zb.http.vo.GetBlindEmailResp;
import com.zentalix.zb.http.vo.GetBlindMobileReq;
import com.zentalix.zb.http.vo.GetBlindMobileResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

import java.util.List;

/**
 * 报警盒接收设置
 *
 */
public class AlarmBoxReceiveActivity extends SuperTopTitleActivity {

	CheckBox slip_wechat,slip_mobile,slip_email,slip_client;
    Spinner spinner_email,spinner_mobile;
    Button save;
    Bundle bundle;
    /**
     * Each flag holds "1" or "0" for one channel and comes from one position of rsp_type; ipcam_o
     * has no control here, so it is sent back exactly as it was read.
     */
    String mobile_o,email_o,wechat_o,client_o,ipcam_o;
    AlterboxResponseGetResp alterboxResponseGetResp;
    GetBlindEmailResp getblindemailresp;
    GetBlindMobileResp getBlindMobileResp;
    /**
     * Spinner items, each list ending in "不绑定"; mobileData stays null until the mobile step
     * succeeds, and the save button checks for that.
     */
    private String[] emailData,mobileData;
    private ArrayAdapter<String> emailAdapter;
    private ArrayAdapter<String> mobileAdapter;
    /**
     * Index to preselect in each spinner, set by the email and mobile steps in every success
     * branch.
     */
    int emailpost=0,mobilepost=0;
    /**
     * Config entry of the sensor named by the "sensorId" extra; the save request is built from it.
     */
    Rspcfg rspcfg;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_box_receive_setting);
		initTop("返回", "报警盒接收设置", "新增");
		// The extras must carry "boxId" and "sensorId"; both requests read them, and the save path
		// also parses sensorId as an int.
		bundle = getIntent().getExtras();
		initView();
		reqAlterBoxResponseGet();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
		//初始化控件
		private void initView(){
			slip_wechat = (CheckBox) findViewById(R.id.slip_wechat);
			slip_mobile = (CheckBox) findViewById(R.id.slip_mobile);
			slip_email = (CheckBox) findViewById(R.id.slip_email);
			slip_client = (CheckBox) findViewById(R.id.slip_client);
			spinner_email = (Spinner) findViewById(R.id.e_mail);
			spinner_mobile = (Spinner) findViewById(R.id.mobile);
			save = (Button) findViewById(R.id.save);
			initListent();
		}

	private void initListent(){
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing to save onto until the fetch chain has filled the screen.
				if (mobileData == null) {
					showToolTipText("获取设备数据失败，请检查网络是否通畅！");
					return;
				}
				// Each toggle becomes "1" or "0", ready to be joined back into rsp_type in
				// reqAlterboxResponseSet.
				mobile_o = slip_mobile.isChecked()?"1":"0";
				email_o = slip_email.isChecked()?"1":"0";
				client_o = slip_client.isChecked()?"1":"0";
				wechat_o = slip_wechat.isChecked()?"1":"0";
				// Whatever text is chosen, including the "不绑定" entry, is stored into rspcfg as the
				// binding to send.
				rspcfg.setEmail(""+spinner_email.getSelectedItem().toString());
				rspcfg.setMobile(""+spinner_mobile.getSelectedItem().toString());
				reqAlterboxResponseSet();
			}
		});
	}


	/**
	 * Runs only at the end of the mobile step, so both arrays and all four flags are set by then.
	 * It also closes the dialog opened by reqAlterBoxResponseGet.
	 */
	private void setView(){
		//创建ArrayAdapter对象
		emailAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, emailData);
		mobileAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, mobileData);
		//将该adapter对象加载到Spinner对象中
		spinner_email.setAdapter(emailAdapter);
		spinner_mobile.setAdapter(mobileAdapter);
		spinner_email.setSelection(emailpost, true);
		spinner_mobile.setSelection(mobilepost, true);

		slip_client.setChecked(client_o.equals("1") ? true:false);
		slip_email.setChecked(email_o.equals("1") ? true:false);
		slip_mobile.setChecked(mobile_o.equals("1") ? true:false);
		slip_wechat.setChecked(wechat_o.equals("1") ? true:false);

		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void centerClikListener() {

	}

	@Override
	public void rightClikListener() {
		// Passes the current lists on with request code 1, which onActivityResult matches; before
		// the chain finishes, these arrays may still be null.
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArray("emailData", emailData);
		bundle.putStringArray("mobileData",mobileData);
		i.putExtras(bundle);
		i.setClass(this, AddBlindActivity.class);
		startActivityForResult(i, 1);
	}

	//获取数据
	public void reqAlterBoxResponseGet() {
		progressDialog.setMessage("正在获取数据请稍候");
		progressDialog.show();
		MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getHttpRespStatus() == 200) {
					List datas = getDatas();
					if (datas.size() > 0) {
						alterboxResponseGetResp = (AlterboxResponseGetResp) datas.get(0);
						// Linear scan of the box's configs; the first entry whose sensor id equals
						// the "sensorId" extra is used.
						for(int i=0;i<alterboxResponseGetResp.getRspcfgs().size();i++) {
							if (alterboxResponseGetResp.getRspcfgs().get(i).getSensor_id().equals(bundle.get("sensorId"))) {
								rspcfg = alterboxResponseGetResp.getRspcfgs().get(i);
								mobile_o 	= rspcfg.getRsp_type().substring(0, 1);
								email_o 	= rspcfg.getRsp_type().substring(1, 2);
								wechat_o	= rspcfg.getRsp_type().substring(2, 3);
								client_o 	= rspcfg.getRsp_type().substring(3, 4);
								ipcam_o 	= rspcfg.getRsp_type().substring(4, 5);
								break;
							}
						}
						// The requests run as a chain: config, then emails, then mobiles, then
						// setView. Each step needs the results of the one before, so no config for
						// this sensor ends it here.
						if (rspcfg != null) {
							reqEmail();
						} else {
							progressDialog.dismiss();
							showToolTipText("获取设备数据失败，请检查网络是否通畅！");
						}
					} else {
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						System.out.println("AlterboxResponseGet>>> 获取数据有误，请检查网络是否通畅!");
						showToolTipText("获取设备数据失败，请检查网络是否通畅！");
					}
				} else {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxresponseget.getValue());
		AlterboxResponseGetReq vo = new AlterboxResponseGetReq();
		vo.setBox_id(bundle.get("boxId").toString());
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}


	//请求邮箱
	private void reqEmail(){
		MessageHandler messageHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (httpRespStatus == 200) {
					List<GetBlindEmailResp> getblindemailresps = getDatas();
					int slot = 0;
					boolean have_email = false;
					// Finds where the configured email sits among the bound ones. The ""+ turns a
					// null into the text "null", so equals cannot throw here.
					for(int i=0;i<getblindemailresps.size();i++){
						getblindemailresp=getblindemailresps.get(i);
						if((""+rspcfg.getEmail()).equals(""+getblindemailresp.getEmail())){
							have_email = true;
							emailpost = i;
							break;
						}
					}
					for(int k=0;k<getblindemailresps.size();k++){
						Log.i("wst","邮箱是--------"+getblindemailresps.get(k).toString());
					}
					// Example with bound ["b","c"]: config "c" gives ["b","c","不绑定"] at position
					// 1. Config "a" gives ["a","b","c","不绑定"] at position 0. Config empty, null or
					// "不绑定" gives ["b","c","不绑定"] at position 2, the last entry.
					if(have_email){
						emailData = new String[getblindemailresps.size()+1];
						emailData[getblindemailresps.size()]="不绑定";
					}else if(rspcfg.getEmail()!=null&&!rspcfg.getEmail().equals("")&&!rspcfg.getEmail().equals("不绑定")){
						emailData = new String[getblindemailresps.size()+2];
						emailData[0]=rspcfg.getEmail();
						emailData[getblindemailresps.size()+1]="不绑定";
						slot=1;
						emailpost = 0;
					}else{
						emailData = new String[getblindemailresps.size()+1];
						emailData[getblindemailresps.size()]="不绑定";
						emailpost = getblindemailresps.size();
					}
					// slot starts at 1 when an unlisted configured email took index 0, so bound
					// emails fill the positions after it and the final slot keeps "不绑定".
					for (GetBlindEmailResp getblindemailresp : getblindemailresps) {
						emailData[slot]=getblindemailresp.getEmail();
						slot++;
					}
					// The next link of the chain, started only after emailData is complete.
					reqmobile();
				}else{
					progressDialog.dismiss();
					showToolTipText("获取设备数据失败，请检查网络是否通畅！");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.getBlindEmail.getValue());
		GetBlindEmailReq req = new GetBlindEmailReq();
		req.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		req.setToken(getApp().getAppDatas().getToken());
		task.setReqVo(req);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	//请求手机号
	private void reqmobile(){
		MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getHttpRespStatus() == 200) {
					List<GetBlindMobileResp> getBlindMobileResps=getDatas();
					// The same three cases as the email step build mobileData and mobilepost; the
					// array made here is replaced in every branch below.
					mobileData = new String[getBlindMobileResps.size()];
					int slot = 0;
					boolean have_mobile = false;
					for(int i=0;i<getBlindMobileResps.size();i++){
						getBlindMobileResp = getBlindMobileResps.get(i);
						if((""+rspcfg.getMobile()).equals(""+getBlindMobileResp.getMobile())){
							have_mobile = true;
							mobilepost = i;
							break;
						}
					}
					if(have_mobile){
						mobileData = new String[getBlindMobileResps.size()+1];
						mobileData[getBlindMobileResps.size()]="不绑定";
					}else if(rspcfg.getMobile()!=null&&!rspcfg.getMobile().equals("")&&!rspcfg.getMobile().equals("不绑定")){
						mobileData = new String[getBlindMobileResps.size()+2];
						mobileData[0]=rspcfg.getMobile();
						mobileData[getBlindMobileResps.size()+1]="不绑定";
						slot=1;
						mobilepost = 0;
					}else{
						mobileData = new String[getBlindMobileResps.size()+1];
						mobileData[getBlindMobileResps.size()]="不绑定";
						mobilepost = getBlindMobileResps.size();
					}
					for (GetBlindMobileResp getBlindMobileResp : getBlindMobileResps) {
						mobileData[slot] = getBlindMobileResp.getMobile();
						slot++;
					}
					// The only place the chain ends in success and fills the screen.
					setView();
				} else {									// 连接出错
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					showToolTipText("获取设备数据失败，请检查网络是否通畅！");
				}
			}
		};
		Task task = new Task();
		GetBlindMobileReq getBlindMobileReq = new GetBlindMobileReq();
		getBlindMobileReq.setToken(getApp().getAppDatas().getToken());
		getBlindMobileReq.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		task.setReqVo(getBlindMobileReq);
		task.setCmd(HttpCmd.getBlindMobile.getValue());
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	public void reqAlterboxResponseSet() {
		progressDialog.setMessage("正在设置");
		progressDialog.show();
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is closed before the result is shown, whatever the status.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (getHttpRespStatus() == 200) {
					showToolTipText("修改成功");
				} else {									// 连接出错
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxresponsecfg.getValue());
		AlterboxResponseCfgReq vo = new AlterboxResponseCfgReq();
		// Rejoins the flags in the same order used when they were read, e.g. mobile on, email off,
		// wechat off, client on and ipcam off give "10010".
		String rsp_type = mobile_o+email_o+wechat_o+client_o+ipcam_o;
		vo.setRsp_type(rsp_type);
		// Splits the stored ranges on "-" or ";" and keeps the first five characters of each
		// piece. Odd indexes are joined with "-" and even ones with ";". Example:
		// "08:00:00-12:00:00;13:00:00-18:00:00" becomes "08:00-12:00;13:00-18:00". Every piece
		// needs at least five characters.
		String[] times =rspcfg.getTime_value().split("-|;");
		String time = "";
		for(int i=0;i<times.length;i++){
			if(i==0){
				time = times[i].substring(0,5);
			}else{
				if(i%2==0){
					time = time+";"+ times[i].substring(0, 5);
				}else{
					time = time+"-"+ times[i].substring(0, 5);
				}
			}
		}
		vo.setTime_value(time);
		vo.setBox_id(bundle.get("boxId").toString());
		vo.setSensor_id(Integer.parseInt(bundle.get("sensorId").toString()));
		vo.setWeek_value(rspcfg.getWeek_value());
		// When "不绑定" was chosen, no mobile is set on the request; the email check below works the
		// same way.
		if(rspcfg.getMobile().equals("不绑定")){
			rspcfg.setMobile("不绑定");
		}else{
			vo.setMobile(rspcfg.getMobile());
		}
		if(rspcfg.getEmail().equals("不绑定")){
			rspcfg.setEmail("不绑定");
		}else{
			vo.setEmail(rspcfg.getEmail());
		}
		// Status, week and time settings are copied unchanged from the fetched config; this screen
		// edits only the channels and the bindings.
		vo.setStatus(rspcfg.getStatus());
		vo.setIsweek(rspcfg.getIsweek());
		vo.setTime_cfg(rspcfg.getTime_cfg());
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// A new binding may have been added, so the whole chain is refetched to rebuild
				// both lists and the selections.
				if (resultCode == RESULT_OK) {
					reqAlterBoxResponseGet();
				}
				break;
		}
	}
}
