/*
 * Fetches the alarm-box list through the shared HTTP task queue and shows each box as a row with
 * its name, id, online state and order number. reqAlterBoxList builds a request from the app's
 * token, mobile URL and a timestamp, attaches a MessageHandler and queues the task. When the reply
 * arrives, the handler keeps the first data element as alterboxListResp and calls initinfo, which
 * rebuilds boxRows and sets a new adapter. Loads run on create, on every resume and on the right
 * title button; only the button passes true, so only it shows the success toast.
 */
package com.zentalix.zb.supereye.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxListReq;
import com.zentalix.zb.http.vo.AlterboxListResp;
import com.zentalix.zb.supereye.adapter.model.AlarmAdapter;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报警盒设备列表
 */
public class AlarmBoxList extends SuperTopTitleActivity {
	/**
	 * Replaced with a new instance on every successful load in initinfo.
	 */
	AlarmAdapter alarmAdapter;//视图模型
	/**
	 * Cleared and refilled in initinfo; each map holds the keys name, id, online and orderNo, in
	 * the order of alterboxListResp.boxs.
	 */
	List<Map<String, Object>> boxRows = new ArrayList<Map<String, Object>>();//填充数据的原始列表
	
	ListView listView;
	/**
	 * Holds the latest reply and is assigned only when the data list is non-empty, so an empty or
	 * failed reply leaves the previous rows on screen.
	 */
	AlterboxListResp alterboxListResp;//报警盒列表设备信息类
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_box);
        initTop("返回", "报警盒设备列表", "刷新");
        // Android calls onResume right after onCreate, so a first start sends this request and the
        // onResume one.
        reqAlterBoxList(false);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the activity comes back to the foreground.
		reqAlterBoxList(false);
	}
	/**
	 * 报警盒列表
	 */
	private void reqAlterBoxList(final Boolean isShow){
		progressDialog.setMessage("正在获取列表");
		progressDialog.show();
		MessageHandler mhandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				List datas;
				// Status 200 alone does not produce rows: an empty data list still ends in the
				// "暂无数据" toast.
				if(getHttpRespStatus()==200){
					 datas = getDatas();
					 if(datas.size()>0){
						 if(isShow){
							 showToolTipText("刷新成功");	
						 }
						 if(progressDialog.isShowing()){
							 progressDialog.dismiss(); 
						 }
						 // Only the first element is used, and it is cast to AlterboxListResp.
						 alterboxListResp = (AlterboxListResp)datas.get(0);
						 initinfo();
					 }else{
						 if(progressDialog.isShowing()){
							 progressDialog.dismiss(); 
						 }
						 System.out.println("AlterboxList>>> 获取数据有误，请检查网络是否通畅!");
						 showToolTipText("暂无数据");
					 }
				}else{
					if(progressDialog.isShowing()){
						 progressDialog.dismiss(); 
					}
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}
			}
		};//end mhandler;
		
		Task task = new Task();
		task.setCmd(HttpCmd.alterboxList.getValue());
		AlterboxListReq vo = new AlterboxListReq();
		vo.setToken(getApp().getAppDatas().getToken());//进行报警盒列表传参
		vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		vo.setTimestamp(DateUtil.getTimestamp());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(mhandler);
		// Queues the task instead of running it here; the result reaches mhandler later.
		HttpServices.getInstance().tasksQueues.put(task);
	}//end reqAlterBoxList
	
	//定义listview的填充数据
	private void initinfo(){
		listView = (ListView) findViewById(R.id.alarm_box_list);
		// Clearing first stops repeated loads from appending duplicate rows.
		boxRows.clear();
		for(int i = 0;i < alterboxListResp.boxs.size();i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", alterboxListResp.boxs.get(i).getBox_name());
			map.put("id", alterboxListResp.boxs.get(i).getBox_id());
			map.put("online", alterboxListResp.boxs.get(i).getOnline());
			map.put("orderNo", alterboxListResp.boxs.get(i).getOrder_on());
			boxRows.add(map);
		}
		//将它们组装成ListView,获取listview对象，然后为其添加数据填充器
		alarmAdapter= new AlarmAdapter(this,boxRows,this);
		listView.setAdapter(alarmAdapter); 
		//listview的点击响应
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes boxRows, which is built in the order of alterboxListResp.boxs, so
				// it matches the row that was tapped.
				showToolTipText("当前设备id为"+
						boxRows.get(position).get("id"));
			}
		});
		
	}

	@Override
	public void centerClikListener() {
		
	}

	@Override
	public void rightClikListener() {
		// Passes true so a successful manual refresh shows a toast.
		reqAlterBoxList(true);
	}

}
