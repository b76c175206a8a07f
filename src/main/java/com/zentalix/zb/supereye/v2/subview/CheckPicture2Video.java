/*
 * Offers four rows that open the local picture, local recording, FTP picture and FTP recording
 * screens. The activity itself is the click listener, and onClick routes each row id through
 * IntentUtil.switchIntent.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.IntentUtil;

public class CheckPicture2Video extends SuperTopTitleActivity {

	private RelativeLayout localPicture, ftpPicture, localVideo, ftpVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	public void initView() {
		setContentView(R.layout.check_local_picture_video);
		initTop("返回", "图片/录像", "");
		localPicture = (RelativeLayout) findViewById(R.id.local_alert_pictrue);
		ftpPicture = (RelativeLayout) findViewById(R.id.ftp_piciture);
		localVideo = (RelativeLayout) findViewById(R.id.local_video);
		ftpVideo = (RelativeLayout) findViewById(R.id.ftp_video);
		
		localPicture.setOnClickListener(this);
		ftpPicture.setOnClickListener(this);
		localVideo.setOnClickListener(this);
		ftpVideo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The superclass handler runs first for every click, and ids not listed below get only
		// that handling.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.local_alert_pictrue:
			//本地图片
			IntentUtil.switchIntent(this, LocalPictureActivity.class);
			break;
		case R.id.local_video:
			//本地录像
			IntentUtil.switchIntent(this, LocalRecordActivity.class);
			break;
		case R.id.ftp_piciture:
			//ftp图片
			IntentUtil.switchIntent(this, FtpPictureActivity.class);
			break;
		case R.id.ftp_video:
			//ftp录像
			IntentUtil.switchIntent(this, FtpRecordActivity.class);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void rightClikListener() {
	}

	@Override
	public void centerClikListener() {
	}
	

}
