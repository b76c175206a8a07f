/*
 * Lists rechargeable products and opens a web page for the one the user taps. onCreate binds a
 * SimpleAdapter to listdatas and queues a product-list request. The reply handler fills three
 * parallel arrays, adds one row per product, and only then installs the click listener. A tap
 * builds a query URL from that row's entries and starts ShowWeb with it.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.WzfProductlistReq;
import com.zentalix.zb.http.vo.WzfProductlistResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.ShowWeb;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Charge extends SuperTopTitleActivity {

	private ListView list_charge;
	/**
	 * Backing rows for the adapter, in the same order as the three arrays below, so a list
	 * position indexes all four.
	 */
	private List<Map<String, Object>> listdatas = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	/**
	 * Filled together with type and submitwzfurl from the same reply, and each has one entry per
	 * product.
	 */
	private String[] productID;
	private String[] type;
	private String[] submitwzfurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		recharge();
	}

	public void initView() {
		setContentView(R.layout.charge);
		initTop("返回", "充值缴费", "");
		list_charge = (ListView) findViewById(R.id.list_charge);
		// Only the "textItem" and "imageItem2" keys of each row map are bound to views.
		adapter = new SimpleAdapter(this, listdatas,
				R.layout.simple_adapter_item, new String[] { "textItem",
						"imageItem2" }, new int[] { R.id.adapter_text,
						R.id.adapter_btn });
		list_charge.setAdapter(adapter);
	}

	public void initListener() {
		// Installed only after the products arrive, so the list cannot be tapped before the arrays
		// exist.
		list_charge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For a tap at position 1 the URL uses submitwzfurl[1], productID[1] and type[1].
				// The code parameter is "I" followed by the current timestamp and eight random
				// digits.
				String path = submitwzfurl[position]
						+ "?account="
						+ getApp().getAppDatas()
								.getUsername()
						+ "&productid="
						+ productID[position]
						+ "&type="
						+ type[position]
						+ "&from=MOBILE&code=I"
						+ DateUtil.getYYYYMMDDHHMMSS()
						+ DateUtil.getEightRandomNumber()
						+ "&client=ANDROID";
				Log.i("data", "url:" + path);
				Intent intentProduct = new Intent(Charge.this, ShowWeb.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", path);
				intentProduct.putExtras(bundle);
				startActivity(intentProduct);
			}
		});
	}

	// 充值请求信息
	public void recharge() {

		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog closes on every reply, but a status other than 200 leaves the list
				// unchanged and shows nothing.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (getHttpRespStatus() == 200) {
					List datas = getDatas();
					// The arrays are sized to the reply, so an empty reply leaves zero-length
					// arrays and no click listener.
					productID = new String[datas.size()];
					type = new String[datas.size()];
					submitwzfurl = new String[datas.size()];
					if (datas.size() > 0) {
						for (int i = 0; i < datas.size(); i++) {
							WzfProductlistResp resp = (WzfProductlistResp) datas
									.get(i);
							productID[i] = resp.getProductid();
							type[i] = resp.getType();
							submitwzfurl[i] = resp.getSubmitwzfurl();
							Log.i("data", "resp.getSubmitwzfurl():"+resp.getSubmitwzfurl());
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("imageItem1", R.drawable.charge);
							map.put("textItem", resp.getName());
							map.put("imageItem2", R.drawable.btn_info);
							listdatas.add(map);
						}
						adapter.notifyDataSetChanged();
						initListener();
					}
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.wzfproductlist.getValue());
		WzfProductlistReq vo = new WzfProductlistReq();
		vo.setToken(getApp().getAppDatas().getToken());
		// Unlike the other screens, the request goes to the mobile URL stored in app data, not to
		// the default app URL resource.
		vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	@Override
	public void rightClikListener() {
	}

	@Override
	public void centerClikListener() {
	}

}
