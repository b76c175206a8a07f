/*
 * Shows a settings list of five fixed rows and maps each row position to an action: profile,
 * password change (blocked for test users), video transport mode, event settings (blocked for the
 * default user) and identifier switching. The transport mode is stored as the RTP_OVER_TCP
 * preference in settings. The video row's second line is derived from that preference at startup
 * and rebuilt after the mode dialog's OK. The title's right button logs out by playing a sound,
 * opening the login page and finishing this activity.
 */
package com.zentalix.zb.supereye.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.cfg.TestUser;
import com.zentalix.zb.supereye.v2.subview.ChangeAppId;
import com.zentalix.zb.supereye.v2.subview.SafeEventSettingActivity;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class Setting extends SuperTopTitleActivity {
	/**
	 * Backs the adapter. initListData rebuilds this same instance in place and notifies the
	 * adapter, so the adapter must keep wrapping this object.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Becomes true only when the first locally stored UserInfoResp has istopaccount equal to "1".
	 */
	private boolean topUser = false;// 是否为白金用户
	private MediaPlayer muise = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		String linkTypeName;
		// Defaults to true, so a missing preference is shown as TCP mode.
		if (settings.getBoolean("RTP_OVER_TCP", true)) {
			linkTypeName = "TCP模式";
		} else {
			linkTypeName = "UDP模式";
		}
		// Must come after initView, because it calls notifyDataSetChanged on the adapter created
		// there.
		initListData(linkTypeName);
		initListener();
	}

	public void initView() {
		setContentView(R.layout.setting);
		initTop("", "设置", "注销");
		listView = (ListView) findViewById(R.id.setting);
		// The keys text1, text2 and image are bound in that order to the two text views and the
		// button view of the row layout.
		adapter = new SimpleAdapter(this, list,
				R.layout.simple_adapter_2text1image, new String[] { "text1",
						"text2", "image" }, new int[] { R.id.adapter_text1,
						R.id.adapter_text12, R.id.adapter_btn });
		listView.setAdapter(adapter);
		
		//判断是否为白金用户
		List list = DataSupport.findAll(UserInfoResp.class);
		if(list.size()>0){
			UserInfoResp userInfoResp = (UserInfoResp)list.get(0);
			if(userInfoResp.getIstopaccount().equals("1")){
				topUser = true;
			}
		}
	}

	public void initListData(String videoLinkType) {
		// Clearing first lets repeated calls after the mode dialog rebuild the five rows without
		// appending duplicates. The row order here must match the case numbers in initListener.
		list.clear();
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("text1", "个人资料");
		map0.put("text2", "");
		map0.put("image", R.drawable.btn_info);
		list.add(map0);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text1", "修改密码");
		map1.put("text2", "");
		map1.put("image", R.drawable.btn_info);
		list.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("text1", "视频模式");
		map2.put("text2", videoLinkType);
		map2.put("image", R.drawable.btn_info);
		list.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("text1", "事件设置");
		map3.put("text2", "");
		map3.put("image", R.drawable.btn_info);
		list.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("text1", "标识切换");
		map4.put("text2", "");
		map4.put("image", R.drawable.btn_info);
		list.add(map4);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a new two-entry list, TCP then UDP, keyed by text and image; it is independent of the
	 * list field.
	 */
	public List<Map<String, Object>> initVideoLinkType() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("text", "TCP模式");
		map0.put("image", R.drawable.btn_info);
		list.add(map0);
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", "UDP模式");
		map1.put("image", R.drawable.btn_info);
		list.add(map1);
		return list;
	}

	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row position, so case 0 to case 4 follow the order of rows
				// in initListData.
				switch (arg2) {
				case 0:
					IntentUtil.switchIntent(Setting.this, AccountUser.class);
					break;
				case 1:
					String username = getApp().getAppDatas().getUsername();
					// The check uses the username held in AppDatas; break skips the navigation to
					// EditPwd.
					if(TestUser.getInstance().isTestUser(username)){
						showToolTipText("体验用户无法修改密码！");
						break;
					}
					IntentUtil.switchIntent(Setting.this, EditPwd.class);
					break;
				case 2:
					View view = getLayoutInflater().inflate(R.layout.dailog_stream_over_switch, null);
					final RadioButton tcp = (RadioButton)view.findViewById(R.id.radioTcp);
					final RadioButton upd = (RadioButton)view.findViewById(R.id.radioUdp);
					// The dialog preselects its radio button from the same preference and default
					// used in onCreate.
					boolean overTcp = settings.getBoolean("RTP_OVER_TCP", true);
					if(overTcp){
						tcp.setChecked(true);
						upd.setChecked(false);
					}else{
						tcp.setChecked(false);
						upd.setChecked(true);
					}
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Only the OK button writes the preference. commit writes
							// synchronously, and the list is rebuilt so that row 2 shows the new
							// mode. Cancel passes a null listener and just closes the dialog.
							if (tcp.isChecked()) {
								settings.edit().putBoolean("RTP_OVER_TCP", true).commit();
								initListData("TCP模式");
							} else {
								settings.edit().putBoolean("RTP_OVER_TCP", false).commit();
								initListData("UDP模式");
							}
						}
					};
					new AlertDialog.Builder(Setting.this)
					.setTitle("切换承载模式")
					.setView(view)
					.setPositiveButton("确定", listener)
					.setNegativeButton("取消", null)
					.show();
					break;
				case 3:
					// Event settings are gated by AppDatas.isDefaultUser rather than by the
					// TestUser check used for the password row.
					if(getApp().getAppDatas().isDefaultUser()){
						showToolTipText("体验账号无法设置！");
					}else{
						IntentUtil.switchIntent(Setting.this, SafeEventSettingActivity.class);
					}
					break;
				case 4:
					IntentUtil.switchIntent(Setting.this, ChangeAppId.class);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 注销
	 */
	@Override
	public void rightClikListener() {
		Intent intent = new Intent();
		intent.setClass(Setting.this, GdUnicomLoginPage.class);
		// The player is released by its completion listener once the sound ends, not when this
		// activity is destroyed.
		muise = MediaPlayer.create(this, R.raw.logout);
		muise.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		muise.start();
		// finish runs right after startActivity, so pressing back on the login page does not
		// return to these settings.
		startActivity(intent);
		finish();
	}

	@Override
	public void centerClikListener() {
	}
}
