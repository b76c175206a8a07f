/*
 * Lists the sensors of one alarm box, chosen by index post in the box list response, with each
 * sensor's name, a switch for its SENSOR_STATUS setting and three rows that open the time, receive
 * and related-equipment screens with boxId and sensorId. The switch state comes from the matching
 * entry in the parameter response. Toggling it calls reqAlterboxParamCfg, which puts an
 * alterboxparamcfg task on the HttpServices queue while a spinner is shown. The holder and view
 * fields are overwritten on each getView, so they always refer to the row bound last, while the
 * click and switch listeners capture their own row's sensor id.
 */
package com.zentalix.zb.supereye.adapter.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxListResp;
import com.zentalix.zb.http.vo.AlterboxParamCfgReq;
import com.zentalix.zb.http.vo.AlterboxParamGetResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.subview.AlarmBoxReceiveActivity;
import com.zentalix.zb.supereye.v2.subview.AlarmSettingRelatedEquipment;
import com.zentalix.zb.supereye.v2.subview.AlarmTimeSettingActivity;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;

/**
 * @describe 报警布撤防配置情况适配器
 */
public class BoxAlarmSttingAdapter extends BaseAdapter {

	/**
	 * The activity's base context; the toasts and screen switches use the activity itself.
	 */
	Context context;
	AlterboxListResp alterboxListResp;
	AlterboxParamGetResp alterboxParamGetResp;
	/**
	 * Holds only the sensor id of the row bound last; listeners use the final string copy taken in
	 * getView.
	 */
	int sensorId;
	ViewHolder holder;
	private LayoutInflater mInflater;
	/**
	 * These aliases point at the views of the most recently bound row only.
	 */
	TextView text_change;
	LinearLayout lv_time;
	LinearLayout lv_setting;
	LinearLayout lv_relation;
	CheckBox order_switch;
	/**
	 * Index into alterboxListResp.getBoxs() of the box whose sensors this adapter lists.
	 */
	private int post;
	private Activity activity;
	String boxId;
	String token;
	String URL;
	/**
	 * A single spinner shared by every request; it can be dismissed with back but not by touching
	 * outside it.
	 */
	ProgressDialog progressDialog;

	public BoxAlarmSttingAdapter(Activity activity,
			AlterboxListResp alterboxListResp,
			AlterboxParamGetResp alterboxParamGetResp, int post, String boxId,
			String token, String URL) {
		this.context = activity.getBaseContext();
		this.mInflater = LayoutInflater.from(activity);
		this.alterboxListResp = alterboxListResp;
		this.alterboxParamGetResp = alterboxParamGetResp;
		this.post = post;
		this.activity = activity;
		this.boxId = boxId;
		this.token = token;
		this.URL = URL;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
	}

