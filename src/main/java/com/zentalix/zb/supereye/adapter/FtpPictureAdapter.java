/*
 * Lists pictures, each row with a file name, an action text and a start time. Tapping the action
 * text opens a dialog showing the row's local file, with next and previous buttons stepping
 * through the list; when the row has no local path it instead downloads the file on a new thread
 * into the app's picture folder. The download thread records the local path on the row and reports
 * to the supplied Handler with what 200 on success or 400 on failure and the row position in arg1,
 * leaving the screen update to the Handler's owner. The dialog's buttons share currentPosition and
 * imageView with setNextImage.
 */
package com.zentalix.zb.supereye.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalix.zb.supereye.adapter.model.CheckFtpPictureAdapterModel;
import com.zentalix.zb.supereye.listener.ScalingListener;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperActivity;
import com.zentalix.zb.util.FileUtil;
import com.zentalix.zb.util.LogUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

public class FtpPictureAdapter extends BaseAdapter {
	

	private LayoutInflater inflater;
	private List<CheckFtpPictureAdapterModel> list;
	private Context context;
	private Handler handler;	
	private Activity activity;
	/**
	 * Counts downloaded pictures.
	 */
	public int ftpPicSize;
	/**
	 * The image view of the most recently opened dialog; setNextImage draws into it, so it stays
	 * null until a dialog has been opened.
	 */
	private ImageView imageView;
	private byte[] b;
	private String path;
	/**
	 * Index of the picture in the open dialog, set to the tapped row and moved by the next and
	 * previous buttons.
	 */
	private int currentPosition = 0;
	private String currentFileName = "";
	private final int FTP_PICTURE_MSG = 201;
	public FtpPictureAdapter(Context context,List<CheckFtpPictureAdapterModel> list,Handler handler,Activity activity){
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.handler = handler;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row keeps its Holder as the tag, so views are looked up only on first
		// inflation.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_ftp_picture, null);
			holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
			holder.down = (TextView) convertView.findViewById(R.id.operator);
			holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		final CheckFtpPictureAdapterModel model = list.get(position);
		holder.file_name.setText(model.getText1());
		holder.down.setText(model.getText2());
		holder.startTime.setText(model.getStartTime());
		final Holder holder1 = holder;
		
		
		holder.down.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {
				
				// A non-empty local path means the file is already on disk, so the tap shows it
				// instead of downloading again.
				if(model.getLocalPath() != null && !model.getLocalPath().equals("")){
					final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
					final CheckFtpPictureAdapterModel model = list.get(position);
					currentPosition = position;
					alertDialog.show();	
			        Window window = alertDialog.getWindow();
			        window.setContentView(R.layout.show_big_picture);
			        imageView = (ImageView) window.findViewById(R.id.big_picture);
			        Button next = (Button) window.findViewById(R.id.btn_next);
			        Button last = (Button) window.findViewById(R.id.btn_last);
			        
			        next.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View arg0) {
							// Next stops at the last index with a tooltip; with 5 rows, index 3
							// steps to 4 and shows it, while index 4 stays put.
							if(currentPosition == list.size()-1){
								SuperActivity.getInstance().showToolTipText("已经是最后一张图了！");
							}else{
								currentPosition ++;
								if(currentPosition<list.size()){															
									setNextImage(currentPosition);
								}								
							}							
						}
					});
			        last.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							// Previous stops at index 0 with a tooltip; otherwise the index drops
							// by one before the picture is loaded.
							if(currentPosition == 0){
								SuperActivity.getInstance().showToolTipText("这是第一张图，无法再显示上一张！");
							}else{
								currentPosition--;
								if(currentPosition<list.size() && currentPosition>=0){
									setNextImage(currentPosition);
								}else{
									SuperActivity.getInstance().showToolTipText("这是最新一张图！");
								}								
							}							
						}
					});			        
			        // decodeFile returns null for a missing or undecodable file, and
			        // setImageBitmap(null) then shows no picture.
			        Bitmap bitmap = BitmapFactory.decodeFile(model.getLocalPath());
			        imageView.setImageBitmap(bitmap);
			        Matrix matrix = new Matrix();
			        // Centres the bitmap: a screen width of 720 and a bitmap width of 400 give
			        // initX 160. A bitmap wider than the screen gives a negative offset. A file
			        // that is gone or does not decode leaves the matrix as it is.
			        if(bitmap != null){
				        int initX = (activity.getWindowManager().getDefaultDisplay().getWidth() - bitmap.getWidth()) / 2;
				        int initY = (activity.getWindowManager().getDefaultDisplay().getHeight() - bitmap.getHeight()) / 2;
				        matrix.setTranslate(initX, initY);
			        }
			        imageView.setImageMatrix(matrix);
			        // The listener receives the same matrix that holds the centring offset.
			        imageView.setOnTouchListener(new ScalingListener(matrix, alertDialog));
				}else{
					// Downloads need mounted external storage; otherwise only a tooltip appears
					// and the row's download flag is left untouched.
					if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
						SuperActivity.getInstance().showToolTipText("SD卡不可用，下载失败！");
					}else{
						// The flag is set on the main thread before the thread starts, so a second
						// tap during a download shows a tooltip instead of starting a second
						// download of the same file.
						if(!model.isDownload()){
							holder1.down.setText("正在下载");
							model.setDownload(true);
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									
									String url = model.getPath();
									// The name is the part after the last slash, so
									// ".../pic/a.jpg" gives "a.jpg"; a URL without a slash keeps
									// the whole URL, as lastIndexOf returns -1.
									String fileName = url.substring(url.lastIndexOf("/")+1);
									String path = FileUtil.getFilePath(context)+"/picture";
									int state = FileUtil.downloadFile(url, path, fileName);
									File file = new File(path, fileName);
									
									// Only state 200 with data counts as success; anything else
									// is reported as what 400.
									if(state == HttpURLConnection.HTTP_OK && file.length() > 0){  
										// Incremented on the download thread, once per successful
										// file.
										ftpPicSize ++;
										// Storing the path makes the next tap on this row open the
										// viewer instead of downloading.
										list.get(position).setLocalPath(path + "/" + fileName);
										// The flag is cleared on success and on failure, so a
										// failed picture can be tapped again.
										model.setDownload(false);
										// The result goes through the Handler because this runs
										// off the main thread and cannot touch views.
										Message msg = handler.obtainMessage();
										msg.what = 200;
										msg.arg1 = position;
										handler.sendMessage(msg);

									}else{
										// A 200 with no data leaves an empty file; it goes, or the
										// list's scan would mark the row downloaded.
										if(state == HttpURLConnection.HTTP_OK) file.delete();
										model.setDownload(false);
										Message msg = handler.obtainMessage();
										msg.arg1 = position;
										msg.what = 400;
										handler.sendMessage(msg);
									}								
								}
							}).start();
						}else{
							SuperActivity.getInstance().showToolTipText("正在下载...");
						}
						
					}									
				}			
			}
		});
		return convertView;
	}
	
	/**
	 * Shows the picture at position in the dialog's image view, keeping the matrix set when the
	 * dialog opened; a row without a local path leaves the previous picture on screen although
	 * currentPosition has already moved.
	 */
	public void setNextImage(int position){
		CheckFtpPictureAdapterModel model = list.get(position);
		LogUtil.info("getLocalPath:"+model.getLocalPath());
		if(model.getLocalPath() != null && !model.getLocalPath().equals("")){
			Bitmap bitmap = BitmapFactory.decodeFile(model.getLocalPath());
	        imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Caches the row's three text views as the convertView's tag.
	 */
	public class Holder {
		private TextView file_name;
		private TextView down;	
		private TextView startTime;
	}
}
