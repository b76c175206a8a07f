/*
 * Edits a device's weekly alarm schedule as seven day pages, Sunday first, each holding per-slot
 * check marks. On creation a background thread asks the device for its schedule with "getalarm".
 * The reply is parsed on the UI thread into weekTime, which marks days that have any set slot and
 * lets the handler add Sunday's page. Tapping a day hides the other pages and shows that day's
 * page, creating it from weekTime on first visit. The 完成 button turns all seven days into one
 * string and sends it with "setalarm" over a socket opened to the device, and results come back as
 * handler message codes that refresh views or show a tooltip.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalix.rock.utils.Base64Util;
import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.api.MessageCallback4RtspI;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.ndsip.NdspUtil;
import com.zentalix.zb.ndsip.Rtsp4NdispTask;
import com.zentalix.zb.ndsip.RtspReq4Ndisp;
import com.zentalix.zb.ndsip.RtspRespI;
import com.zentalix.zb.supereye.adapter.WeekSettingAdapter;
import com.zentalix.zb.supereye.adapter.model.WeekSettingAdapterModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.fragment.TimeSettingFragment;
import com.zentalix.zb.util.LogUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警设置（按星期的）
 */
public class AlertTimeSettingActivity extends SuperTopTitleActivity {
	private ListView listView;
	private TextView texAll;
	private TextView texNotAll;
	private WeekSettingAdapter adapter;
	private FragmentManager mamager;
	private List<WeekSettingAdapterModel> list = new ArrayList<WeekSettingAdapterModel>();
	/**
	 * One page per day, indexed like list, with 0 as Sunday; an entry stays null until the day is
	 * first opened, and days never opened are sent from weekTime instead.
	 */
	private TimeSettingFragment[] timefragment = new TimeSettingFragment[7];
	private DevicelistResp resp;
	/**
	 * Message codes handled by handler; the get and set callbacks send them so view updates run
	 * through the handler.
	 */
	private final int GET_ALERT_TIME_SUCCESS = 203;
	private final int SET_ALERT_TIME_SUCCESS = 204;
	private final int GET_ALERT_TIME_FAIL = 403;
	private final int SET_ALERT_TIME_FAIL = 404;
	/**
	 * Starts at 0 to match the Sunday title set in initView and the Sunday page the handler adds
	 * first; both select buttons act on this index.
	 */
	private int currentViewPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
		mamager = getFragmentManager();
		this.initListener();
		progressDialog.show();
		// The request runs off the UI thread; progressDialog is dismissed by the callback or by
		// the failure branch in getAlarm.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getAlarm();
			}
		}).start();
	}

	public void initView() {
		this.setContentView(R.layout.alert_time_setting);
		this.initTop("返回", "报警时间设置(星期日)", "完成");
		listView = (ListView) findViewById(R.id.week_list);
		texAll = (TextView) findViewById(R.id.text_all);
		texNotAll = (TextView) findViewById(R.id.text_not_all);
		this.initListDatas();
		adapter = new WeekSettingAdapter(this, list);
		listView.setAdapter(adapter);
		// The device entry passed by the caller; setAlarm builds its connection and credentials
		// from it, so the "bunble1" extra must be present or this line throws.
		resp = (DevicelistResp) getIntent().getExtras().getSerializable("bunble1");
		this.initListener();
	}

	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String name = list.get(position).getText();
				currentViewPosition = position;
				FragmentTransaction transaction = mamager.beginTransaction();
				hideFragment(transaction);
				// First visit builds the page from the device's value for this day, or from an
				// empty string when the schedule has not loaded or the entry cannot be read, since
				// the JSONException is caught and alerttime keeps "".
				if (timefragment[position] == null) {
					String alerttime = "";
					try {
						if (weekTime == null) {
							alerttime = "";
						} else {
							alerttime = weekTime.getJSONObject(position).getString("Value")
									.toString();
						}
						LogUtil.info("alerttime：" + alerttime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					timefragment[position] = TimeSettingFragment.newIntance(alerttime);
					transaction.add(R.id.fra_time, timefragment[position], list.get(
							position).getName());
				} else {
					transaction.show(timefragment[position]);
				}
				transaction.commit();
				// The title follows the tapped day, e.g. position 2 gives 报警时间设置(星期二).
				text_top_show.setText("报警时间设置(" + name + ")");
			}
		});
		texAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until the current day's page exists, which holds once Sunday's page
				// is added or the day has been tapped.
				if (timefragment[currentViewPosition] == null)
					return;
				List<Map<String, Object>> curList = timefragment[currentViewPosition]
						.getList();
				// Checking every slot also marks the day row selected, so the week list shows the
				// day as having alarms.
				for (int i = 0; i < curList.size(); i++) {
					curList.get(i).put("image", R.drawable.item_checked);
					curList.get(i).put("checked", true);
				}
				timefragment[currentViewPosition].getAdapter().notifyDataSetChanged();
				list.get(currentViewPosition).setSelected(true);
				adapter.notifyDataSetChanged();
			}
		});
		texNotAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timefragment[currentViewPosition] == null)
					return;
				List<Map<String, Object>> curList = timefragment[currentViewPosition]
						.getList();
				for (int i = 0; i < curList.size(); i++) {
					curList.get(i).put("image", null);
					curList.get(i).put("checked", false);
				}
				timefragment[currentViewPosition].getAdapter().notifyDataSetChanged();
				list.get(currentViewPosition).setSelected(false);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Hides every created page so that only the one the caller then adds or shows is visible in
	 * fra_time.
	 */
	public void hideFragment(FragmentTransaction transaction) {
		for (int i = 0; i < timefragment.length; i++) {
			if (timefragment[i] != null) {
				transaction.hide(timefragment[i]);
			}
		}
	}

	/**
	 * The order here defines the index used everywhere: position i in list, in timefragment and in
	 * the WeekTime array is the same day, Sunday to Saturday. Each Name is both the fragment tag
	 * and the key sent by setAlarm.
	 */
	public void initListDatas() {
		WeekSettingAdapterModel model7 = new WeekSettingAdapterModel();
		model7.setText("星期日");
		model7.setName("Sun");
		model7.setSelected(false);
		list.add(model7);
		WeekSettingAdapterModel model1 = new WeekSettingAdapterModel();
		model1.setText("星期一");
		model1.setName("Mon");
		model1.setSelected(false);
		list.add(model1);
		WeekSettingAdapterModel model2 = new WeekSettingAdapterModel();
		model2.setText("星期二");
		model2.setName("Tue");
		model2.setSelected(false);
		list.add(model2);
		WeekSettingAdapterModel model3 = new WeekSettingAdapterModel();
		model3.setText("星期三");
		model3.setName("Wed");
		model3.setSelected(false);
		list.add(model3);
		WeekSettingAdapterModel model4 = new WeekSettingAdapterModel();
		model4.setText("星期四");
		model4.setName("Thu");
		model4.setSelected(false);
		list.add(model4);
		WeekSettingAdapterModel model5 = new WeekSettingAdapterModel();
		model5.setText("星期五");
		model5.setName("Fri");
		model5.setSelected(false);
		list.add(model5);
		WeekSettingAdapterModel model6 = new WeekSettingAdapterModel();
		model6.setText("星期六");
		model6.setName("Sat");
		model6.setSelected(false);
		list.add(model6);
	}

	@Override
	public void centerClikListener() {
	}

	@Override
	public void rightClikListener() {
		// Runs on 完成; the schedule string is built and sent on a new thread, and the callback or
		// the failure path in setAlarm dismisses the dialog.
		progressDialog.setMessage("正在设置报警时间，请稍后...");
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				setAlarm(getTimeSettingStatus());
			}
		}).start();
	}

	/** 获取一周排程的数据 */
	public String getTimeSettingStatus() {
		// Produces one "Name=bits&" group per day, with a trailing "&" after Sat; e.g. a Sunday
		// page whose first two of 24 slots are checked gives "Sun=110000000000000000000000&".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < timefragment.length; i++) {
			sb.append(list.get(i).getName() + "=");
			if (timefragment[i] != null) {
				for (Iterator<Map<String, Object>> iterator = timefragment[i].getList()
						.iterator(); iterator.hasNext();) {
					// Every slot map must hold a Boolean under "checked"; one digit is appended
					// per slot, in page order.
					boolean checked = (Boolean) iterator.next().get("checked");
					if (checked) {
						sb.append("1");
					} else {
						sb.append("0");
					}
				}
			} else {
				// A day that was never opened sends back its loaded value unchanged; with no
				// schedule or an unreadable entry, 24 zeros are sent.
				try {
					if (weekTime == null) {
						sb.append("000000000000000000000000");
					} else {
						String alerttime = weekTime.getJSONObject(i).getString("Value")
								.toString();
						sb.append(alerttime);
					}
				} catch (JSONException e) {
					sb.append("000000000000000000000000");
					e.printStackTrace();
				}
			}
			sb.append("&");
		}
		return sb.toString();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// GET_ALERT_TIME_SUCCESS can arrive twice per load, once from readJson and once from
			// the runnable in getAlarm; the null check below keeps Sunday's page from being added
			// twice.
			if (msg.what == GET_ALERT_TIME_SUCCESS) {
				adapter.notifyDataSetChanged();
				// 星期日的页面只添加一次
				if (timefragment[0] != null) {
					return;
				}
				FragmentTransaction transaction = mamager.beginTransaction();
				String alerttime = "";
				try {
					if (weekTime == null) {
						alerttime = "";
					} else {
						alerttime = weekTime.getJSONObject(0).getString("Value").toString();
					}
					LogUtil.info("alerttime:" + alerttime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				timefragment[0] = TimeSettingFragment.newIntance(alerttime);
				transaction.add(R.id.fra_time, timefragment[0], list.get(0).getName());
				// Resetting the slot on a failed commit lets the second success message, or a
				// later tap on Sunday, build the page again.
				try {
					transaction.commit();
				} catch (IllegalStateException e) {
					// onSaveInstanceState 之后提交会抛出此异常
					timefragment[0] = null;
				}
			} else if (msg.what == GET_ALERT_TIME_FAIL) {
				showToolTipText("获取报警时间失败，请重试！");
			} else if (msg.what == SET_ALERT_TIME_SUCCESS) {
				showToolTipText("设置报警时间成功！");
			} else if (msg.what == SET_ALERT_TIME_FAIL) {
				showToolTipText("设置报警时间失败！");
			}
		}

	};

	/**
	 * Takes the string from getTimeSettingStatus as the "setalarm" parameter; host, port and
	 * identity come from resp through ControlUtil.
	 */
	public void setAlarm(String parm) {
		RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(resp.getUrl());
		req.setTutk_uid(resp.getTutk_uid());
		req.setCommandType(2);
		req.setDeviceCpuType(resp.getType());
		// The authorization value is the Base64 of "username:password" for the device account.
		String authcode = Base64Util.getBASE64(resp.getDevice_username() + ":"
				+ resp.getDevice_password());
		req.setAuthocode(authcode);
		req.setConntype(resp.getConntype());
		req.setDeviceUsername(resp.getDevice_username());
		req.setDevicePwd(resp.getDevice_password());
		MessageCallback4RtspI callback4RtspI = new MessageCallback4RtspI() {

			@Override
			public void callback4Rtsp(RtspRespI resp) {
				progressDialog.dismiss();
				if (resp == null) {
					handler.sendEmptyMessage(SET_ALERT_TIME_FAIL);
				} else {
					handler.sendEmptyMessage(SET_ALERT_TIME_SUCCESS);
				}
			}
		};
		req.setCallback(callback4RtspI);
		try {
			Socket socket = new Socket();
			InetSocketAddress address = new InetSocketAddress(req.getRtspIp(), req
					.getRtspPort());
			// A newly created Socket is not connected yet, so connect always runs here, waiting up
			// to 10000 ms; a timeout or an unreachable host falls to the catch below.
			if (!socket.isConnected()) {
				socket.connect(address, 10000);
			}
			req.setNdispCmd("setalarm");
			req.setNdispParam(parm);
			// The callback set on req reports success for any non-null reply and failure for null.
			HttpServices.getInstance().sendPtzByRtsp(new Rtsp4NdispTask(req, socket));
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
			handler.sendEmptyMessage(SET_ALERT_TIME_FAIL);
		}
	}

	/**
	 * The device's schedule array, one entry per day with a "Value" string; it stays null until
	 * readJson succeeds, which the day pages, the handler and getTimeSettingStatus all check.
	 */
	private JSONArray weekTime;

	public void readJson(String result) throws JSONException {
		// Text before the first "{" is skipped; a reply without any "{" leaves weekTime and the
		// day rows unchanged and sends no message from here.
		int idx = result.indexOf("{");
		if (idx != -1) {
			String json = result.substring(idx);
			JSONObject schedule = new JSONObject(json).getJSONObject("Schedule");
			weekTime = schedule.getJSONArray("WeekTime");
			LogUtil.info("schedule:" + schedule.toString());
			for (int i = 0; i < weekTime.length(); i++) {
				// A day counts as selected when its value holds at least one "1"; e.g.
				// "000000001100000000000000" marks that day's row.
				if (weekTime.getJSONObject(i).getString("Value").indexOf("1") != -1) {
					list.get(i).setSelected(true);
				}
			}
			handler.sendEmptyMessage(GET_ALERT_TIME_SUCCESS);
		}
	}

	public void getAlarm() {
		// Unlike setAlarm, the request carries only the command type, callback and command, and
		// NdspUtil is given resp to reach the device.
		RtspReq4Ndisp req = new RtspReq4Ndisp();
		req.setCommandType(2);
		MessageCallback4RtspI callback4RtspI = new MessageCallback4RtspI() {

			@Override
			public void callback4Rtsp(final RtspRespI resp) {
				progressDialog.dismiss();
				if (resp == null) {
					handler.sendEmptyMessage(GET_ALERT_TIME_FAIL);
				} else {
					// Parsed on the UI thread, which draws the day rows and reads weekTime.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								readJson(resp.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(GET_ALERT_TIME_SUCCESS);
						}
					});
				}
			}
		};
		req.setCallback(callback4RtspI);
		req.setNdispCmd("getalarm");
		// Only a return of 400 is treated here as failure; every other outcome is left to the
		// callback above.
		if (NdspUtil.getInstance().sendNdsp(resp, req) == 400) {
			progressDialog.dismiss();
			handler.sendEmptyMessage(GET_ALERT_TIME_FAIL);
		}
	}
}
