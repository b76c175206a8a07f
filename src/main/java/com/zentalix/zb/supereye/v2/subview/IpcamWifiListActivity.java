/*
 * Lists nearby Wi-Fi networks whose SSID contains IPCAM and connects the phone to the one the user
 * taps. Each row is labelled with the name of a stored device whose MAC ends in the same six
 * characters as the SSID. initListDatas rebuilds the shared list from MyWifiManager's scan and the
 * local device table. It runs on create, on the refresh button and on every restart, where it may
 * first wait for the device table to be reloaded from the server. A tap starts a background poll
 * whose result reaches the main thread through handler messages, which either open
 * IpcamWifiSettingActivity or report failure.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.SaxXmlRequest;
import com.zentalix.zb.defaulted.vo.MyWifiManager;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.definedwidget.MyTextView;
import com.zentalix.zb.http.services.CallBack;
import com.zentalix.zb.http.vo.DevicelistReq;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.supereye.service.DeviceListService;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.StringUtil;
import com.zentalix.zb.util.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class IpcamWifiListActivity extends SuperTopTitleActivity{
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Rows backing the adapter, with keys name, text (the SSID) and type (1 when a stored device
	 * matched, else 0). The click listener indexes it by list position, so it must hold the same
	 * rows the adapter shows.
	 */
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	private MyTextView texTips;
	private TextView texTipsTitle;
	private MyWifiManager manager;//wifi管理器
	private String tips;
	/**
	 * Codes the polling thread posts to handler; the two values must differ.
	 */
	private final int CONNECT_WIFI_SUCCESS=201;
	private final int CONNECT_WIFI_FAIL=202;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipcam_wifi_list);
		initTop("返回", "设备wifi列表", "刷新");
		listView=(ListView) this.findViewById(R.id.ipcam_wifi_listview);
		texTips=(MyTextView) findViewById(R.id.tips);
		texTipsTitle=(TextView) findViewById(R.id.tips_title);
		// init must run before initListDatas, which reads manager.
		init();
		initListDatas();
		initListener();
	}
	
	@Override
	public void centerClikListener() {}
	
	@Override
	public void rightClikListener(){
		showToolTipText("正在刷新界面...");
		initListDatas();
	}
	
	public void init(){
		manager=new MyWifiManager(getApplicationContext());
	}
	
	public void initListDatas(){
		// Cleared in place because the adapter currently shown holds this same list object.
		list.clear();
		
		if(!manager.isWifiEnabled()){
			// No new adapter is set in this branch: the shown one must learn that its list was cleared.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			texTips.setVisibility(View.VISIBLE);
			String tips="请首先打开wifi，点击配置wifi";
			texTips.setPartTextColor(tips, "点击配置wifi", 0);
			texTips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			});
		}else{
			Iterator<String> iterator=manager.getAllWifi().iterator();
			while(iterator.hasNext()){
				String ssid=iterator.next();
				if(ssid.contains("IPCAM")){
					Map<String, Object> map=new HashMap<String, Object>();
					// The SSID's last six characters are compared with stored MAC tails; for
					// example, an SSID ending in A1B2C3 pairs with a stored MAC ending in A1B2C3.
					String lastSixMac=ssid.substring(ssid.length()-6, ssid.length());
					String deviceName=deviceName(lastSixMac);
					if(deviceName!=null){
						map.put("name", deviceName);
						map.put("text", ssid);
						map.put("type",1);
					}else{
						map.put("name", "");
						map.put("text", ssid);
						map.put("type",0);
					}
					list.add(map);
				}
			}
			// A new adapter is built on each rebuild but shares the same list; row views show name
			// and SSID.
			adapter=new SimpleAdapter(getApplicationContext(), list, R.layout.adapter_ipcam_wifi_list, 
					new String[]{"name","text"}, new int[]{R.id.item_textview2,R.id.textView5});
			listView.setAdapter(adapter);
			// No matching networks: show the checklist tips instead of an empty list.
			if(list.size()<=0){
				texTips.setVisibility(View.VISIBLE);
				texTipsTitle.setVisibility(View.VISIBLE);
				// The checklist text is built into the tips field only once and reused on later
				// empty scans.
				if(StringUtil.isEmpty(tips)){
					tips="请检查以下情况：\n（1）摄像机已通电\n"
							+ "（2）摄像机呈可配置状态（超眼炫酷系列：蓝色指示灯左右闪烁）\n"
							+ "（3）摄像机与手机的距离不超过5M，且没有干扰物阻挡\n"
							+ "（4）若以上均正常，请尝试到手机WIFI设置中手动链接WIFI名称为‘IPCAM_XXXX’形式的WIFI，输入密码8888888"
							+ "8，保存并返回客户端\n（5）若以上均检查完毕，请联系客服咨询";
				}
				texTips.setText(tips);
				// The Wi-Fi-off branch's listener would still open the settings from the checklist.
				texTips.setOnClickListener(null);
			}else{
				texTips.setVisibility(View.GONE);
				texTipsTitle.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Returns the name of the first stored device whose MAC ends in lastSixMac, or null if none
	 * matches. Each call reads the signed-in account's rows of the local device table.
	 */
	public String deviceName(String lastSixMac){
		List<DevicelistResp> deviceList=DataSupport.where("account = ?", getApp().getAppDatas().getUsername()).find(DevicelistResp.class);
		LogUtil.info("deviceList:"+deviceList.size());
		Iterator<DevicelistResp> iterator=deviceList.iterator();
		while(iterator.hasNext()){
			DevicelistResp resp=iterator.next();
			String deviceMac=resp.getIpcammac();
			// A MAC shorter than six characters cannot supply a tail, so that row is skipped.
			if(deviceMac.length()<6){
				continue;
			}
			String macTail=deviceMac.substring(deviceMac.length()-6, deviceMac.length());
			LogUtil.info("resp.getName:"+resp.getName()+",resp.getIpcammac():"
					+resp.getIpcammac()+",macTail:"+macTail+",lastSixMac:"+lastSixMac);
			// If several rows share the same tail, the first one returned by the query wins.
			if(macTail.equals(lastSixMac)){
				return resp.getName();
			}
		}
		return null;
	}
	
	
	public void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index list directly, since the adapter was built from it in the same
				// order.
				final String ssid=list.get(position).get("text").toString();
				int type=(Integer) list.get(position).get("type");
				boolean result=manager.connectWifi(ssid,"88888888");
				// The wait only starts when connectWifi returns true; on false the tap has no
				// visible effect.
				if(result){
					progressDialog.setMessage("正在连接设备wifi...");
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Checks once a second for at most 20 seconds; the first check that
							// finds Wi-Fi connected posts success and ends the thread early.
							for(int i=0;i<20;i++){
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(WifiUtil.isWifiConnected(getApplicationContext())){
									Message message=handler.obtainMessage();
									message.what=CONNECT_WIFI_SUCCESS;
									handler.sendMessage(message);
									return;
								}
							}
							// Still not connected: the handler closes the dialog and tells the user.
							handler.sendEmptyMessage(CONNECT_WIFI_FAIL);
						}
					}).start();
				}
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		showToolTipText("正在刷新界面...");
		// IpcamWifiSettingActivity sets this flag after a camera reboot. The table is then
		// replaced from the server before the list is rebuilt, and the flag is cleared only inside
		// the callback, so a failed request leaves it set for the next restart.
		if(getApp().getAppDatas().isNeedFresh()){
			DeviceListService deviceListService=new DeviceListService(getApp().getRequestQueue());
			final DevicelistReq vo=new DevicelistReq();
			vo.setOpcode(RockApplication.getInstance().getAppDatas().getUsername());
			deviceListService.setCallBackListener(new CallBack() {
				@Override
				public void onCallBack(SaxXmlRequest.SaxResponse response) {
					// deleteAll has no condition, so rows for every account are removed before the
					// server's list is saved.
					DataSupport.deleteAll(DevicelistResp.class);
					DataSupport.saveAll(response.getList());
					initListDatas();
					getApp().getAppDatas().setNeedFresh(false);
				}
			});
			deviceListService.execute(vo);
		}else{
			initListDatas();
		}
	}
	
	/**
	 * Created on the main thread, so dialog and navigation work in handleMessage runs on the UI
	 * thread, not on the polling thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONNECT_WIFI_SUCCESS:
				progressDialog.dismiss();
				IntentUtil.switchIntent(IpcamWifiListActivity.this,IpcamWifiSettingActivity.class);
				break;
			case CONNECT_WIFI_FAIL:
				progressDialog.dismiss();
				showToolTipText("连接设备wifi失败，请重试");
				break;

			default:
				break;
			}
		}
	};
	
}
