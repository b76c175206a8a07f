/*
 * Detail screen for one alarm: it reads an AlarmInfo from the launching intent's extras under
 * "bunble1", sets the title bar text and makes the back button finish the activity. The nested
 * pager adapter sizes itself from list.
 */
package com.zentalix.zb.supereye.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentalix.zb.bean.AlarmInfo;

import java.util.List;

public class AlarmBoxAlertDetaInfoPage extends FragmentActivity{
	private List list;
	AlarmInfo resp;
	Button left;
	Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_box_alert_detal_info);
		// Expects the launching intent to carry extras holding this key.
		resp=(AlarmInfo)this.getIntent().getExtras().getSerializable("bunble1");
		initView();
	}
	private void initView() {
		TextView center=(TextView)findViewById(R.id.text_top_show);
		center.setText("报警详细信息");
		left=(Button)findViewById(R.id.back_text);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * A pager adapter whose page count is the size of list.
	 */
	public class AlarmBoxFragmentAdapter extends FragmentPagerAdapter{
		public AlarmBoxFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the default item position behaviour.
			return super.getItemPosition(object);
		}
		@Override
		public int getCount() {
			return list.size();
		}
	}
}
