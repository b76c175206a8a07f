/*
 * Lets the user pick the streaming media server from the server records stored through LitePal, or
 * pick a default row, and writes the choice into the app data. Each list row is a map holding the
 * description under "text", a check mark drawable or null under "image", and the record itself
 * under "resp". Picking a row or the default clears every mark and marks the new choice. A row
 * stores its IP and port, while the default stores an empty IP and port 0.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.zb.http.vo.MediaServerlistResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/***
 * 流媒体服务器设置
 * 
 */
public class MediaSettingActivity extends SuperTopTitleActivity {

	private ListView listMedia;
	private SimpleAdapter adapter;
	private LinearLayout linDefault;
	private ImageView imaDeafult;
	/**
	 * Row maps shown by the SimpleAdapter; only "text" and "image" are bound to views, and "resp"
	 * carries the record for clicks.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_setting);
		initTop("返回", "流媒体服务器", "");
		listMedia = (ListView) findViewById(R.id.list_media);
		linDefault = (LinearLayout) findViewById(R.id.lin_default);
		imaDeafult = (ImageView) findViewById(R.id.img_default);
		initListView();
		initListener();

	}

	public void initListView() {
		List<MediaServerlistResp> mediaServerlistResps = DataSupport
				.findAll(MediaServerlistResp.class);
		String curMediaIp = getApp().getAppDatas().getMediaIP();
		Iterator<MediaServerlistResp> iterator = mediaServerlistResps
				.iterator();
		while (iterator.hasNext()) {
			MediaServerlistResp resp = iterator.next();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", resp.getDescribe());
			// Every record whose IP equals the stored media IP is marked and the default row's
			// mark is cleared; with no match the default image keeps whatever the layout gives it.
			if (curMediaIp.equals(resp.getIpaddress())) {
				map.put("image", R.drawable.umeng_socialize_checked);
				imaDeafult.setImageDrawable(null);
			} else {
				map.put("image", null);
			}
			map.put("resp", resp);
			list.add(map);
		}
		adapter = new SimpleAdapter(MediaSettingActivity.this, list,
				R.layout.simple_adapter_ti, new String[] { "text", "image" },
				new int[] { R.id.text, R.id.image });
		listMedia.setAdapter(adapter);
	}

	public void initListener() {
		listMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears all marks first so that only the tapped row ends up checked.
				initListCheckStatus();
				imaDeafult.setImageDrawable(null);
				list.get(position).put("image",
						R.drawable.umeng_socialize_checked);
				MediaServerlistResp resp = (MediaServerlistResp) list.get(
						position).get("resp");
				// Stores the tapped record's IP and port in the app data.
				getApp().getAppDatas().serMediaIP(resp.getIpaddress());
				getApp().getAppDatas().serMediaPort(resp.getPort());
				adapter.notifyDataSetChanged();
			}
		});

		linDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 恢复默认
				initListCheckStatus();
				adapter.notifyDataSetChanged();
				// An empty IP and port 0 are what this screen stores for the default server.
				getApp().getAppDatas().serMediaIP("");
				getApp().getAppDatas().serMediaPort(0);
				imaDeafult.setImageResource(R.drawable.umeng_socialize_checked);
			}
		});
	}

	public void initListCheckStatus() {
		// Puts null under "image" in every row map; callers redraw afterwards.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("image", null);
		}
	}

	@Override
	public void rightClikListener() {
		finish();
	}

	@Override
	public void centerClikListener() {

	}
}
