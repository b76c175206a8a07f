/*
 * Lists the platform's alarm pictures page by page and shows a chosen one enlarged in a dialog.
 * getFtpFile sends a paged request, and its callback appends one row for each jpg file; a row
 * whose file name already exists in the local picture folder gets that local path. Scrolling to
 * the end asks for the next page, while pull-to-refresh or a result from AlertSearchPage clears
 * the list, resets the paging state and starts again at page 1. Tapping a row decodes the local
 * file if one is known. Otherwise a worker thread downloads the bytes into imageData and posts
 * FTP_PICTURE_MSG, and handler decodes them on the main thread.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.GetFtpFileReq;
import com.zentalix.zb.http.vo.GetFtpFileResp;
import com.zentalix.zb.supereye.adapter.FtpPictureAdapter;
import com.zentalix.zb.supereye.adapter.model.CheckFtpPictureAdapterModel;
import com.zentalix.zb.supereye.listener.ScalingListener;
import com.zentalix.zb.supereye.v2.AlertSearchPage;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.vo.AlertSearchVo;
import com.zentalix.zb.util.FileUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.PhotoUtil;
import com.zentalix.zb.util.PictureUtil;
import com.zentalix.zb.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FtpPictureActivity extends SuperTopTitleActivity implements SwipeRefreshLayout.OnRefreshListener{
	private ListView listView;
	private FtpPictureAdapter adapter;
	private List<CheckFtpPictureAdapterModel> list = new ArrayList<CheckFtpPictureAdapterModel>();
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Index of the last visible row, kept current by onScroll; the scroll listener compares it
	 * with the adapter's row count to detect the end of the list.
	 */
	private int lastItemIndex = 0;
	/**
	 * Set only when a page comes back empty, and cleared only by onRefresh or a search result.
	 */
	private boolean loaded = false;
	private AlertSearchVo searchVo;
	/**
	 * Replaced by searchVo's count on every request once a search has run, so the paging
	 * arithmetic then uses that size.
	 */
	private int pagesize = 50;//定义每次请求的页面大小
	/**
	 * Files the platform has sent for the current list, rows or not; paging counts these.
	 */
	private int fileCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The first page is requested after initView because the callback uses the adapter, the
		// swipe layout and the tips view.
		getFtpFile(1);
	}
	
	public void initView(){
		setContentView(R.layout.check_local_picture);
		initTop("返回", "平台报警图片", "查询");
		listView = (ListView) findViewById(R.id.check_file_list);
		findViewById(R.id.linearlayout).setVisibility(View.GONE);
		// The adapter is given the same list and the handler; rows are read from list, so each
		// change to list is followed by notifyDataSetChanged.
		adapter = new FtpPictureAdapter(this, list, handler, this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		initListener();
	}
	/**
	 * 给控件设置监听
	 */
	public void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				showImage(arg2);	
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = adapter.getCount();
				// The end is reached when the last visible index plus one equals the row count;
				// for example, rows 30..49 visible with 50 rows gives 49+1 == 50.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex+1 == count){
					// A last page that came back full (files a multiple of pagesize) means more
					// may exist. Once an empty page has come back, loaded stays true and no
					// request is sent until a refresh or search starts the list again. Example:
					// 100 files with pagesize 50 requests page 3.
					if(fileCount % pagesize == 0 && !loaded){
						int pageno = fileCount/pagesize+1; 
						showToolTipText("正在加载数据，请稍后！");
						getFtpFile(pageno);
					}else{
						showToolTipText("数据已全部加载完毕！");
					}
				}
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 30 with 20 rows visible gives 49.
				lastItemIndex = firstVisibleItem+visibleItemCount-1;
			}
		});
	}
	
	private AlertDialog dialog;
	private ImageView showImageview;
	public void showImage(int position){
		// currentPosition is set here so that the dialog's next and last buttons step from the
		// tapped row.
		CheckFtpPictureAdapterModel model = list.get(position);
		currentPosition = position;
		// The dialog, its image view and the button listeners are built only on the first call and
		// then reused; later calls only show the dialog again.
		if(dialog == null){
			dialog=new AlertDialog.Builder(this).create();
			dialog.show();
			Window window=dialog.getWindow();
			window.setContentView(R.layout.show_big_picture);
			showImageview = (ImageView) window.findViewById(R.id.big_picture); 
			Matrix matrix = new Matrix();
			showImageview.setOnTouchListener(new ScalingListener(matrix,dialog));
			
			Button nextBtn = (Button) window.findViewById(R.id.btn_next);
			Button lastBtn = (Button) window.findViewById(R.id.btn_last);
			nextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Next stops at the last loaded row and does not ask for more pages.
					if(currentPosition == list.size()-1){// 已经是最后一张图了
						showToolTipText("已经是最后一张图了！");
					}else{
						currentPosition++;
						if(currentPosition<list.size()){
							setNextImage(currentPosition);
						}
					}
				}
			});
			lastBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(currentPosition == 0){
						showToolTipText("这是第一张图，无法再显示上一张！");
					}else{
						currentPosition--;
						if(currentPosition<list.size() && currentPosition>=0){
							setNextImage(currentPosition);
						}else{
							showToolTipText("这是最新一张图！");
						}
					}
				}
			});
		}else if(!dialog.isShowing()){
			dialog.show();
			
		}
		
		if(model.getLocalPath() == null || model.getLocalPath().equals("")){// 本地没有图片，才去网络上获取
			// path and currentFileName must be set before the thread starts, because runnable
			// reads these fields rather than parameters.
			path = model.getPath();
			currentFileName = model.getFileName();
			// handler dismisses this progress dialog when any message arrives.
			progressDialog.show();
			new Thread(runnable).start();
		}else{
			Bitmap bitmap = BitmapFactory.decodeFile(model.getLocalPath());
			showImageview.setImageBitmap(bitmap);
		}
		
	}
	
	private String path;
	private byte[] imageData;
	private String currentFileName = "";
	private final int FTP_PICTURE_MSG = 201;
	private int currentPosition = 0;
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Any exception from dismiss is ignored, so the message is still handled.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
			
			if(msg.what == FTP_PICTURE_MSG){
				// The worker leaves the downloaded bytes in imageData; null means nothing was fetched.
				if(imageData == null){
					showToolTipText("抱歉，找不到文件！");
				}else {
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					if(bitmap == null){
						showToolTipText("抱歉，解析图片失败！");
					}else{
						showImageview.setImageBitmap(bitmap);
						if(!dialog.isShowing()){
							dialog.show();
						}
					}
				}
			}else if(msg.what == 200){
				// arg1 is the row index; 200 sets the row text to open and 400 sets it to download
				// failed.
				int position = msg.arg1;
				list.get(position).setText2("打开");
				adapter.notifyDataSetChanged();
			}else if(msg.what == 400){
				int position = msg.arg1;
				list.get(position).setText2("下载失败");
				adapter.notifyDataSetChanged();
			}else if(msg.what == 411){
				// runnable posts 411 when the download throws IOException.
				showToolTipText("连接报警服务器失败，请稍后再试！");
			}
		};
	};
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				// This runs on the worker thread and reads path and currentFileName as they are at
				// that moment.
				imageData = PictureUtil.getNetImage(path, currentFileName);
				// Recording the local path lets the next view of this row decode from disk instead
				// of downloading again; a fetch with no data is not recorded and its empty file goes,
				// so it is tried again.
				String localPath = FileUtil.getFilePath(RockApplication.getContext())+"/picture/"+currentFileName;
				if(imageData != null && imageData.length > 0){
					// The row that is marked is the one at currentPosition when the download
					// finishes.
					list.get(currentPosition).setLocalPath(localPath);
				}else{
					new File(localPath).delete();
				}
				handler.sendEmptyMessage(FTP_PICTURE_MSG);
			} catch (IOException e) {
				handler.sendEmptyMessage(411);
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1);
		}
	};
	/**
	 * 获取下一张picture
	 */
	public void setNextImage(int position){
		CheckFtpPictureAdapterModel model = list.get(position);
		LogUtil.info("getLocalPath:"+model.getLocalPath());
		if(model.getLocalPath() == null || model.getLocalPath().equals("")){// 本地没有图片，才去网络上获取
			currentFileName = model.getFileName();
			path = model.getPath();
			progressDialog.show();
			new Thread(runnable).start();
		}else{
			Bitmap bitmap = BitmapFactory.decodeFile(model.getLocalPath());
			showImageview.setImageBitmap(bitmap);
		}
	}
	/**
	 * 获取指定页数数据，并通知Adapter更新
	 */
	public void getFtpFile(int pageNo){
		progressDialog.setMessage("正在加载数据，请稍后！");
		progressDialog.show();
		GetFtpFileReq request = new GetFtpFileReq();
		// Once a search has run, every page, including refresh pages, carries its device and time
		// range.
		if(searchVo != null){
			request.setDeviceid(searchVo.getDeviceid());
			request.setStarttime(searchVo.getSdate());
			request.setEndtime(searchVo.getEdate());
			pagesize = searchVo.getCount();
		}
		request.setToken(getApp().getAppDatas().getToken());
		request.setPageno(pageNo);
		// Mode 0 is sent here, while the record list sends 1 and keeps mp4 files.
		request.setAlertmodel(0);
		request.setPagesize(pagesize);
		
		ReqService service = new ReqService(request, HttpCmd.getFtpFile.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener() {
			@Override
			public void onSuccessCallBack(List datas) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(swipeRefreshLayout.isRefreshing()){
					swipeRefreshLayout.setRefreshing(false);
				}
				if(datas.size() == 0){
					// The tips view is shown only if no row has been listed at all.
					loaded = true;
					if(list.size()<=0){
						findViewById(R.id.tips).setVisibility(View.VISIBLE);
					}
				}else if(datas.size()>0){
					// This counts every returned file, not only jpg rows, so the next page number
					// matches the server's paging; for example, 50 files of which 30 are jpg gives
					// 30 rows, a fileCount of 50 and page 2 as the next request.
					fileCount += datas.size();
					String dirPath = "/android/data/"+StringUtil.getPackageName(FtpPictureActivity.this)+"/picture";
					// The local folder is listed once per page, and each returned file is then
					// matched against it by name.
					List<String> localFilePats = PhotoUtil.getLocalFilePath(dirPath);
					for(Object item : datas){
						GetFtpFileResp resp = (GetFtpFileResp) item;
						String path = resp.getFilepath();
						int i = path.lastIndexOf("/");
						// The file name is the text after the last slash, so "a/b/x.jpg" gives
						// "x.jpg".
						String fileName = path.substring(i+1);
						String extensionName = path.substring(path.lastIndexOf(".")+1);
						// The comparison is exact, so "x.JPG" yields "JPG" and is skipped.
						if(extensionName.equals("jpg")){
							CheckFtpPictureAdapterModel model = new CheckFtpPictureAdapterModel();
							model.setText1(resp.getDevicename());
							model.setStartTime(resp.getStarttime());
							model.setDeviceName(resp.getDevicename());
							model.setFileName(fileName);
							model.setText2("下载");
							for(String localPath : localFilePats){// 判断本地是否有文件
								int j = localPath.lastIndexOf("/");
								String localFileName = localPath.substring(j+1);
								if(fileName.equals(localFileName)){
									model.setText2("打开");
									model.setLocalPath(localPath);
									break;
								}
							}
							model.setPath(path);
							list.add(model);
						}
					}
					// The tips view shows while the list has no row.
					if(list.size()<=0){
						findViewById(R.id.tips).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.tips).setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		
	}

	@Override
	public void centerClikListener() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK result is taken as a new search, whatever the request code.
		if(resultCode == RESULT_OK){
			progressDialog.show();
			list.clear();
			adapter.notifyDataSetChanged();
			loaded = false;
			fileCount = 0;
			// The stored search stays in use for all later pages and refreshes.
			searchVo = (AlertSearchVo) data.getExtras().getSerializable("bunble1");
			getFtpFile(1);
		}
	}

	@Override
	public void rightClikListener() {
		Bundle bundle = new Bundle();
		bundle.putString("from", FtpPictureActivity.class.getSimpleName());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(FtpPictureActivity.this, AlertSearchPage.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onRefresh() {
		// searchVo is kept, so a refresh reruns the last search from page 1.
		list.clear();
		adapter.notifyDataSetChanged();
		loaded = false;
		fileCount = 0;
		getFtpFile(1);
	}
}
