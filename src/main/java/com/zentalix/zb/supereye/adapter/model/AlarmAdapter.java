/*
 * Shows one row per alarm box from a list of maps, with an online or offline icon, the box name
 * and three buttons. The info button opens AlarmBoxInfo with name, id and orderNo, the alert
 * button opens BoxAlarmSettingTwo with name, id and the row position, and the wifi button opens
 * EsptouchDemoActivity with no extras. Each map must hold "online", "name" and "id", and info
 * clicks also need "orderNo". One Bundle is shared by every row and every click, so keys put by an
 * earlier click stay in it for later ones.
 */
package com.zentalix.zb.supereye.adapter.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.esptouch.demo_activity.EsptouchDemoActivity;
import com.zentalix.zb.supereye.v2.subview.AlarmBoxInfo;
import com.zentalix.zb.supereye.v2.subview.BoxAlarmSettingTwo;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlarmAdapter extends BaseAdapter {

	Context context;
	/**
	 * The empty list is replaced by the constructor argument, which is kept as given rather than
	 * copied.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;
	Activity activity;
	Bundle bundle;

	public AlarmAdapter(Context context, List<Map<String, Object>> data,
			Activity activity) {
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		this.activity = activity;
		// Created once and reused for all clicks; for example, "position" put by an alert click is
		// still present when an info click opens AlarmBoxInfo later.
		bundle = new Bundle();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map, so callers needing the row data must index the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {

			convertView = mInflater.inflate(R.layout.activity_alarm_box_item,
					null);
			holder = new ViewHolder();
			holder.image_online = (ImageView) convertView
					.findViewById(R.id.image_online);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info_set = (ImageView) convertView
					.findViewById(R.id.info_set);
			holder.alert_set = (ImageView) convertView
					.findViewById(R.id.alert_set);
			holder.wifi = (ImageView) convertView.findViewById(R.id.wifi);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The value is turned into text before parsing, so an Integer or a String "1" both work.
		// Only 0 shows the offline icon, and a missing or non-numeric value throws
		// NumberFormatException.
		int online = Integer.parseInt("" + data.get(position).get("online"));
		if (online == 0) {
			holder.image_online.setBackgroundResource(R.drawable.box_offline);
		} else {
			holder.image_online.setBackgroundResource(R.drawable.box_online);
		}
		holder.name.setText(data.get(position).get("name").toString());
		// Listeners are set again on every call, so a recycled row acts on the position it is now
		// showing rather than the one it was created for.
		holder.info_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bundle.putString("name", data.get(position).get("name")
						.toString());
				bundle.putString("id", data.get(position).get("id").toString());
				// orderNo is parsed from its text form, so the map may hold it as a number or a
				// string.
				bundle.putInt("orderNo",
						Integer.parseInt(data.get(position).get("orderNo").toString()));
				IntentUtil.switchIntent(activity, AlarmBoxInfo.class, bundle);
			}
		});

		holder.alert_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bundle.putString("name", data.get(position).get("name")
						.toString());
				bundle.putString("id", data.get(position).get("id").toString());
				// Lets BoxAlarmSettingTwo know which list entry the settings belong to.
				bundle.putInt("position", position);
				IntentUtil.switchIntent(activity, BoxAlarmSettingTwo.class,
						bundle);
			}
		});
		holder.wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.switchIntent(activity, EsptouchDemoActivity.class);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		ImageView image_online;
		TextView name;
		ImageView info_set;
		ImageView alert_set;
		ImageView wifi;
	}

}
