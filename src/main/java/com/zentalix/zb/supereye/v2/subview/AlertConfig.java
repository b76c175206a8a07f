/*
 * Shows the alarm-setting entries for one camera and, on a worker thread, fetches the camera's
 * current alarm parameters over a socket request. onCreate and onRestart start runnable, which
 * calls getParam. getParam's callback parses the reply with readJson and posts a result code to
 * handler, which dismisses the progress dialog and redraws the list. readJson fills moveAlert,
 * outAlert and, when present, sensorIo, and it sets mdRead and ioRead; the list entries check
 * these flags before opening their setting screens. The device record resp, read from the intent
 * extras under "bunble1", is passed on to every setting screen.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.rock.utils.Base64Util;
import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.api.MessageCallback4RtspI;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.ndsip.Rtsp4NdispTask;
import com.zentalix.zb.ndsip.RtspReq4Ndisp;
import com.zentalix.zb.ndsip.RtspRespI;
import com.zentalix.zb.supereye.model.AlertModel;
import com.zentalix.zb.supereye.model.MoveAlertModel;
import com.zentalix.zb.supereye.model.OutAlertModel;
import com.zentalix.zb.supereye.model.SensorIOModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.ConfigAction;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警设置主页面
 */
public class AlertConfig extends SuperTopTitleActivity {
	private ListView alertConfig;
	/**
	 * Backing rows for the adapter. Each map holds a label under "text", an icon under "image" and
	 * a ConfigAction under "action", which initListener runs by row position.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private DevicelistResp resp;
	/**
	 * handleMessage dismisses the dialog and redraws the list for all three codes (not found,
	 * success, connection failure); the two failures also show a failure notice.
	 */
	private final int ALERT_INFO_NOT_FOUND = 2;
	private final int ALERT_GET_SUCCESS = 400;
	private MoveAlertModel moveAlert = new MoveAlertModel();
	private OutAlertModel outAlert = new OutAlertModel();
	private SensorIOModel sensorIo;
	private final int FAIL_TO_CONNECT_DEVICE = 403;
	/**
	 * Keeps the SensorIO entry from being added twice. handleMessage runs again after each refresh
	 * from onRestart, and without this flag another row would be appended each time.
	 */
	private boolean refreshed = false;
	/**
	 * Set by readJson once the MD or IO model holds the camera's values; until then its entry
	 * does not open.
	 */
	private boolean mdRead = false;
	private boolean ioRead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is used directly, so the launching intent must carry extras with a
		// DevicelistResp under "bunble1". getParam and every entry read resp.
		resp = (DevicelistResp) getIntent().getExtras().getSerializable("bunble1");
		initView();
		initListener();
		progressDialog.show();
		// The socket work in getParam runs off the main thread, and its results come back through
		// handler.
		new Thread(runnable).start();
	}

	public void initView() {
		setContentView(R.layout.alert_config);
		initTop("返回", "报警配置", "");
		alertConfig = (ListView) findViewById(R.id.alert_config_list);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", "移动侦测设置");
		map1.put("image", R.drawable.btn_info);
		map1.put("action", new ConfigAction() {
			@Override
			public void doAction() {

				// When isDefaultUser is true, the MD, IO and time entries only show a notice. The
				// receive entry (map4) has no such check.
				if (getApp().getAppDatas().isDefaultUser()) {
					showToolTipText("体验账号不能设置报警");

				} else if (!mdRead) {
					showToolTipText("获取报警信息失败！");
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bunble1", resp);
					// moveAlert and outAlert are filled by readJson; each entry opens only once its
					// model has been read.
					bundle.putSerializable("md", moveAlert);
					IntentUtil.switchIntent(AlertConfig.this, MoveMonitorSetting.class, bundle);
				}

			}
		});

		list.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("text", "外接报警设置");
		map2.put("image", R.drawable.btn_info);
		map2.put("action", new ConfigAction() {
			@Override
			public void doAction() {

				if (getApp().getAppDatas().isDefaultUser()) {
					showToolTipText("体验账号不能设置报警");

				} else if (!ioRead) {
					showToolTipText("获取报警信息失败！");
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bunble1", resp);
					bundle.putSerializable("io", outAlert);
					IntentUtil.switchIntent(AlertConfig.this, OutAlertSettingActivity.class, bundle);
				}
			}
		});

		list.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("text", "报警时间设置");
		map3.put("image", R.drawable.btn_info);
		map3.put("action", new ConfigAction() {
			@Override
			public void doAction() {

				if (getApp().getAppDatas().isDefaultUser()) {
					showToolTipText("体验账号不能设置报警");

				} else {
					if (progressDialog.isShowing())
						progressDialog.dismiss();

					Bundle bundle = new Bundle();
					bundle.putSerializable("bunble1", resp);
					IntentUtil.switchIntent(AlertConfig.this, AlertTimeSettingActivity.class, bundle);
				}

			}
		});

		list.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("text", "报警接收设置");
		map4.put("image", R.drawable.btn_info);
		map4.put("action", new ConfigAction() {
			@Override
			public void doAction() {

				Bundle bundle = new Bundle();
				bundle.putSerializable("bunble1", resp);
				IntentUtil.switchIntent(AlertConfig.this, AlertReceiveSettingActivity.class, bundle);

			}
		});

		list.add(map4);

		// SimpleAdapter binds only the "text" and "image" keys. The "action" value is read only by
		// the click listener.
		adapter = new SimpleAdapter(this, list, R.layout.simple_adapter_item, new String[] { "text", "image" },
				new int[] { R.id.adapter_text, R.id.adapter_btn });
		alertConfig.setAdapter(adapter);

	}

	public void initListener() {
		alertConfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position. It matches the index in list because rows are only
				// appended and the adapter shows list as it is.
				Map<String, Object> map = list.get(arg2);
				ConfigAction action = (ConfigAction) map.get("action");
				action.doAction();
			}
		});
	}

	@Override
	public void centerClikListener() {

	}

	public void getParam() {
		LogUtil.info(resp.getUrl());
		RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(resp.getUrl());
		/**
		 * 设置deviceUID
		 */
		req.setTutk_uid(resp.getTutk_uid());
		req.setCommandType(2);
		req.setDeviceCpuType(resp.getType());
		/**
		 * 设置authocode
		 */
		String authocode = Base64Util.getBASE64(getApp().getAppDatas().getUsername() + ":"
				+ getApp().getAppDatas().getPassword());
		// The auth code is the Base64 form of the app account's "username:password"; for example,
		// user "a" with password "b" encodes the text "a:b".
		req.setAuthocode(authocode);
		req.setConntype(resp.getConntype());
		req.setDeviceUsername(resp.getDevice_username());
		req.setDevicePwd(resp.getDevice_password());
		// 设置从Rtsp请求返回后处理的回调接口
		MessageCallback4RtspI callback4RtspI = new MessageCallback4RtspI() {
			@Override
			public void callback4Rtsp(RtspRespI resp) {
				Log.i("wst", "RtspRespI------------" + resp);
				// The callback reports its outcome only by posting a code to handler. All dialog
				// and list updates happen there.
				if (resp == null) {
					handler.sendEmptyMessage(ALERT_INFO_NOT_FOUND);

				} else {
					// Any text before the first "{" is dropped before parsing. For example, "OK
					// {\"MD\":...}" yields "{\"MD\":...}". A reply with no brace counts as not
					// found.
					int braceIndex = resp.toString().indexOf("{");
					if (braceIndex == -1) {
						handler.sendEmptyMessage(ALERT_INFO_NOT_FOUND);
					} else {
						String json = resp.toString().substring(braceIndex);
						Log.i("wst", "json----------------" + json);
						try {
							readJson(json);

							// readJson throws before this line when an MD or IO key is missing,
							// and the reply then reports not found. If only the IO part failed,
							// mdRead is already true.
							handler.sendEmptyMessage(ALERT_GET_SUCCESS);

						} catch (JSONException e) {
							handler.sendEmptyMessage(ALERT_INFO_NOT_FOUND);
							e.printStackTrace();
						}
					}
				}

			}
		};

		req.setCallback(callback4RtspI);

		try {
			// A new socket is opened for each request, with a 10000 ms connect timeout. Any
			// connect or send exception posts FAIL_TO_CONNECT_DEVICE.
			Socket socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(req.getRtspIp(), req.getRtspPort());

			if (!socket.isConnected()) {
				socket.connect(socketAddress, 10000);
			}

			// 发送请求
			req.setNdispCmd("getparam");
			// The connected socket and req are handed to Rtsp4NdispTask. The reply arrives later
			// through the callback set above.
			HttpServices.getInstance().sendPtzByRtsp(new Rtsp4NdispTask(req, socket));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAIL_TO_CONNECT_DEVICE);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LogUtil.info("what:" + msg.what);
			try {
				// The dismiss is wrapped in try so that an error from the dialog does not stop the
				// list refresh below.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (msg.what != ALERT_GET_SUCCESS)
				showToolTipText("获取报警信息失败！");
			Log.i("wst", "sensorIo---------" + String.valueOf(sensorIo) + "refreshed--------" + refreshed);
			// 设备支持人体感应时追加对应设置项
			if (sensorIo != null && !refreshed) {
				Map<String, Object> map5 = new HashMap<String, Object>();
				map5.put("text", "人体感应报警设置");
				map5.put("image", R.drawable.btn_info);
				map5.put("action", new ConfigAction() {
					@Override
					public void doAction() {

						Bundle bundle = new Bundle();
						bundle.putSerializable("sensorIo", sensorIo);

						bundle.putSerializable("bunble1", resp);
						IntentUtil.switchIntent(AlertConfig.this, SensorIOSettingActivity.class, bundle);

					}
				});
				list.add(map5);
				refreshed = true;
			}

			// This runs for every code, so a failed fetch still redraws the list.
			adapter.notifyDataSetChanged();

		};
	};

	public void readJson(String json) throws JSONException {

		// The JSON text is parsed anew for MD, IO and SensorIO. getJSONObject, getString and
		// getInt throw JSONException on a missing key, and the callback turns that into
		// ALERT_INFO_NOT_FOUND.
		JSONObject mdOBj = new JSONObject(json).getJSONObject("MD");

		// Each flag is true only for the exact string "on"; any other value, such as "off" or
		// "ON", gives false.
		moveAlert.setMdSwitch(mdOBj.getString("switch").equals("on"));

		JSONObject mdActionJson = mdOBj.getJSONObject("action");
		AlertModel mdAction = new AlertModel();
		mdAction.setEmailsnap(mdActionJson.getString("emailsnap").equals("on"));
		mdAction.setFtprec(mdActionJson.getString("ftprec").equals("on"));
		mdAction.setFtpsnap(mdActionJson.getString("ftpsnap").equals("on"));
		mdAction.setRelay(mdActionJson.getString("relay").equals("on"));
		mdAction.setSdrec(mdActionJson.getString("sdrec").equals("on"));

		moveAlert.setAlertModel(mdAction);
		mdRead = true;

		JSONObject ioObj = new JSONObject(json).getJSONObject("IO");

		JSONObject ioActionJson = ioObj.getJSONObject("action");
		// flag is true only when the integer equals 1, for example 0 or 2 both give false.
		// interval is copied as given.
		outAlert.setFlag(ioObj.getInt("flag") == 1);
		outAlert.setInterval(ioObj.getInt("interval"));
		outAlert.setIoSwitch(ioObj.getString("switch").equals("on"));
		AlertModel IOAction = new AlertModel();
		IOAction.setEmailsnap(ioActionJson.getString("emailsnap").equals("on"));
		IOAction.setFtprec(ioActionJson.getString("ftprec").equals("on"));
		IOAction.setFtpsnap(ioActionJson.getString("ftpsnap").equals("on"));
		IOAction.setRelay(ioActionJson.getString("relay").equals("on"));
		IOAction.setSdrec(ioActionJson.getString("sdrec").equals("on"));
		// Unlike the MD action, the IO and SensorIO actions also read a "ptz" key.
		IOAction.setPtz(ioActionJson.getString("ptz").equals("on"));
		outAlert.setAlertModel(IOAction);
		ioRead = true;
		JSONObject sensorObj = null;

		// SensorIO 节点可能不存在
		try {
			// Any failure here leaves sensorObj null, so a reply without SensorIO still succeeds.
			// Missing keys inside a present SensorIO node still throw.
			sensorObj = new JSONObject(json).getJSONObject("SensorIO");
		} catch (Exception e) {

		}

		if (sensorObj != null) {
			sensorIo = new SensorIOModel();
			sensorIo.setSensorIOSwitch(sensorObj.getString("switch").equals("on"));
			JSONObject sensorIOActionJson = sensorObj.getJSONObject("action");
			AlertModel sensorIOAction = new AlertModel();
			sensorIOAction.setEmailsnap(sensorIOActionJson.getString("emailsnap").equals("on"));
			sensorIOAction.setFtprec(sensorIOActionJson.getString("ftprec").equals("on"));
			sensorIOAction.setFtpsnap(sensorIOActionJson.getString("ftpsnap").equals("on"));
			sensorIOAction.setRelay(sensorIOActionJson.getString("relay").equals("on"));
			sensorIOAction.setSdrec(sensorIOActionJson.getString("sdrec").equals("on"));
			sensorIOAction.setPtz(sensorIOActionJson.getString("ptz").equals("on"));
			sensorIo.setAlertModel(sensorIOAction);
		}
	}
	
	@Override
	public void rightClikListener() {
	}
	
	@Override
    protected void onRestart() {
        super.onRestart();
        // This refreshes only when the app-wide need-fresh flag is set. The flag is cleared right
        // after the fetch starts, so later restarts skip the refresh.
        if(getApp().getAppDatas().isNeedFresh()){
        	progressDialog.show();
        	new Thread(runnable).start();
            getApp().getAppDatas().setNeedFresh(false);
        }
    }
	
	/**
	 * Shared by onCreate and onRestart. Each start runs getParam on a new thread.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			getParam();
		}
	};
}
