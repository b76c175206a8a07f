/*
 * Fills a list view with one text row per model, giving the row the theme background when its
 * model is selected and the white background otherwise. Rows are recycled through a holder kept in
 * the view's tag, so each row's text view is looked up only once.
 */
package com.zentalix.zb.supereye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentalix.zb.supereye.adapter.model.WeekSettingAdapterModel;
import com.zentalix.zb.supereye.v2.R;

import java.util.List;

public class WeekSettingAdapter extends BaseAdapter {

	/**
	 * Used as given, not copied, so changes the caller makes to this list show up once the adapter
	 * is refreshed.
	 */
	private List<WeekSettingAdapterModel> list;
	private LayoutInflater listContainer;// 视图容器

	public WeekSettingAdapter(Context mContext,
			List<WeekSettingAdapterModel> list) {
		this.list = list;
		listContainer = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holer holer;
		if (convertView == null) {
			holer = new Holer();
			convertView = listContainer.inflate(R.layout.week_setting_adapter,
					null);
			holer.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holer);
		} else {
			holer = (Holer) convertView.getTag();
		}
		WeekSettingAdapterModel model = list.get(position);
		holer.textView.setText(model.getText());
		// Both branches set a background, so a recycled row never keeps the previous item's
		// selection look.
		if (model.isSelected()) {
			holer.textView.setBackgroundResource(R.drawable.shape_btn_theme);
		} else {
			holer.textView.setBackgroundResource(R.drawable.shape_btn_white);
		}
		return convertView;
	}

	/**
	 * Stored as the row's tag when the row is first inflated, then read back on reuse.
	 */
	public class Holer {
		private TextView textView;

	}

}
