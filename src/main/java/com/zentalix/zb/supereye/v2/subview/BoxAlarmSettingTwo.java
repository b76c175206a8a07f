/*
 * Shows and edits the alarm settings of one alarm box through three chained requests on the shared
 * HttpServices task queue. onCreate reads the box id and list position from the intent and queues
 * the box-list request. Its handler stores the list and queues the parameter request, whose
 * handler stores the parameters and calls findView. Only then are the run-mode checkbox, sensor
 * list, hint text and buzzer-time spinner bound. Changing the checkbox or the spinner sends one
 * parameter write through reqAlterboxParamCfg.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.zb.bean.Paramcfg;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxListReq;
import com.zentalix.zb.http.vo.AlterboxListResp;
import com.zentalix.zb.http.vo.AlterboxParamCfgReq;
import com.zentalix.zb.http.vo.AlterboxParamGetReq;
import com.zentalix.zb.http.vo.AlterboxParamGetResp;
import com.zentalix.zb.supereye.adapter.model.BoxAlarmSttingAdapter;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

import java.util.List;

public class BoxAlarmSettingTwo extends SuperTopTitleActivity {
	/**
	 * Set by the box-list handler and read by findView, so findView must not run before this is
	 * filled.
	 */
	AlterboxListResp alterboxListResp;
	/**
	 * Set by the parameter handler just before findView is called, which makes it the last piece
	 * of data the screen needs.
	 */
	AlterboxParamGetResp alterboxParamGetResp;
	BoxAlarmSttingAdapter boxAlarmSttingAdapter;
	/**
	 * Last buzzer time picked in the spinner, a value from 1 to 10.
	 */
	int spTime;
	public String boxId;
	/**
	 * Index into the box list from the intent's "position" extra; it selects whose sensors are
	 * scanned and shown.
	 */
	int mposition;
	ListView item_setting_list;
	Spinner sp_time;
	TextView text;
	/**
	 * Spinner labels, where spinner position p stands for buzzer time p + 1.
	 */
	private static final String[] time_change = { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10" };
	private ArrayAdapter<String> adapter;
	CheckBox run_btn;
	/**
	 * 0 when the run-mode checkbox is checked, 1 when it is not.
	 */
	int run_model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_alarm_setting);
		initTop("返回", "报警设置", "");
		// The launching intent must carry extras holding "id" and "position", because getExtras
		// returns null when there are none.
		Bundle bundle = getIntent().getExtras();
		boxId = bundle.getString("id");
		mposition = bundle.getInt("position");
		text = (TextView) findViewById(R.id.text);
		// Starts the request chain that ends in findView.
		reqAlterBoxList();
	}

	// 找到控件
	private void findView() {
		// Runs only from the parameter handler, once both responses are stored, and binds every
		// control to that data.
		run_btn = (CheckBox) findViewById(R.id.run_model);
		Paramcfg run_model_params = null;
		// Keeps the last entry whose code is RUN_MODEL, and the list must contain one for the
		// checkbox to be set.
		for (int i = 0; i < alterboxParamGetResp.getParamcfgs().size(); i++) {
			if (alterboxParamGetResp.getParamcfgs().get(i).getCfg_code()
					.equals("RUN_MODEL")) {
				run_model_params = alterboxParamGetResp.getParamcfgs().get(i);
			}
		}
		// A stored value of 0 shows the box checked and any other value shows it unchecked, for
		// example 1 leaves it unchecked.
		run_btn.setChecked(run_model_params.getCfg_value() == 0 ? true : false);
		run_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle writes RUN_MODEL at once: checked sends 0, unchecked sends
						// 1.
						if (isChecked) {
							run_model = 0;
						} else {
							run_model = 1;
						}
						reqAlterboxParamCfg("RUN_MODEL",BoxAlarmSettingTwo.this.run_model);
					}
				});
		boxAlarmSttingAdapter = new BoxAlarmSttingAdapter(this, alterboxListResp,
				alterboxParamGetResp, mposition,boxId,getApp().getAppDatas().getToken(),getString(R.string.default_app_url));
		boxAlarmSttingAdapter.notifyDataSetChanged();
		item_setting_list = (ListView) findViewById(R.id.warning_list);
		item_setting_list.setAdapter(boxAlarmSttingAdapter);
		// Shows the hint text when any sensor id of the selected box starts with the digit 3, for
		// example id 3012 gives "3012" and "3", and it stops at the first match.
		for (int i = 0; i < alterboxListResp.getBoxs().get(mposition).getSensors().size(); i++) {
			String sensorType=alterboxListResp.getBoxs().get(mposition).getSensors().get(i).getSensor_id() + "";
			if(sensorType.substring(0,1).equals("3")){
				text.setVisibility(View.VISIBLE);
				break;
			}
		}
		
	
		sp_time = (Spinner) findViewById(R.id.sp_time);
		sp_time.setAdapter(adapter);
		sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the position back into a value, for example position 4 gives "5", and
				// sends BUZZER_TIME 5.
				spTime = Integer.parseInt(time_change[position]);
				reqAlterboxParamCfg("BUZZER_TIME",spTime);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				time_change);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_time.setVisibility(View.VISIBLE);
		sp_time.setAdapter(adapter);
		
		// The first selection is taken from the first parameter entry whatever its code, for
		// example a value of 3 selects position 2.
		String time=""+alterboxParamGetResp.getParamcfgs().get(0).getCfg_value();
		int position=Integer.parseInt(time)-1;
		sp_time.setSelection(position, true);
		for (int i = 0; i < alterboxParamGetResp.getParamcfgs().size(); i++) {
			if (alterboxParamGetResp.getParamcfgs().get(i).getCfg_code()
					.equals("RUN_MODEL")) {
				Paramcfg RUN_MODEL = alterboxParamGetResp.getParamcfgs().get(i);
				break;
			}
		}
	}

	// 获取已绑定box列表(有多个box)请求结果
	private void reqAlterBoxList() {
		// Shows the progress dialog and queues the box-list request, then returns at once while
		// the result comes back through the handler.
		progressDialog.setMessage("正在获取列表");
		progressDialog.show();
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A 200 status with at least one item stores the first item and chains the
				// parameter request. An empty result or any other status closes the dialog and
				// shows a toast.
				if (getHttpRespStatus() == 200) {
					List datas = getDatas();
					if (datas.size() > 0) {
						alterboxListResp = (AlterboxListResp) datas.get(0);
						reqAlterboxParamGet();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						System.out.println("AlterboxList>>> 获取数据有误，请检查网络是否通畅!");
						showToolTipText("获取数据有误，请检查网络是否通畅！");
					}
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// For a status other than 200 the toast shows only the raw status number.
					showToolTipText(getHttpRespStatus() + "");
				}
				Log.v("", "");
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxList.getValue());
		AlterboxListReq vo = new AlterboxListReq();
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		// The task goes on the shared HttpServices queue, and the handler set above gets the
		// response.
		HttpServices.getInstance().tasksQueues.put(task);
	}

	// 获取触头列表数据请求结果
	private void reqAlterboxParamGet() {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Closes the dialog before checking the status, so it closes on every path.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (getHttpRespStatus() == 200) {
					List datas = getDatas();
					if (datas.size() > 0) {
						alterboxParamGetResp = new AlterboxParamGetResp();
						alterboxParamGetResp = (AlterboxParamGetResp) datas
								.get(0);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Binding the controls waits until this point, because findView reads both
						// responses.
						findView();
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						System.out
								.println("AlterboxResponseGet>>> 获取数据有误，请检查网络是否通畅!");
						showToolTipText("获取触头数据失败，请检查网络是否通畅！");
					}
				} else {
					if (progressDialog.isShowing()) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxparamget.getValue());
		AlterboxParamGetReq vo = new AlterboxParamGetReq();
		// Asks for the parameters of the single box chosen by the intent's id.
		vo.setBox_id(boxId);
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		Log.i("wst", vo.getReqXml());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	
	/**
	 * Counts whether a successful parameter write has been seen yet.
	 */
	int noshow = 0;
	
	// 触头参数配置请求结果
		public void reqAlterboxParamCfg(String cfg_code,int cfg_value) {
			// Sends one parameter write for this box with the given code and value, showing a
			// dialog until the reply arrives.
			progressDialog.setMessage("正在配置数据");
			progressDialog.show();
			MessageHandler messageHandler = new MessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (getHttpRespStatus() == 200) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The first successful write since the activity started shows no toast,
						// and each later success shows "配置成功".
						if(noshow==0){
							noshow++;
						}else{
							showToolTipText("配置成功");
						}
					
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showToolTipText("获取数据有误，请检查网络是否通畅！");
					}
				}
	
			};
			Task task = new Task();
			task.setCmd(HttpCmd.alterboxparamcfg.getValue());
			AlterboxParamCfgReq vo = new AlterboxParamCfgReq();
			vo.setBox_id(boxId);
			vo.setCfg_code(cfg_code);
			vo.setCfg_value(cfg_value);
			// Every write sends the same fixed type and public flag, and only the code and value
			// change.
			vo.setCfg_type(1);
			vo.setIs_public(1);
			vo.setToken(getApp().getAppDatas().getToken());
			vo.setAccessUrl(getString(R.string.default_app_url));
			vo.setTimestamp(DateUtil.getTimestamp());
			task.setReqVo(vo);
			task.setHttpClient(HttpClient.getInstance());
			task.setHandler(messageHandler);
			HttpServices.getInstance().tasksQueues.put(task);
		}
	@Override
	public void rightClikListener() {
	}

	@Override
	public void centerClikListener() {
	}

}
