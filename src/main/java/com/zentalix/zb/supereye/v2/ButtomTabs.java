/*
 * Hosts a bottom tab bar in an ActivityGroup. Its container view shows the window of one embedded
 * activity at a time, each started through the local activity manager under a fixed id per page.
 * The field sign records the code of the page on show (1, 2, 3, 4, 21 or 22). Click listeners call
 * switchTabs only when the code differs, and switchTabs first restores the old tab's look through
 * setLastTabBg, then highlights the new tab, swaps the container view and updates sign. onRestart
 * applies a page requested through the static switchTabsId, two back presses within two seconds
 * close every activity, and push registration runs at creation for users who are not the default
 * user.
 */
package com.zentalix.zb.supereye.v2;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.supereye.util.Utils;
import com.zentalix.zb.supereye.v2.vo.AlarmBoxAlertInfoPage;
import com.zentalix.zb.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class ButtomTabs extends ActivityGroup{
	//tab to switch to on restart, 0 means none
	public static int switchTabsId = 0;
	private Button tab21;
	private ImageView first_tab,second_tab,third_tab,fourth_tab;
	private TextView first_text,second_text,third_text,fourth_text;
	private RelativeLayout  container,tab1,tab2,tab3,tab4;
	private LinearLayout lv_alarm;
	private Button tab22;
	
	/**
	 * Code of the page now in the container. It starts at 1 because initView loads the video list
	 * page directly, and setLastTabBg reads it to know which tab to dim.
	 */
	private int sign=1;
	/**
	 * Time of the last back press that showed the exit prompt. Starting at 0 makes the first press
	 * always prompt, since the current time minus 0 is far over 2000.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initsListener, because the listeners are set on views that
		// initView looks up.
		initView();
		initsListener();
		//open baidu push when the current login user not a default user
		if(!RockApplication.getInstance().getAppDatas().isDefaultUser()){
			openPush();
		}
	}
	
	@Override   
	protected void onResume() {   
		super.onResume();   
		
	}   
	
	@Override   
	protected void onDestroy() {   
		super.onDestroy();   
	  
	}
	
	//init the base view elements for buttom tabs
	public void initView(){
		setContentView(R.layout.buttom_tabs);
		lv_alarm = (LinearLayout)findViewById(R.id.lv_alarm);
		// lv_alarm starts hidden; switchTabs shows it only for codes 2, 21 and 22.
		lv_alarm.setVisibility(View.GONE);
		container = (RelativeLayout)findViewById(R.id.container);
		// The first page is added here without going through switchTabs, so sign keeps its initial
		// 1 to match it.
		container.addView(getLocalActivityManager().startActivity("one", new Intent(this,Grouplist.class)).getDecorView());
		
		first_tab = (ImageView)findViewById(R.id.first_tab);
		second_tab = (ImageView)findViewById(R.id.second_tab);
		third_tab = (ImageView)findViewById(R.id.third_tab);
		fourth_tab = (ImageView)findViewById(R.id.fourth_tab);
		
		first_text =  (TextView)findViewById(R.id.first_text);
		second_text =  (TextView)findViewById(R.id.second_text);
		third_text =  (TextView)findViewById(R.id.third_text);
		fourth_text =  (TextView)findViewById(R.id.fourth_text);
		
		tab1= (RelativeLayout)findViewById(R.id.tab1);
		tab2= (RelativeLayout)findViewById(R.id.tab2);
		
		tab21= (Button)findViewById(R.id.btn1);
		tab22= (Button)findViewById(R.id.btn2);
		
		tab3= (RelativeLayout)findViewById(R.id.tab3);
		tab4= (RelativeLayout)findViewById(R.id.tab4);
	}
	
	//init all views listeners
	public void initsListener(){
		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 if(sign!=1){
					 switchTabs(1);
				 }
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The two buttons are recolored before the sign check, so their colors change even
				// when this page is already shown.
				tab21.setBackgroundResource(R.color.gray);
				tab22.setBackgroundResource(R.color.white);
				 if(sign!=2){
					 switchTabs(2);
				 }
			}
		});
		tab21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tab21.setBackgroundResource(R.color.line_color);
				tab22.setBackgroundResource(R.color.white);
				 if(sign!=21){
					 switchTabs(21);
				 }
			}
		});
		tab22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tab22.setBackgroundResource(R.color.gray);
				tab21.setBackgroundResource(R.color.white);
				 if(sign!=22){
					 switchTabs(22);
				 }
			}
		});
		tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 if(sign!=3){
					 switchTabs(3);
				 }
			}
		});
		tab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 if(sign!=4){
					 switchTabs(4);
				 }
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Applies a page requested while this group was stopped, then clears the request so it
		// applies only once; a value of 0, or the page already shown, leaves the view as it is.
		if (switchTabsId!=sign&&switchTabsId!=0) {
			switchTabs(switchTabsId);
			switchTabsId = 0;
		}
	}
	
	//switch to the correct page when user click tabs
	public void switchTabs(int item){
		// Every case follows the same order: dim the old tab, highlight the new one, replace the
		// container's only child with the page's window, and store the code in sign last, so that
		// setLastTabBg still sees the previous value.
		switch (item) {
		//视频
		case 1:
			lv_alarm.setVisibility(View.GONE);
			setLastTabBg(sign);
			first_tab.setImageResource(R.drawable.video_hover);
			first_text.setTextColor(getResources().getColor(R.color.blue));
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("one", new Intent(this,Grouplist.class)).getDecorView());
			sign = 1;
			break;
		//报警
		case 2:
			lv_alarm.setVisibility(View.VISIBLE);
			setLastTabBg(sign);
			second_tab.setImageResource(R.drawable.alert_hover);
			second_text.setTextColor(getResources().getColor(R.color.blue));
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("two", new Intent(this,AlertInfoListPage.class)).getDecorView());
			sign = 2;
			break;
		//更多
		case 3:
			lv_alarm.setVisibility(View.GONE);
			setLastTabBg(sign);
			third_tab.setImageResource(R.drawable.more_hover);
			third_text.setTextColor(getResources().getColor(R.color.blue));
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("three",new Intent(this,ConfigPage.class)).getDecorView());
			sign = 3;
			break;
		//设置
		case 4:
			lv_alarm.setVisibility(View.GONE);
			setLastTabBg(sign);
			fourth_tab.setImageResource(R.drawable.setting_hover);
			fourth_text.setTextColor(getResources().getColor(R.color.blue));
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("four", new Intent(this,Setting.class)).getDecorView());
			sign = 4;
			break;
		//报警
		case 21:
			lv_alarm.setVisibility(View.VISIBLE);
			setLastTabBg(sign);
			second_tab.setImageResource(R.drawable.alert_hover);
			second_text.setTextColor(getResources().getColor(R.color.blue));
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("two", new Intent(this,AlertInfoListPage.class)).getDecorView());
			sign = 21;
			break;
		//报警
		case 22:
			lv_alarm.setVisibility(View.VISIBLE);
			setLastTabBg(sign);
			second_tab.setImageResource(R.drawable.alert_hover);
			second_text.setTextColor(getResources().getColor(R.color.blue));
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("twotwo", new Intent(this,AlarmBoxAlertInfoPage.class)).getDecorView());
			sign = 22;
			break;
		// An unknown code changes nothing, sign included.
		default:
			break;
		}
	}
	
	//reset the icon and text color of the previously selected tab
	public void setLastTabBg(int sign){
		// Codes 2, 21 and 22 all dim the same second tab; any other value, 0 included, dims the
		// first tab.
		switch (sign) {
		case 1:
			first_tab.setImageResource(R.drawable.video);
			first_text.setTextColor(getResources().getColor(R.color.tab_text_nomal_color));
			break;
		case 2:
			second_tab.setImageResource(R.drawable.alert);
			second_text.setTextColor(getResources().getColor(R.color.tab_text_nomal_color));
			break;
		case 3:
			third_tab.setImageResource(R.drawable.more);
			third_text.setTextColor(getResources().getColor(R.color.tab_text_nomal_color));
			break;
		case 4:
			fourth_tab.setImageResource(R.drawable.setting);
			fourth_text.setTextColor(getResources().getColor(R.color.tab_text_nomal_color));
			break;
		case 21:
			second_tab.setImageResource(R.drawable.alert);
			second_text.setTextColor(getResources().getColor(R.color.tab_text_nomal_color));
			break;
		case 22:
			second_tab.setImageResource(R.drawable.alert);
			second_text.setTextColor(getResources().getColor(R.color.tab_text_nomal_color));
			break;
		default:
			first_tab.setImageResource(R.drawable.video);
			first_text.setTextColor(getResources().getColor(R.color.tab_text_nomal_color));
			break;
		}
	}
	
	//monitor the keyboard click action,
	//now we control the back button(KeyEvent.KEYCODE_BACK),
	//1. when user presses the button again within `2000ms`, all activities are finished.
	//2. otherwise the app prompts a tooltext about closing the app and does not close.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){ 	
		// Only the press (ACTION_DOWN) of the back key is handled here; its release and every
		// other key go to the default dispatch.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK &&event.getAction()==KeyEvent.ACTION_DOWN){
			// Example: a press at time t shows the prompt and stores t. A second press at t+1500
			// ms gives 1500, not over 2000, so all activities finish. A press at t+2500 ms prompts
			// again and starts a new window.
			if((System.currentTimeMillis()-exitTime) > 2000){
                Toast.makeText(ButtomTabs.this, "再按一次返回键退出程序！", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
             }else{
            	ActivityUtil.finishAll();
             }
			// Returning true consumes the press so it does not reach the default key handling.
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	
	//open baidu push service
	public void openPush(){
		// Starts the push service with the API key read from the app's meta-data under "api_key".
		PushManager.startWork(getApplicationContext(),
				0, 
				Utils.getMetaValue(this, "api_key"));
		//tags
		List<String> tags = new ArrayList<String>();
		//account tag
		tags.add("acc_"+RockApplication.getInstance().getAppDatas().getUsername());
		//app tag
		tags.add("app_"+getString(R.string.default_app_id));
		// Sets two tags so that pushes can target this account or this app; for username u1 the
		// tags are acc_u1, and app_ followed by the app id.
		PushManager.setTags(getApplicationContext(), tags);
		// listTags only requests the tag list; nothing in this class reads the answer.
		PushManager.listTags(getApplicationContext());
	}
	
}
