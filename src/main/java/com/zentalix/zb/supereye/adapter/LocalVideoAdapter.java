/*
 * Lists local video files by name, each with a delete checkbox whose state is stored in the row
 * model's delete flag for the caller to act on.
 */
package com.zentalix.zb.supereye.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentalix.zb.supereye.adapter.model.CheckFtpPictureAdapterModel;
import com.zentalix.zb.supereye.v2.R;

import java.util.List;

public class LocalVideoAdapter extends BaseAdapter {

	private List<CheckFtpPictureAdapterModel> list;

	private LayoutInflater inflater;

	private Activity activity;

	public LocalVideoAdapter(Context context, List<CheckFtpPictureAdapterModel> list, Activity ac) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.activity = ac;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * position is final so the checkbox listener writes to the row bound in this call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.text_text_adapter, null);
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.checkBoxDel = (CheckBox) convertView.findViewById(R.id.checkbox_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CheckFtpPictureAdapterModel model = list.get(position);
		holder.textView1.setText(model.getText1());
		// The new listener is attached before setChecked. If the recycled view's old listener were
		// still in place, restoring the state would change the row the view showed before.
		holder.checkBoxDel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				list.get(position).setDelete(isChecked);
			}
		});
		holder.checkBoxDel.setChecked(model.isDelete());
		return convertView;
	}

	public class Holder {

		private TextView textView1;

		private CheckBox checkBoxDel;

	}

}
