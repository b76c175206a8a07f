/*
 * Binds remote recording rows to a list layout showing a name, a start time and an operator label
 * that works as the row's button. Tapping the label opens PlayRecordActivity when the row already
 * has a local path. Otherwise it downloads the file on a background thread into the app's video
 * folder. The worker saves the local path on success and reports the result to the supplied
 * Handler: what is 200 on success or 400 on failure, and arg1 is the row position, so the owning
 * screen can refresh on its own thread.
 */
package com.zentalix.zb.supereye.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentalix.zb.supereye.adapter.model.CheckFtpPictureAdapterModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperActivity;
import com.zentalix.zb.supereye.v2.subview.PlayRecordActivity;
import com.zentalix.zb.util.FileUtil;
import com.zentalix.zb.util.IntentUtil;

import java.net.HttpURLConnection;
import java.util.List;

public class FtpRecordAdapter extends BaseAdapter {

	private List<CheckFtpPictureAdapterModel> list;

	private LayoutInflater inflater;

	private Handler handler;

	private Activity activity;

	private Context context;

	/**
	 * The handler receives download results, the activity starts PlayRecordActivity, and the
	 * context resolves the download folder.
	 */
	public FtpRecordAdapter(Context context, List<CheckFtpPictureAdapterModel> list, Handler handler, Activity ac) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.handler = handler;
		this.activity = ac;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows are recycled through the Holder stored as the view tag, so every text and the click
	 * listener are rebound on each call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_ftp_record, null);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.operator = (TextView) convertView.findViewById(R.id.operator);
			holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final CheckFtpPictureAdapterModel model = list.get(position);
		holder.fileName.setText(model.getText1());
		holder.operator.setText(model.getText2());
		holder.startTime.setText(model.getStartTime());

		final Holder holder1 = holder;

		holder.operator.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A null or empty local path both mean no local copy exists, so the tap goes on to
				// the download path.
				if (model.getLocalPath() != null && !model.getLocalPath().equals("")) {
					// 打开本地视频
					Bundle bundle = new Bundle();
					bundle.putString("path", model.getLocalPath());
					IntentUtil.switchIntent(activity, PlayRecordActivity.class, bundle);
					return;
				}

				// Downloads need mounted external storage; without it a tooltip is shown and
				// nothing starts.
				if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					SuperActivity.getInstance().showToolTipText("SD卡不可用，下载失败！");
					return;
				}

				// The download flag keeps a second tap from starting another download for the same
				// row. Both branches clear it once the download ends.
				if (!model.isDownload()) {
					holder1.operator.setText("正在下载");
					model.setDownload(true);

					new Thread(new Runnable() {
						public void run() {
							// The saved name is the text after the last slash, so a URL ending in
							// /rec/a.mp4 is saved as a.mp4; with no slash lastIndexOf gives -1 and
							// the whole string is used.
							String urlPath = model.getPath();
							// 原文件名
							int index = urlPath.lastIndexOf("/");
							String fileName = urlPath.substring(index + 1);

							String path = FileUtil.getFilePath(context) + "/video";

							int responseCode = FileUtil.downloadFile(urlPath, path, fileName);

							// Any status other than 200 counts as a failure; the flag is cleared
							// so the user can tap again.
							if (responseCode != HttpURLConnection.HTTP_OK) {
								model.setDownload(false);
								Message msg = handler.obtainMessage();
								msg.arg1 = position;
								msg.what = 400;

								handler.sendMessage(msg);

							} else {
								// Storing the path here makes the next tap on this row open the
								// local copy instead of downloading again.
								list.get(position).setLocalPath(path + "/" + fileName);
								model.setDownload(false);

								Message msg = handler.obtainMessage();
								msg.what = 200;
								msg.arg1 = position;

								handler.sendMessage(msg);
							}
						}
					}).start();
				} else {
					SuperActivity.getInstance().showToolTipText("正在下载...");
				}
			}
		});

		return convertView;
	}

	public class Holder {

		private TextView fileName;

		private TextView operator;

		private TextView startTime;
	}

}
