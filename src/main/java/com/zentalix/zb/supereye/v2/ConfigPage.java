/*
 * Builds the settings list of the more tab after fetching the user's info. onCreate shows a
 * progress dialog and calls getUserinfo, which queues a userinfo Task on the shared HttpServices
 * queue. The handler for that task closes the dialog, saves the returned record and sets topUser;
 * only then does it attach the click listener and fill the list through initConfigs. Each row is a
 * map whose title is shown by a SimpleAdapter backed by configDatas and whose ConfigAction runs
 * when that row is tapped.
 */
package com.zentalix.zb.supereye.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.UserInfoReq;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.supereye.v2.abs.ConfigAction;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.subview.Charge;
import com.zentalix.zb.supereye.v2.subview.CheckPicture2Video;
import com.zentalix.zb.supereye.v2.subview.IpcamWifiListActivity;
import com.zentalix.zb.supereye.v2.subview.MediaSettingActivity;
import com.zentalix.zb.util.IntentUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigPage  extends SuperTopTitleActivity{
	/**
	 * Rows in display order. Each map holds "ItemTitle" for the adapter and "action" for the click
	 * handler, and the adapter reads this same list.
	 */
	public List<HashMap<String, Object>> configDatas = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set from the server's istopaccount field; it stays false until a good userinfo reply
	 * arrives.
	 */
	private boolean topUser = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.activity_config_page);
		progressDialog.setMessage("正在获取数据，请稍后！");
		progressDialog.show();
		initTop("", "更多","");
		getUserinfo();
	}
	
	@Override
	public void centerClikListener() {
	}
	
	@Override
	public void rightClikListener() {
	}
	
	public void addProductListListener() {
		ListView a_list = (ListView) findViewById(R.id.config_list);
		a_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes configDatas directly, because the adapter shows this list in
				// order.
				ConfigAction action = (ConfigAction) configDatas.get(position).get("action");
				action.doAction();
			}
		});
	}
	
	//use the cmd:`userinfo` to get user`s info.
	public void getUserinfo() {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//check progressDialog is showed or not .
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				//check the http response status is 200 or not.
				if (getHttpRespStatus() == 200) {
					List datas = getDatas();
					if (datas.size() > 0) {
						// Only the first record is used; an empty list is handled as a failure,
						// the same as a non-200 status.
						UserInfoResp userinfo = (UserInfoResp) datas.get(0);
						KLog.i(userinfo);
						userinfo.save();
						// Only the exact string "1" marks a top account.
						if(userinfo.getIstopaccount().equals("1")){
							topUser = true;
						}
						// topUser must be set before initConfigs, which reads it through isTopUser
						// to choose the rows. On failure neither the listener nor the rows are
						// set, so the list stays empty.
						addProductListListener();
						initConfigs();
					} else {
						showToolTipText("获取数据有误，请检查网络是否通畅！");
					}
				} else {
					showToolTipText("获取数据有误，请检查网络是否通畅！");
				}
			}
		};
		// The Task bundles the command, the request with the session token and mobile URL, the
		// client and the handler; once it is on the HttpServices queue, its reply is delivered to
		// messageHandler.
		Task task = new Task();
		task.setCmd(HttpCmd.userinfo.getValue());
		UserInfoReq userinfoReq = new UserInfoReq();
		userinfoReq.setToken(getApp().getAppDatas().getToken());
		userinfoReq.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		task.setReqVo(userinfoReq);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	private void putProductListItem() {
		// Binds each map's "ItemTitle" value to the ItemTitle view of the row layout.
		SimpleAdapter adapter = new SimpleAdapter(this, configDatas,
				R.layout.activity_config_list_item, new String[] { "ItemTitle"},
				new int[] { R.id.ItemTitle });
		ListView a_list_view = (ListView) findViewById(R.id.config_list);
		a_list_view.setAdapter(adapter);
	}
	
	/**
	 * 初始化设置列表
	 */
	public void initConfigs(){
		// Rows are added in this order: picture/video, safety events and streaming server for
		// everyone, then charge, add device, camera WiFi and alarm box for top users, and help
		// last. A non-top user sees 4 rows and a top user sees 8.
		HashMap<String, Object> pictureVideo = new HashMap<String, Object>();
		pictureVideo.put("ItemTitle", "图片/录像");
		pictureVideo.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				IntentUtil.switchIntent(ConfigPage.this,CheckPicture2Video.class);
			}
		});
		configDatas.add(pictureVideo);
		
		HashMap<String, Object> safeEvent = new HashMap<String, Object>();
		safeEvent.put("ItemTitle", "系统安全事件");
		safeEvent.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				Bundle bundle = new Bundle();
				bundle.putString("type", "MipcaActivityCapture");
				IntentUtil.switchIntent(ConfigPage.this,QuerySafeEvent.class,bundle);
			}
		});
		configDatas.add(safeEvent);
		
		// jybs is built here but is added only in the top-user block below, so its row follows the
		// stream row.
		HashMap<String, Object> jybs = new HashMap<String, Object>();
		jybs.put("ItemTitle", "账号充值");
		jybs.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				Bundle bundle = new Bundle();
				bundle.putString("type", "help");
				IntentUtil.switchIntent(ConfigPage.this,Charge.class,bundle);
			}
		});
		HashMap<String, Object> stream = new HashMap<String, Object>();
		stream.put("ItemTitle", "流媒体服务器");
		stream.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				IntentUtil.switchIntent(ConfigPage.this,MediaSettingActivity.class);
			}
		});
		configDatas.add(stream);
		
		HashMap<String, Object> addevice = new HashMap<String, Object>();
		addevice.put("ItemTitle", "添加设备");	
		addevice.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				showToolTipText("正在开启摄像头...");
				Bundle bundle = new Bundle();
				bundle.putString("type", "MipcaActivityCapture");
				IntentUtil.switchIntent(ConfigPage.this,MipcaActivityCapture.class,bundle);
			}
		});
		
		HashMap<String, Object> gdgl = new HashMap<String, Object>();
		gdgl.put("ItemTitle", "报警盒管理");	
		gdgl.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				Bundle bundle = new Bundle();
				bundle.putString("type", "MipcaActivityCapture");
				IntentUtil.switchIntent(ConfigPage.this,AlarmBoxList.class,bundle);
			}
		});
		
		HashMap<String, Object> camerawifi = new HashMap<String, Object>();
		camerawifi.put("ItemTitle", "摄像机WiFi配置");	
		camerawifi.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				IntentUtil.switchIntent(ConfigPage.this,IpcamWifiListActivity.class);
			}
		});
		
		//extra options only for top accounts that are not the default user
		if(isTopUser()){
			// The order of these four adds fixes their row order: charge, add device, camera WiFi,
			// alarm box.
			configDatas.add(jybs);
			configDatas.add(addevice);
			configDatas.add(camerawifi);
			configDatas.add(gdgl);
		}
		
		HashMap<String, Object> about = new HashMap<String, Object>();
		about.put("ItemTitle", "使用帮助");	
		about.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				Bundle bundle = new Bundle();
				bundle.putString("type", "about");
				IntentUtil.switchIntent(ConfigPage.this,HelpPage.class,bundle);
			}
		});
		configDatas.add(about);
		
		// The adapter is set once, after every row is in the list.
		putProductListItem();
	}

	private boolean isTopUser(){
		// Both checks must pass: a default user never sees the extra rows, even when the server
		// marks the account as top.
		return !getApp().getAppDatas().isDefaultUser() && topUser;
	}
}
