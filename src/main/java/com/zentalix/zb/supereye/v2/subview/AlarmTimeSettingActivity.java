/*
 * Loads the alarm-response configuration for one box over HTTP, lets the user edit the entry for
 * one sensor, and sends it back. onCreate reads the extras, builds the views and queues the fetch;
 * the fetch handler stores the response and calls setView, which copies the entry whose sensor id
 * matches into the weekday list, the six time fields, the week/day radio pair and three slot
 * checkboxes. Time fields are edited through a TimePickerDialog built per tap. The title bar's
 * right button checks the three start/end pairs and then builds the save request from the current
 * views plus fields copied from the fetched entry.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentalix.zb.bean.Rspcfg;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxResponseCfgReq;
import com.zentalix.zb.http.vo.AlterboxResponseGetReq;
import com.zentalix.zb.http.vo.AlterboxResponseGetResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  报警时间设置
 *
 */
public class AlarmTimeSettingActivity extends SuperTopTitleActivity {
	
	private ListView list_alarm_day;
	private SimpleAdapter adapter;
	//适配器相关
	String[] from = {"day","check"};
	/**
	 * Binds each row map's "day" to the label and "check" to the row checkbox; SimpleAdapter sets
	 * a Checkable from a Boolean value.
	 */
	int[] to = {R.id.tv_day_name,R.id.cb_is_check};
	/**
	 * Sunday-first order; index j here matches character j of week_value both when loading and
	 * when saving.
	 */
	String[] day = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	/**
	 * Backing list of the weekday adapter, one map per day; entries are replaced rather than
	 * edited, so every writer must put both keys.
	 */
	List<Map<String, Object>> is_day = new ArrayList<Map<String,Object>>();
	
	private Button btn_all; //全选
	/**
	 * 1 means the button offers select-all, 2 means it offers clear-all; kept in step with the
	 * button text.
	 */
	int allCheck = 1; // 判断是否全选
	
	private RadioButton rad_week;//按周
	private RadioButton rad_day;//按日
	
	/**
	 * The three slot checkboxes map in order to the first three digits of time_cfg.
	 */
	private CheckBox rad_time1;
	private CheckBox rad_time2;
	private CheckBox rad_time3;
	
	private Bundle bundle;
	/**
	 * Set only by the fetch handler, and read by setView, which runs after it.
	 */
	private AlterboxResponseGetResp alterboxResponseGetResp;
	