	@Override
	public int getCount() {
		return alterboxListResp.getBoxs().get(post).getSensors().size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.alarm_box_setting_item,
					null);
			holder = new ViewHolder();
			holder.text_change = (TextView) convertView
					.findViewById(R.id.text_change);
			holder.lv_time = (LinearLayout) convertView.findViewById(R.id.lv_time);
			holder.lv_setting = (LinearLayout) convertView
					.findViewById(R.id.lv_setting);
			holder.lv_relation = (LinearLayout) convertView
					.findViewById(R.id.lv_relation);
			holder.order_switch = (CheckBox) convertView
					.findViewById(R.id.order_switch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		text_change = holder.text_change;
		lv_time = holder.lv_time;
		lv_setting = holder.lv_setting;
		lv_relation = holder.lv_relation;
		order_switch = holder.order_switch;

		String name = alterboxListResp.getBoxs().get(post)
				.getSensors().get(position).getSensor_name();
		sensorId = alterboxListResp.getBoxs().get(post)
				.getSensors().get(position).getSensor_id();
		// Converted to a string so it can be compared with the parameter entries' sensor ids and
		// sent in the request.
		final String sensor_id = sensorId + "";

		if (sensor_id.substring(0, 1).equals("1")) {
		} else if (sensor_id.substring(0, 1).equals("2")) {
		} else if (sensor_id.substring(0, 1).equals("3")) {
		}

		text_change.setText(name);

		// 讲获取到的SENSOR_STATUS状态值进行设置显示。
		order_switch.setOnCheckedChangeListener(null);
		// Linear search for the first entry with this sensor id. If none matches, setChecked is
		// not called and the switch keeps whatever state the reused view already had.
		for (int i = 0; i < alterboxParamGetResp.getParamcfgs().size(); i++) {
			if (sensor_id.equals(alterboxParamGetResp
					.getParamcfgs().get(i).getSensor_id())) {
				// Checked only when the stored value is exactly 1; a value of 0 or 2 both show
				// unchecked.
				order_switch.setChecked(alterboxParamGetResp
						.getParamcfgs().get(i).getCfg_value() == 1);
				Log.v("", order_switch.isChecked() + "");
				break;
			}

		}
		// Every change sends SENSOR_STATUS with type 2, value 1 when checked and 0 when not, and
		// public flag 1. The listener is cleared while the stored state is shown, so a reused row
		// sends nothing for the sensor it showed before.
		order_switch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Passing the listener itself lets the response handler put back this same
						// listener after rolling the switch back.
						reqAlterboxParamCfg(arg0, this, boxId, sensor_id, "SENSOR_STATUS",
								2, arg1 ? 1 : 0, 1);
						Log.v("请求", "启动");
					}
				});

		// Each row click builds a fresh Bundle, so only boxId and this row's sensorId reach the
		// next screen.
		lv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("boxId", boxId);
				bundle.putString("sensorId", sensor_id);
				IntentUtil.switchIntent(activity,
						AlarmTimeSettingActivity.class, bundle);
			}
		});
		lv_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("boxId", boxId);
				bundle.putString("sensorId", sensor_id);
				IntentUtil.switchIntent(activity,
						AlarmBoxReceiveActivity.class, bundle);
			}
		});
		lv_relation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("boxId", boxId);
				bundle.putString("sensorId", sensor_id);
				IntentUtil.switchIntent(activity,
						AlarmSettingRelatedEquipment.class, bundle);
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView text_change;
		public LinearLayout lv_time;
		public LinearLayout lv_setting;
		public LinearLayout lv_relation;
		public CheckBox order_switch;
	}

	/**
	 * Shows the dialog and queues the request. The result comes back through the handler, which
	 * closes the dialog and shows a toast. Only HTTP status 200 counts as success; on failure the
	 * switch goes back to its former state without sending again.
	 */
	public void reqAlterboxParamCfg(final CompoundButton button,
			final CompoundButton.OnCheckedChangeListener listener, final String box_id,
			final String sensor_id, final String cfg_code, int cfg_type,
			int cfg_value, int is_public) {
		progressDialog.setMessage("正在设置");
		progressDialog.show();
		// A new handler per request, capturing the switch, its listener and the value sent, so
		// each response acts on the switch that made the request.
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (this.getHttpRespStatus() == 200) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// 操作成功，提示
					Toast.makeText(activity, "配置成功", Toast.LENGTH_SHORT).show();
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// 操作失败，提示
					button.setOnCheckedChangeListener(null);
					// The rollback is derived from the value sent: sending 1 sets the switch
					// unchecked, and sending 0 sets it checked.
					button.setChecked(cfg_value != 1);
					button.setOnCheckedChangeListener(listener);
					Toast.makeText(activity, "配置失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxparamcfg.getValue());
		AlterboxParamCfgReq vo = new AlterboxParamCfgReq();
		vo.setBox_id(box_id);
		vo.setSensor_id(sensor_id);
		// The request always carries the SENSOR_STATUS code.
		vo.setCfg_code("SENSOR_STATUS");
		vo.setCfg_type(cfg_type);
		vo.setCfg_value(cfg_value);
		vo.setIs_public(is_public);
		vo.setToken(token);
		vo.setAccessUrl(URL);
		// The timestamp is taken when the request is built, not when the queued task runs.
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		// The result arrives later through messageHandler, so this method returns before the
		// dialog is closed.
		HttpServices.getInstance().tasksQueues.put(task);
	}

}
