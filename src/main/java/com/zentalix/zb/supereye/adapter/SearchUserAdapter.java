/*
 * Shows a single-choice list of users built from maps with the keys "text", "check" and
 * "deviceid", each row with a radio button. Selection is tracked in two ways: a "check" value of
 * "true" marks an initial choice, and states records the row chosen by tapping, keyed by position
 * as a string. A tap clears the first initially checked row, resets every state to false, records
 * the tapped row and redraws. click then holds the tapped position plus one, which callers read
 * through getclickpostion.
 */
package com.zentalix.zb.supereye.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentalix.zb.supereye.v2.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> userList = null;

	private Context context;
	/**
	 * Zero until a row is tapped; afterwards it is one more than the tapped position, so the third
	 * row (position 2) gives 3.
	 */
	public int  click = 0;

	public SearchUserAdapter(Context context, List<Map<String, Object>> userList) {
		this.userList = userList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public  int  getclickpostion(){
		return click;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_alarm_box_receive_item, null);
			holder = new ViewHolder();
			holder.background = (LinearLayout) convertView.findViewById(R.id.search_user_list_item);
			holder.userName = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the click listener can read this radio's state after the tap.
		final RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio_btn);
		holder.rdBtn = radio;
		
		// Concatenating with an empty string turns a missing or null "text" into the string
		// "null", which the next check swaps for the no-binding label.
		String label = "" + userList.get(position).get("text");
		if(label.equals("null")) {
			holder.userName.setText("暂无绑定");
		} else {
			holder.userName.setText(label);
		}
		
		if(userList.size() > 0) {
			if(userList.size() == 1){
				holder.background.setBackgroundResource(R.drawable.selector_trans_white);
			}else if (position == 0) {
				holder.background.setBackgroundResource(R.drawable.selector_trans_white);
			} else if (position == userList.size() - 1) {
				holder.background.setBackgroundResource(R.drawable.selector_trans_white);
			} else {
				holder.background.setBackgroundResource(R.drawable.selector_trans_white);
			}
		}
		
		// Read at bind time for the checked state below; the listener rereads every map itself.
		String check = "" + userList.get(position).get("check");
		holder.rdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// Only the first row marked "true" is cleared. Its map is replaced by a copy with
				// check false; "text" and "deviceid" are copied as they are, even when missing.
				for(int i=0; i < userList.size(); i++) {
					String check = ""+ userList.get(i).get("check");
					
					click = position+1;
					
					if (check.equals("true")) {
						Map<String, Object> mp = new ArrayMap<String, Object>();
						mp.put("text", userList.get(i).get("text"));
						mp.put("deviceid", userList.get(i).get("deviceid"));
						mp.put("check", false);
						userList.set(i, mp);
						break;
					}
				}
				
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				
				// By the time onClick runs, the tap has already checked the radio, so the tapped
				// position is stored as true while all others stay false.
				states.put(String.valueOf(position), radio.isChecked());
				notifyDataSetChanged();

				notifyDataSetChanged();
				
			}
		});

		boolean checked = false;

		// A row shows as checked if its map says "true" or its state is true. Otherwise its state
		// is written as false, so every bound position ends up with an entry.
		if (check.equals("true") || (states.get(String.valueOf(position)) != null && (states.get(String.valueOf(position)) == true))) {
			checked = true;
		} else {
			checked = false;
			states.put(String.valueOf(position), false);
		}

		holder.rdBtn.setChecked(checked);

		return convertView;
	}

	static class ViewHolder {
		TextView userName;
		RadioButton rdBtn;
		LinearLayout background;
	}

	/**
	 * Tapped selection keyed by position as a string; it survives rebinding because views read it
	 * on every getView.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
}