	/**
	* 根据ID设置时间显示
	 */
	TextView[] textView = new TextView[6];
	/**
	 * Field ids in start/end order: indexes 0-1, 2-3 and 4-5 form the three ranges, as used by
	 * comparisonTime and time_value.
	 */
	int[] textViewID = new int[]{R.id.tv_time_1,R.id.tv_time_2,R.id.tv_time_3,R.id.tv_time_4,R.id.tv_time_5,R.id.tv_time_6};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_time_setting);
		
		// The extras must hold "boxId" for both requests and "sensorId" to pick and save the
		// entry.
		bundle = getIntent().getExtras();
		
		initTop("返回", "报警时间设置", "保存");
		initView();
		
		// Queued last, so every view that setView and the handler touch already exists when the
		// response arrives.
		reqAlterBoxResponseGet();
	}
	
	
	private void initView(){
		rad_week = (RadioButton)findViewById(R.id.btn_week);
		rad_day = (RadioButton)findViewById(R.id.btn_day);
		
		rad_time1 = (CheckBox)findViewById(R.id.rad_time1);
		rad_time2 = (CheckBox)findViewById(R.id.rad_time2);
		rad_time3 = (CheckBox)findViewById(R.id.rad_time3);
		
		list_alarm_day =(ListView)findViewById(R.id.list_alarm_day);

	
		
		// All six time fields route taps to this activity's onClick.
		for (int i = 0; i <=5; i++) {
			textView[i] = (TextView) findViewById(textViewID[i]);
			textView[i].setOnClickListener(this);
		}
		
		btn_all = (Button)findViewById(R.id.btn_all); 
		// Seeds seven unchecked days so the list shows before any data is loaded.
		for (int i = 0; i < 7; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("day", day[i]);
			map.put("check", false);
			is_day.add(map);
		}
		 adapter = new SimpleAdapter(this, is_day, R.layout.activity_alarm_setting_day_item, from, to){
			 
			 @Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				 View view = super.getView(position, convertView, parent);
				 final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_is_check);
				 
				 // A listener is set on each bind because the row view, and so the checkbox, may
				 // be recycled for another position.
				 checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("day", day[position]);
						map.put("check", checkBox.isChecked());
						// Writes the clicked state back so a recycled row rebinds with the right
						// value rather than a stale one.
						is_day.set(position, map);
						int checkedDays = 0;
						for (int i = 0; i < is_day.size(); i++) {
							if(is_day.get(i).get("check").toString().equals("true")){
								checkedDays++;
							}
						}
						// Only a full week flips the button to clear-all; any other count resets
						// it to select-all.
						if(checkedDays == 7){
							btn_all.setText("全不选");
							allCheck = 2;
						}else{
							btn_all.setText("全选");
							allCheck = 1;
						}
					}
				});
				return view;
			}
		 };
		 list_alarm_day.setAdapter(adapter);
		
		 btn_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds all seven entries rather than toggling each, then one notify redraws
				// every row.
				is_day.clear();
				if (allCheck == 1) {
					allCheck = 2;
					btn_all.setText("全不选");
					for (int i = 0; i < 7; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("day", day[i]);
						map.put("check", true);
						is_day.add(map);
					}
				}else {
					allCheck = 1;
					btn_all.setText("全选");
					for (int i = 0; i < 7; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("day", day[i]);
						map.put("check", false);
						is_day.add(map);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		
		
	}
	

	/**
	 * 设置数据
	 */
	private void setView() {
		
		// Only the first response entry whose sensor id equals this string is applied; the break
		// ends the loop.
		String sensorId = bundle.getString("sensorId");
		
		for (int i = 0; i < alterboxResponseGetResp.getRspcfgs().size(); i++) {
			
			if(!sensorId.equals(alterboxResponseGetResp.getRspcfgs().get(i).getSensor_id())){
				continue;
			}
			// Kept for saving, which copies mobile, email, status and response type from it.
			rspcfg = alterboxResponseGetResp.getRspcfgs().get(i);
			
			/**设置中间的星期显示
			 * */
			String week_value = alterboxResponseGetResp.getRspcfgs().get(i).getWeek_value();
			// A missing week string, or the text "null", leaves the current weekday list as it is.
			if(week_value != null && !week_value.equals("null") && week_value != "null"){
				is_day.clear();
				// Each character marks one day, e.g. "0111110" checks Monday to Friday.
				for (int j = 0; j < week_value.length(); j++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("day", day[j]);
					map.put("check", week_value.substring(j, j+1).equals("1")?true:false);
					is_day.add(map);
				}
			}
			
			//判断是否全部选择
			int checkedDays = 0;
			// Counts the days checked after loading; only a full week switches the button to
			// clear-all, otherwise the button keeps its text.
			for (int j = 0; j < is_day.size(); j++) {
			if(is_day.get(j).get("check").toString().equals("true")){
				checkedDays++;
			}
		}
			if(checkedDays == 7){
				btn_all.setText("全不选");
				allCheck = 2;
			}
		adapter.notifyDataSetChanged();
			
			/**设置中间时间显示
			* */
			
			String [] time_values = alterboxResponseGetResp.getRspcfgs().get(i).getTime_value().split(" |-|;");

			// The split on space, dash or semicolon turns "08:00-12:00;13:00-18:00;19:00-22:00;"
			// into six values, since Java drops trailing empty strings; any other count leaves the
			// fields unchanged.
			if(time_values.length == 6){
				for (int j = 0; j < textView.length; j++) {
					textView[j].setText(time_values[j]);
				}
			}
			
			// isweek 0 selects the week button, any other value the day button; saving writes the
			// same encoding.
			if(alterboxResponseGetResp.getRspcfgs().get(i).getIsweek() == 0){
				rad_week.setChecked(true);
			}else{
				rad_day.setChecked(true);
			}
			
			
			String time = alterboxResponseGetResp.getRspcfgs().get(i).getTime_cfg();
			// time_cfg is read one digit per character, e.g. "101" checks the first and third
			// slot; it must hold at least three digits.
			int[] time_cfgs = new int[time.length()];
				for (int j = 0; j < time.length(); j++) {
					time_cfgs[j] = Integer.parseInt(time.substring(j, j+1));
				}
				rad_time1.setChecked((time_cfgs[0] == 1)?true:false);
				rad_time2.setChecked((time_cfgs[1] == 1)?true:false);
				rad_time3.setChecked((time_cfgs[2] == 1)?true:false);
			// Stops after the matching entry, so later entries for the same sensor are ignored.
			break;
		}
	}
	
	/**用来判断选择那个文本框进行编辑
	 * */
	private TimePickerDialog tpd = null;
	/**
	 * For each field, passes the field itself and the text of the field before it, which is the
	 * start time when the field ends a range.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time_1:
			// The first field has no earlier field; its beforeTime is never read because only end
			// fields are checked in the listener.
			tpd_init(textView[0], "00");
			tpd.show();
			break;
		case R.id.tv_time_2:
			tpd_init(textView[1], textView[0].getText().toString());
			tpd.show();
			break;
		case R.id.tv_time_3:
			tpd_init(textView[2], textView[1].getText().toString());
			tpd.show();
			break;
		case R.id.tv_time_4:
			tpd_init(textView[3], textView[2].getText().toString());
			tpd.show();
			break;
		case R.id.tv_time_5:
			tpd_init(textView[4], textView[3].getText().toString());
			tpd.show();
			break;
		case R.id.tv_time_6:
			tpd_init(textView[5], textView[4].getText().toString());
			tpd.show();
			break;

		default:
			break;
		}
	}
	
	/**初始化
	 * 
	 * tv:要编辑的文本框
	 * beforeTime 前一个时间
	 */
	private void tpd_init(final TextView tv,final String beforeTime){
		// The id is kept as a string and compared with the ids in textViewID to tell whether the
		// field ends a range.
		final String tv_id = tv.getId()+"";
		String[] time = tv.getText().toString().split(":");
		final String[] beforeTimes = beforeTime.split(":");
		// The picker opens at the field's current value, so its text must be hours and minutes
		// separated by a colon.
		int hourOfDay = Integer.parseInt(time[0]);
		int minute = Integer.parseInt(time[1]);
		
		 tpd = new TimePickerDialog(AlarmTimeSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				
				// Only the three end fields are checked against the time before them; start fields
				// are accepted as picked.
				if (tv_id.equals(textViewID[1]+"") || tv_id.equals(textViewID[3]+"") || tv_id.equals(textViewID[5]+"")) {
					
					// An end earlier than, or equal to, its start shows a message and does not
					// change the field, e.g. start 09:30 rejects 09:30 and 08:59.
					if (hourOfDay<Integer.parseInt(beforeTimes[0])) {
						showToolTipText("结束时间必须大于开始时间");
					}else if (hourOfDay == Integer.parseInt(beforeTimes[0])) {
						if (minute<= Integer.parseInt(beforeTimes[1])) {
							showToolTipText("结束时间必须大于开始时间");
						}else {
							tpd.dismiss();
							
							// The picker gives plain numbers, so "9:5" is parsed and reformatted
							// with HH:mm to "09:05" before display.
							String time = hourOfDay+":"+minute;
							
							try {  
				            	DateFormat formatTime = new SimpleDateFormat(  
				                        "HH:mm");  
				            	Date date = formatTime.parse(time); 
				            	//显示的时间格式   
				            	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				            	time = sdf.format(date);  
				            } catch (ParseException e) {   
				                e.printStackTrace();   
				            } 
							tv.setText(time);
						}
					}else {
						tpd.dismiss();
						String time = hourOfDay+":"+minute;
						
						try {  
			            	DateFormat formatTime = new SimpleDateFormat(  
			                        "HH:mm");  
			            	Date date = formatTime.parse(time); 
			            	//显示的时间格式   
			            	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			            	time = sdf.format(date);  
			            } catch (ParseException e) {   
			                e.printStackTrace();   
			            } 
						
						tv.setText(time);
					}
					
				}else {
					tpd.dismiss();
					String time = hourOfDay+":"+minute;
					
					try {  
		            	DateFormat formatTime = new SimpleDateFormat(  
		                        "HH:mm");  
		            	Date date = formatTime.parse(time); 
		            	//显示的时间格式   
		            	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		            	time = sdf.format(date);  
		            } catch (ParseException e) {   
		                e.printStackTrace();   
		            } 
					
					tv.setText(time);
				}
				
			}
		}, hourOfDay, minute, true);
	}
	
	/**
	 * Returns true only when nowTime is strictly earlier than beforeTime: 08:00 against 09:30
	 * gives true, 08:00 against 08:00 gives false.
	 */
	public boolean comparisonTime(String nowTime,String beforeTime){
		boolean isAgo = true;
		
		String [] nowTimes = nowTime.split(":");
		int nowHour = Integer.parseInt(nowTimes[0]);
		int nowMinute = Integer.parseInt(nowTimes[1]);
		
		String [] beforeTimes = beforeTime.split(":");
		int beforeHour = Integer.parseInt(beforeTimes[0]);
		int beforeMinute = Integer.parseInt(beforeTimes[1]);
		
		if (nowHour > beforeHour) {
			isAgo = false;
		}else if(nowHour == beforeHour){
			if (nowMinute >= beforeMinute) {
				isAgo = false;
			}
		}
		
		return isAgo;
	}

	@Override
	public void centerClikListener() {
		
	}

	@Override
	public void rightClikListener() {
		
		// Each range passes only if its start is before its end; one failing range blocks the
		// whole save.
		boolean isComparisonA = comparisonTime(textView[0].getText().toString(),textView[1].getText().toString());
		boolean isComparisonB = comparisonTime(textView[2].getText().toString(),textView[3].getText().toString());
		boolean isComparisonC = comparisonTime(textView[4].getText().toString(),textView[5].getText().toString());
		
		if (isComparisonA && isComparisonB && isComparisonC) {
			//请求服务端提交数据
			reqAlterboxResponseSet();
		}else{
			showToolTipText("时间格式错误");
		}
	}

	/**
	 * 查询
	 */
	public void reqAlterBoxResponseGet() {
		// The dialog is dismissed by the response handler on every path.
		progressDialog.setMessage("正在获取数据请稍候");
		progressDialog.show();
		
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Only an HTTP 200 with at least one parsed item fills the views; anything else
				// shows a message and leaves the defaults.
				if(getHttpRespStatus() == 200){
					List<?> datas = getDatas();
					if(datas.size()>0){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// The first item is taken as the whole response; its list of per-sensor
						// entries is searched in setView.
						alterboxResponseGetResp = (AlterboxResponseGetResp) datas.get(0);
						setView();
					}else{
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						System.out.println("AlterboxResponseGet>>> 获取数据有误，请检查网络是否通畅!");
						showToolTipText("获取设备数据失败，请检查网络是否通畅！");
					}
				}else{
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxresponseget.getValue());
		AlterboxResponseGetReq vo = new AlterboxResponseGetReq();
		// The box id is read through toString, so the extra must be present.
		vo.setBox_id(bundle.get("boxId").toString());
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		// Sending happens by putting the task on the shared HttpServices queue; the handler is
		// called with the result.
		HttpServices.getInstance().tasksQueues.put(task);
	}
	
	Rspcfg rspcfg;
	/**
	 * 修改
	 */
	public void reqAlterboxResponseSet() {
		// Saving needs the config fetched for this sensor; without it nothing is sent.
		if (rspcfg == null) {
			showToolTipText("获取设备数据失败，请检查网络是否通畅！");
			return;
		}
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(getHttpRespStatus() == 200){
					getDatas();
					showToolTipText("设置成功");
				}else{
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxresponsecfg.getValue());
		AlterboxResponseCfgReq vo = new AlterboxResponseCfgReq();
		vo.setBox_id(bundle.get("boxId").toString());
		// The sensor id extra must hold an integer in text form or parseInt throws.
		vo.setSensor_id(Integer.parseInt(bundle.get("sensorId").toString()));
		vo.setStatus(1);
		
		
		
		String [] times = new String[textView.length];
		for (int i = 0; i < 6; i++) {
			// Text already in two-digit form is sent as is; anything else is cut to its first five
			// characters, so it must be at least that long.
			if (textView[i].getText().toString().matches("\\d{2}:\\d{2}")) {
				times[i]= textView[i].getText().toString();
			}else{
				times[i] = textView[i].getText().toString().substring(0,5);
			}
		}

		// Builds the same start-end;start-end;start-end; layout that setView splits, e.g.
		// "08:00-12:00;13:00-18:00;19:00-22:00;".
		String time_value=times[0]+"-"+times[1]+";"+times[2]+"-"+times[3]+";"+times[4]+"-"+times[5]+";";

		vo.setTime_value(time_value);
		String week_value = "";
		// One character per list entry in Sunday-first order, "1" for checked, so seven days give
		// a seven-character string.
		for (int i = 0; i < is_day.size(); i++) {
			if (is_day.get(i).get("check").toString().equals("true")) {
				week_value = week_value + "1";
			}else{
				week_value = week_value + "0";
			}
		}
		vo.setWeek_value(week_value);
		vo.setMobile(rspcfg.getMobile());
		vo.setEmail(rspcfg.getEmail());
		vo.setStatus(rspcfg.getStatus());
		// Same encoding as when loading: week button gives 0, day button gives 1.
		vo.setIsweek(rad_week.isChecked()?0:1);
		String time_cfg = "";
		isCheck(rad_time1.isChecked());
		List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
		checkBoxes.add(rad_time1);
		checkBoxes.add(rad_time2);
		checkBoxes.add(rad_time3);
		// isCheck returns "1" for false, so passing the negated state writes "1" for a checked
		// slot; first and third checked gives "101".
		for (int i = 0; i < checkBoxes.size(); i++) {
			time_cfg = time_cfg + isCheck(!checkBoxes.get(i).isChecked());
		}
		vo.setTime_cfg(time_cfg);
		vo.setRsp_type(rspcfg.getRsp_type());
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccessUrl(getString(R.string.default_app_url));
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}
	
	/**判断是否选中
	 * */
	public String isCheck(boolean check){
		// Maps true to "0" and false to "1".
		if(check){
			return "0";
		}
		return "1";
	}
	

	
	
}
