/*
 * Lets the user link one listed camera device to an alarm box sensor and turn that sensor's
 * response on or off. On opening it queues a device-list request, whose success callback queues
 * the box's camera-binding lookup and fills deviceData, and a response-config fetch that sets the
 * on/off radio buttons from the sensor's rsp_type. The binding lookup's handler marks the bound
 * device as checked and installs the list adapter. Saving sends the chosen device as a binding,
 * and only after that reply succeeds sends the fetched config back with its last rsp_type
 * character replaced by the switch value.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zentalix.zb.bean.Rspcfg;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxIpcamCfgReq;
import com.zentalix.zb.http.vo.AlterboxIpcamGetReq;
import com.zentalix.zb.http.vo.AlterboxIpcamGetResp;
import com.zentalix.zb.http.vo.AlterboxResponseCfgReq;
import com.zentalix.zb.http.vo.AlterboxResponseGetReq;
import com.zentalix.zb.http.vo.AlterboxResponseGetResp;
import com.zentalix.zb.http.vo.DevicelistReq;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.supereye.adapter.SearchUserAdapter;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlarmSettingRelatedEquipment extends SuperTopTitleActivity {
	ListView deviceList;
	/**
	 * One row per device for the list adapter, each an ArrayMap with keys text ("name(deviceid)",
	 * e.g. "Cam(8801)"), check (whether the row is bound to this sensor) and deviceid; row order
	 * follows the device-list response.
	 */
	List<Map<String, Object>> deviceData = new ArrayList<Map<String, Object>>();
	/**
	 * Raw DevicelistResp objects from the last device-list reply, cleared before each fetch.
	 */
	private List allDeviceDatas = new ArrayList();
	Bundle bundle;
	/**
	 * Sensor id from the extras as text; because it is built with + "", a missing key gives
	 * "null". It is matched as a string against server sensor ids and parsed as an int when
	 * saving.
	 */
	String sensorId;
	SearchUserAdapter adapter;
	RadioButton rbOn;
	RadioButton rbOff;
	/**
	 * Last fetched response config for the box, kept so reqAlterBoxResponseCfg can copy this
	 * sensor's other settings unchanged when saving.
	 */
	AlterboxResponseGetResp alterboxResponseGetResp;
	/**
	 * Switch state as a one-character string, "1" meaning on; set from the fetched rsp_type and
	 * overwritten from the radio buttons when saving.
	 */
	String isopen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_box_related_equipment);
		bundle = getIntent().getExtras();
		initTop("返回", "关联设备", "保存");
		sensorId = bundle.get("sensorId") + "";
		// Both requests are queued before the views are looked up. Their handlers use deviceList,
		// rbOn and rbOff, so these must be assigned before any response is handled.
		initDeviceDatas();
		reqAlterBoxResponseGet();
		deviceList = (ListView) findViewById(R.id.list_equipment);
		rbOn = (RadioButton) findViewById(R.id.radio1);
		rbOff = (RadioButton) findViewById(R.id.radio2);
	}

	@Override
	public void centerClikListener() {
	}

	@Override
	public void rightClikListener() {
		String box_id = bundle.get("boxId") + "";
		String deviceid;
		// Click 0 means no row was tapped: the row shown checked is kept, and with none an empty
		// ipcamid is sent. Click n maps to deviceData entry n - 1. adapter exists only after the
		// reqAlterboxIpcamGet response has been handled; until then nothing is sent.
		if (adapter == null) {
			showToolTipText("获取不到数据");
			return;
		}
		int click = adapter.getclickpostion();
		for (int i = 0; click == 0 && i < deviceData.size(); i++) {
			if (Boolean.TRUE.equals(deviceData.get(i).get("check"))) {
				click = i + 1;
			}
		}
		if (click == 0) {
			deviceid = "";
		} else {
			deviceid = deviceData.get(click - 1).get("deviceid").toString();
		}
		// The response-config save runs only from this request's success handler, so the switch is
		// not saved if the binding request fails.
		reqAlterboxIpcamCfg(box_id, deviceid, sensorId, 1);
	}

	/************************
	 * 联网获取设备列表数据
	 ************************/
	public void initDeviceDatas() {
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		// Cleared first so a repeated fetch does not append duplicates.
		allDeviceDatas.clear();
		DevicelistReq vo = new DevicelistReq();
		vo.setOpcode(getApp().getAppDatas().getUsername());// 用户名
		final ReqService service = new ReqService(vo,
				HttpCmd.devicelist.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener() {

			@Override
			public void onSuccessCallBack(List datas) {
				for (int i = 0; i < datas.size(); i++) {
					DevicelistResp resp = (DevicelistResp) datas.get(i);
					allDeviceDatas.add(resp);
				}
				// Only queued here; the handler that marks bound rows reads deviceData, which the
				// rest of this callback rebuilds from allDeviceDatas.
				reqAlterboxIpcamGet(bundle.getString("boxId"));
                deviceData.clear();
				Iterator<DevicelistResp> iterator = allDeviceDatas.iterator();
				for (; iterator.hasNext();) {
					Map<String, Object> map = new ArrayMap<String, Object>();
					DevicelistResp resp = iterator.next();
					map.put("text", resp.getName() + "("+ resp.getDeviceid() + ")");
					// Every row starts unchecked; reqAlterboxIpcamGet's handler sets check to true
					// on the bound one.
					map.put("check", false);
					map.put("deviceid", resp.getDeviceid());
					deviceData.add(map);
				}
			}

			// Both failure callbacks close the dialog and show the same prompt; no binding lookup
			// is queued, so adapter stays null and saving is refused.
			public void notHttp200Callback(Context context,
					LoadingProgressBar progressBar) {
				super.notHttp200Callback(context, progressBar);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToolTipText("获取不到数据");
			}

			public void notXml200Callback(List datas, Context context,
					LoadingProgressBar progressBar, int i) {
				super.notXml200Callback(datas, context, progressBar, i);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToolTipText("获取不到数据");
			}

		});
	}

	/**
	 * 联网获取防区关联的设备
	 * @param box_id 设备标识
	 */

	public void reqAlterboxIpcamGet( String box_id ) {
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply counts only with status 200 and at least one item, and only the first
				// item is read.
				if (getHttpRespStatus() == 200 && getDatas().size() > 0) {
					AlterboxIpcamGetResp alterboxIpcamGetResp = (AlterboxIpcamGetResp) getDatas().get(0);
					if (alterboxIpcamGetResp.getIpcam().size() > 0) {
						for (int i = 0; i < alterboxIpcamGetResp.getIpcam().size(); i++) {
							String ipcamSensorId = alterboxIpcamGetResp.getIpcam().get(i).getSensor_id();
							// Only the first ipcam entry for this sensor is used, and within it
							// only the first row with the same deviceid is marked; if no row
							// matches, nothing is checked.
							if (sensorId.equals(ipcamSensorId)) {
								for (int j = 0; j < deviceData.size(); j++) {
									if (alterboxIpcamGetResp.getIpcam().get(i).getIpcamid().equals(deviceData.get(j).get("deviceid"))) {
										// The row is replaced by a new map carrying the same text
										// and deviceid with check set to true, rather than edited
										// in place.
										Map<String,Object> map = new ArrayMap<String,Object>();
										map.put("text", deviceData.get(j).get("text").toString());
										map.put("deviceid", deviceData.get(j).get("deviceid").toString());
										map.put("check",true);
										// 设置check框的选中
										deviceData.set(j, map);
										break;
									}
								}
								break;
							}
						}
					} else {
						showToolTipText("暂无绑定");
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToolTipText("获取失败");
				}
				// The adapter is created after every reply, success or failure, so the first
				// handled reply is what lets rightClikListener save.
				adapter = new SearchUserAdapter(
						AlarmSettingRelatedEquipment.this, deviceData);
				adapter.notifyDataSetChanged();
				deviceList.setAdapter(adapter);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}


			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxipcamget.getValue());
		AlterboxIpcamGetReq vo = new AlterboxIpcamGetReq();
		vo.setBox_id(box_id);// 设备标识
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	/**联网关联防区与设备
	 * box_id 设备标识
	 * ipcamid 关联设备编号
	 * sensor_id 防区编号
	 * status 发送状态
	 */
	public void reqAlterboxIpcamCfg( String box_id, String ipcamid, String sensor_id, int status ) {
		// No progress dialog is shown for this request; reqAlterBoxResponseCfg shows one when the
		// chain continues.
		MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getHttpRespStatus() == 200) {
					// The second save step is chained only when the binding request succeeded.
					reqAlterBoxResponseCfg();

				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToolTipText("设置失败");
				}

			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxipcamcfg.getValue());
		AlterboxIpcamCfgReq vo = new AlterboxIpcamCfgReq();
		vo.setBox_id(box_id);
		vo.setSensor_id(sensor_id);
		vo.setIpcamid(ipcamid);
		vo.setStatus(status);
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	/**
	 * 联网获取布撤防
	 */
	public void reqAlterBoxResponseGet() {
		progressDialog.setMessage("正在获取数据请稍候");
		progressDialog.show();
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (getHttpRespStatus() == 200) {
					List results = getDatas();
					if (results.size() > 0) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Kept for saving; the loop then takes the first Rspcfg whose sensor id
						// equals sensorId.
						alterboxResponseGetResp = (AlterboxResponseGetResp) results.get(0);
						for (int i = 0; i < alterboxResponseGetResp.getRspcfgs().size(); i++) {
							String rspSensorId = alterboxResponseGetResp.getRspcfgs().get(i).getSensor_id();
							if (rspSensorId.equals(sensorId)) {
								// The fifth character of rsp_type is the switch: for "10101",
								// substring(4, 5) gives "1". A shorter rsp_type throws here. For a
								// five-character rsp_type this is also the last character, which
								// reqAlterBoxResponseCfg replaces when saving.
								isopen = alterboxResponseGetResp.getRspcfgs().get(i).getRsp_type().substring(4, 5);
								Log.v("", "");
								break;
							}
						}
						// If no Rspcfg matches sensorId, isopen keeps its earlier value, which is
						// null on the first load and shows the switch off.
						if ("1".equals(isopen)) {
							rbOn.setChecked(true);
						} else {
							rbOff.setChecked(true);
						}
						Log.v("", "");
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						System.out.println("AlterboxResponseGet>>> 获取数据有误，请检查网络是否通畅!");
						showToolTipText("获取设备数据失败，请检查网络是否通畅！");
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

	/**
	 * 联网布撤防更新
	 */
	public void reqAlterBoxResponseCfg() {
		progressDialog.setMessage("正在获取数据请稍候");
		progressDialog.show();
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getHttpRespStatus() == 200) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToolTipText("设置成功");
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToolTipText("设置失败");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxresponsecfg.getValue());
		AlterboxResponseCfgReq vo = new AlterboxResponseCfgReq();
		Rspcfg rspcfg = new Rspcfg();
		// Looks up this sensor's Rspcfg in the stored reply. If nothing was fetched or nothing
		// matches, rspcfg stays the new Rspcfg created above and the guard below rejects it.
		for (int i = 0; alterboxResponseGetResp != null && i < alterboxResponseGetResp.getRspcfgs().size(); i++) {
			if (sensorId.equals(alterboxResponseGetResp.getRspcfgs().get(i).getSensor_id())) {
				rspcfg = alterboxResponseGetResp.getRspcfgs().get(i);
				break;
			}
		}
		// Without a fetched config for this sensor there is no rsp_type to put the switch into.
		if (rspcfg.getRsp_type() == null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToolTipText("设置失败");
			return;
		}
		vo.setBox_id(bundle.get("boxId").toString());
		// Integer.parseInt throws NumberFormatException if sensorId is not numeric, for example
		// "null" from a missing extra.
		vo.setSensor_id(Integer.parseInt(sensorId));
		// The radio buttons, not the fetched value, decide the switch value that is saved.
		if (rbOn.isChecked()) {
			isopen = "1";
		} else {
			isopen = "0";
		}
		// Copies every character except the last, then appends the switch value: "10100" with rbOn
		// checked becomes "10101". rsp_type must not be empty, or the array size below is -1 and
		// the call throws.
		char c[] = rspcfg.getRsp_type().toCharArray();
		String b[] = new String[c.length - 1];
		String rsp_type = "";
		for (int i = 0; i < b.length; i++) {
			b[i] = String.valueOf(c[i]);
			rsp_type = rsp_type + b[i];
		}
		rsp_type = rsp_type + isopen;
		vo.setRsp_type(rsp_type);
		// Every other field is copied unchanged from the fetched config, so only the switch
		// character of rsp_type differs from what the server returned.
		vo.setTime_value(rspcfg.getTime_value());
		vo.setEmail(rspcfg.getEmail());
		vo.setStatus(rspcfg.getStatus());
		vo.setMobile(rspcfg.getMobile());
		vo.setTime_cfg(rspcfg.getTime_cfg());
		vo.setIsweek(rspcfg.getIsweek());
		vo.setWeek_value(rspcfg.getWeek_value());
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}
}
