/*
 * Configures a camera through its own access point by writing raw HTTP requests over MySocket. It
 * first fetches the Wi-Fi networks the camera sees, then sends the chosen SSID and password, then
 * sends a reboot request. Each step runs on a worker thread that sets the socket's request
 * builder, calls sendHttpPara and stores the reply in result. The thread then posts a code to
 * handler, which advances the chain on the main thread. After the reboot the phone leaves the
 * camera's network, links to an available one and flags the device list so IpcamWifiListActivity
 * reloads it on restart.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.zb.defaulted.vo.MyWifiManager;
import com.zentalix.zb.definedwidget.MyTextView;
import com.zentalix.zb.http.services.MySocket;
import com.zentalix.zb.supereye.v2.ButtomTabs;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class IpcamWifiSettingActivity extends SuperTopTitleActivity{
	private ListView listView;
	private MySocket mySocket;
	/**
	 * Last raw reply from the camera; it is shared by the worker threads and handler, and each
	 * step overwrites it.
	 */
	private String result;
	private MyTextView tips;
	/**
	 * Rows with one key, text, holding an SSID reported by the camera.
	 */
	private List<Map<String, Object>> ssidlist=new ArrayList<Map<String,Object>>();
	private SimpleAdapter adapter;
	
	/**
	 * Codes posted to handler; each one moves the setup chain to its next stage.
	 */
	private final int LINK_IPCAM_SUCCESS=201;
	private final int IPCAM_LINK_WIFI_FAIL=202;
	private final int IPCAM_LINK_WIFI_SUCCESS=203;
	private final int RESTART_IPCAM_SUCCESS=204;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipcam_wifi_setting);
		initTop("返回", "选择wifi", "");
		listView=(ListView) this.findViewById(R.id.listView);
		tips=(MyTextView) this.findViewById(R.id.tips);
		
		progressDialog.setMessage("正在获取wifi列表，请稍后...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The camera's address comes from the SETTING_Infos preference, with a built-in
				// default; the port is 80.
				mySocket=new MySocket(getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("IPCAM_AP_ADDRESS", "192.168.50.1"),80);
				// setSendPara must come before sendHttpPara, because the builder set there decides
				// which request goes out.
				getIpcamWifiList();
				result=mySocket.sendHttpPara();
				Message message=handler.obtainMessage();
				// Posted whatever the reply; initWifiList returns early on a null result and does
				// nothing if no bracket is found.
				message.what=LINK_IPCAM_SUCCESS;
				handler.sendMessage(message);
			}
		}).start();
		initListener();
	}
	
	public void initListener(){
		tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ButtomTabs.switchTabsId=1;
				IntentUtil.switchIntentReorderFromFront(IpcamWifiSettingActivity.this, ButtomTabs.class);
			}
		});
	}
	
	@Override
	public void centerClikListener() {}

	@Override
	public void rightClikListener() {}
	
	
	public void getIpcamWifiList(){
		 mySocket.setSendPara(new MySocket.SocketPara() {
			@Override
			public String setPara(Socket isocket) {
				// Built per connection, so the Host header carries the socket's own local address
				// and port.
				return "GET /cgi/wlan?action=list HTTP/1.1\nx-requested-with: XMLHttpRequest\nAccept-Language: zh-cn\nAccept: application/json, text/javascript, */*; q=0.01\nAccept-Encoding: gzip, deflate\nUser-Agent: Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)\nHost: ["+isocket.getLocalAddress()+":"+isocket.getLocalPort()+"]\nConnection: Keep-Alive\r\n\r\n";
			}
		});
	}
	
	/**
	 * Only the positive button starts the link request, and it runs off the main thread; cancel
	 * just closes the dialog.
	 */
	public void popPasswordWindow(final String ssid){
		final EditText text=new EditText(this);
		text.setTextColor(Color.BLACK); //设置输入框中的字体颜色
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
			//点击确定按钮后的监听
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String wifiPassword=text.getText().toString();
						ipcamLinkToWifi(ssid,wifiPassword);
						result=mySocket.sendHttpPara();
						Message message=handler.obtainMessage();
						// Only an HTTP 200 reply means the camera took the network; else the chain stops.
						boolean ok=result!=null&&result.matches("(?s)HTTP/\\S+ 200\\b.*");
						LogUtil.info("link wifi "+(ok?"success":"failed"));
						message.what=ok?IPCAM_LINK_WIFI_SUCCESS:IPCAM_LINK_WIFI_FAIL;
						handler.sendMessage(message);
					}
				}).start();
				
			}
		};
		
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("请输入密码")
				.setView(text)		//在弹出的对话框里面设置输入框
				.setPositiveButton("确定",listener)
				.setNegativeButton("取消",null)
				.show();
	}
	
	public void ipcamLinkToWifi(final String ssid,final String passwrod){
		 mySocket.setSendPara(new MySocket.SocketPara() {
			@Override
			public String setPara(Socket isocket) {
				// Both user values are form-encoded so that characters such as & or = cannot split
				// fields; for example, the password a&b is sent as a%26b.
				String body="WLAN_Enabled=on&WLAN_SSID="+formEncode(ssid)+"&WLAN_Channel=1&WLAN_NetworkType=0&WLAN_AuthMode=3&WLAN_EncrypType=2&WLAN_DefaultKeyID=1&WLAN_Key1=&WLAN_Key2=&WLAN_Key3=&WLAN_Key4=&WLAN_Key1Type=0&WLAN_Key2Type=0&WLAN_Key3Type=0&WLAN_Key4Type=0&WLAN_WPAPSKKey="+formEncode(passwrod);
				// Content-Length counts body bytes; after encoding the body is ASCII, so the byte
				// count equals the character count.
				return "POST /cgi-bin/setparam.cgi HTTP/1.1\nx-requested-with: XMLHttpRequest\nAccept-Language: zh-CN\nReferer: http://192.168.50.1/\nAccept: application/json, text/javascript, */*; q=0.01\nContent-Type: application/x-www-form-urlencoded\nAccept-Encoding: gzip, deflate\nUser-Agent: Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; Trident/6.0; EIE10;ENUSWOL)\nHost: 192.168.50.1\nContent-Length: "+body.getBytes().length+"\nConnection: Keep-Alive\nCache-Control: no-cache\n\n"+body+"\r\n\r\n";
			}
		});
	}
	
	/**
	 * UTF-8 is a standard charset on every Java platform, so the catch is not expected to run.
	 */
	private static String formEncode(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Sends an ONVIF device-service SystemReboot request as a SOAP envelope.
	 */
	public void restartIpcam(){
		 mySocket.setSendPara(new MySocket.SocketPara() {
			@Override
			public String setPara(Socket isocket) {
				return "POST /onvif/services HTTP/1.1\nmethod: POST\nAccept-Language: zh-CN\nReferer: http://192.168.50.1/\nAccept: text/plain, */*; q=0.01\nContent-Type: application/soap+xml; charset=\"utf-8\"\nx-requested-with: XMLHttpRequest\nAccept-Encoding: gzip, deflate\nUser-Agent: Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; Trident/6.0; EIE10;ENUSWOL)\nHost: 192.168.50.1\nContent-Length: 260\nConnection: Keep-Alive\nCache-Control: no-cache\nAuthorization: Basic cm9vdDpyb290\n\n"+"<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Header></soap:Header><soap:Body><tds:SystemReboot></tds:SystemReboot></soap:Body></soap:Envelope>"+"\r\n\r\n";
			}
		});
	}
	
	public void initWifiList(){
		// With no reply the list stays empty and no row click is wired.
		if(result==null)return;
		if(result.contains("[")){
			// Takes everything from the first [ to the last ], dropping the HTTP headers around
			// the JSON array; for example, headers followed by [{"ssid":"A"},{"ssid":"B"}] yield
			// two rows.
			String jsonString=result.substring(result.indexOf("["), result.lastIndexOf("]")+1);
			LogUtil.info("jsonString:"+jsonString);
			try {
				JSONArray jsonArray=new JSONArray(jsonString);
				for(int i=0;i<jsonArray.length();i++){
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("text", jsonArray.getJSONObject(i).getString("ssid"));
					ssidlist.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter=new SimpleAdapter(this, ssidlist, R.layout.adapter_wifi_setting, 
					new String[]{"text"}, new int[]{R.id.item_textview});
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Map<String, Object> map=ssidlist.get(i);
					popPasswordWindow(map.get("text").toString());
				}
			});
		}
	}
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LINK_IPCAM_SUCCESS:
					progressDialog.dismiss();
					initWifiList();
					break;
				case IPCAM_LINK_WIFI_FAIL:
					showToolTipText("wifi设置失败，请重试");
					break;
				case IPCAM_LINK_WIFI_SUCCESS:
					showToolTipText("wifi设置成功，设备正在重新启动...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							restartIpcam();
							// The reply is stored, but the restart code is posted whatever the
							// camera answered.
							result=mySocket.sendHttpPara();
							Message message=handler.obtainMessage();
							message.what=RESTART_IPCAM_SUCCESS;
							handler.sendMessage(message);
						}
					}).start();
					break;
				case RESTART_IPCAM_SUCCESS:
					MyWifiManager manager=new MyWifiManager(getApplicationContext());
					// Drops the network the phone is on, the camera's access point, before linking
					// to another.
					manager.disConnectionWifi(manager.getmWifiInfo().getNetworkId());
					//断开设备wifi后，重新连接手机绑定的wifi
					manager.linkAvailableWifi();
					ssidlist.clear();
					// adapter is set here, because this stage can only follow a row click wired in
					// initWifiList.
					adapter.notifyDataSetChanged();
					tips.setVisibility(View.VISIBLE);
					String tipString="请稍等2分钟，设备正在重启，若设备重启失败，请重新配置。若设备重启完成并未成功连接wifi（蓝色指示灯并未长亮），请确保密码输入正确，若密码错误，请先将设备恢复出厂再重新配置wifi,点击返回设备列表";
					tips.setPartTextColor(tipString, "点击返回设备列表", 0);
					// Makes IpcamWifiListActivity reload the device table from the server on its
					// next restart.
					getApp().getAppDatas().setNeedFresh(true);
					break;
			}
		}
	};
	
}
