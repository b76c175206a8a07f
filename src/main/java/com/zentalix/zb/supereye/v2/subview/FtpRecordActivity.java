/*
 * Lists the platform's alarm recordings page by page, using the same paging and reset rules as the
 * picture list, but it keeps only mp4 files and matches them against the local video folder.
 * getFtpFile requests a page, and its callback appends rows, adds to fileCount and sets loaded
 * when a page comes back empty. The scroll listener uses fileCount and loaded to choose the next
 * page. Tapping a row opens PlayRecordActivity with the local path when one is known; otherwise it
 * shows a tip. handler only changes a row's text for message codes 200 and 400.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.GetFtpFileReq;
import com.zentalix.zb.http.vo.GetFtpFileResp;
import com.zentalix.zb.supereye.adapter.FtpRecordAdapter;
import com.zentalix.zb.supereye.adapter.model.CheckFtpPictureAdapterModel;
import com.zentalix.zb.supereye.v2.AlertSearchPage;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.vo.AlertSearchVo;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.PhotoUtil;
import com.zentalix.zb.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FtpRecordActivity extends SuperTopTitleActivity implements SwipeRefreshLayout.OnRefreshListener{
	private ListView listView;
	private FtpRecordAdapter adapter;
	private List<CheckFtpPictureAdapterModel> ftpRecordLists = new ArrayList<CheckFtpPictureAdapterModel>();
	private SwipeRefreshLayout swipeRefreshLayout;
	private int lastItemIndex = 0;
	/**
	 * Set when a page comes back empty; cleared only by onRefresh or a search result.
	 */
	private boolean loaded = false;
	private AlertSearchVo searchVo;
	/**
	 * Overwritten by searchVo's count on every request once a search has run.
	 */
	private int pagesize = 50;
	/**
	 * Files the platform has sent for the current list, rows or not; paging counts these.
	 */
	private int fileCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The first page is requested after initView, since the callback needs the adapter, the
		// swipe layout and the tips view.
		getFtpFile(1);
	}
	
	public void initView(){
		setContentView(R.layout.check_local_picture);
		initTop("返回", "平台报警录像", "查询");
		listView = (ListView) findViewById(R.id.check_file_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		findViewById(R.id.linearlayout).setVisibility(View.GONE);
		// The adapter shares ftpRecordLists and the handler, so each change to the list is
		// followed by notifyDataSetChanged.
		adapter = new FtpRecordAdapter(this, ftpRecordLists, handler, this);
		listView.setAdapter(adapter);
		initListener();
	}

	public void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CheckFtpPictureAdapterModel model = ftpRecordLists.get(arg2);
				// A row gets a local path only when its file name matched a file in the local
				// video folder while its page was loaded.
				if(model.getLocalPath() != null && !model.getLocalPath().equals("")){
					Bundle bundle = new Bundle();
					bundle.putString("path", model.getLocalPath());
					IntentUtil.switchIntent(FtpRecordActivity.this, PlayRecordActivity.class, bundle);
				}else{
					showToolTipText("请先下载录像文件后再播放！");
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = adapter.getCount();
				// The end is reached when the last visible index plus one equals the row count.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex+1 == count){
					// A full last page means more may exist, so 150 files with pagesize 50 requests
					// page 4. After an empty page, loaded stays true and no further requests are
					// made until a refresh or search starts the list again.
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
				// Example: first visible row 10 with 15 rows visible gives 24.
				lastItemIndex = firstVisibleItem+visibleItemCount-1;
			}
		});
	}
	
	private final int FTP_RECORD_MSG = 202;
	private String path;
	private byte[] b;
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 200){
				// arg1 is the row index; 200 sets the row text to open and 400 sets it to download
				// failed.
				int position = msg.arg1;
				ftpRecordLists.get(position).setText2("打开");
				adapter.notifyDataSetChanged();
			}else if(msg.what == 400){
				int position = msg.arg1;
				ftpRecordLists.get(position).setText2("下载失败");
				adapter.notifyDataSetChanged();
			}
			
		};
	};
	
	/**
	 * 获取指定页数的数据，并通知Adapter更新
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
		// Mode 1 is sent here, while the picture list sends 0 and keeps jpg files.
		request.setAlertmodel(1);
		request.setPageno(pageNo);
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
					// The tips view is shown only if the list is still empty.
					loaded = true;
					if(ftpRecordLists.size()<=0){
						findViewById(R.id.tips).setVisibility(View.VISIBLE);
					}
				}else if(datas.size()>0){
					// Every returned file is counted, including skipped ones, so that paging
					// follows the server's pages; for example, 50 files with 20 mp4 gives 20 rows
					// and page 2 next.
					fileCount += datas.size();
					String dirPath = "/android/data/"+StringUtil.getPackageName(FtpRecordActivity.this)+"/video";
					// The local folder is listed once per page, and each returned file is then
					// matched by name.
					List<String> localFilePats = PhotoUtil.getLocalFilePath(dirPath);
					for(Object item : datas){
						GetFtpFileResp resp = (GetFtpFileResp) item;
						String path = resp.getFilepath();
						String extensionName = path.substring(path.lastIndexOf(".")+1);
						// The match is exact, so an extension such as "MP4" is skipped.
						if(extensionName.equals("mp4")){
							CheckFtpPictureAdapterModel model = new CheckFtpPictureAdapterModel();
							model.setText1(resp.getDevicename());
							model.setStartTime(resp.getStarttime());
							int i = path.lastIndexOf("/");
							model.setText2("下载");
							// The file name is the text after the last slash, so "a/b/v.mp4" gives
							// "v.mp4".
							String fileName = path.substring(i+1);
							for(String localPath : localFilePats){
								int j = localPath.lastIndexOf("/");
								String localFileName = localPath.substring(j+1);
								if(fileName.equals(localFileName)){
									model.setText2("打开");
									model.setLocalPath(localPath);
									break;
								}
							}
							model.setPath(path);
							ftpRecordLists.add(model);
						}
					}
					
					if(ftpRecordLists.size()<=0){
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
		// Any RESULT_OK result is taken as a new search, and that search stays in use for later
		// pages and refreshes.
		if(resultCode == RESULT_OK){
			progressDialog.show();
			ftpRecordLists.clear();
			adapter.notifyDataSetChanged();
			loaded = false;
			fileCount = 0;
			searchVo = (AlertSearchVo) data.getExtras().getSerializable("bunble1");
			getFtpFile(1);
		}
	}

	@Override
	public void rightClikListener() {
		Bundle bundle = new Bundle();
		bundle.putString("from", FtpRecordActivity.class.getSimpleName());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(FtpRecordActivity.this, AlertSearchPage.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onRefresh() {
		// searchVo is kept, so a refresh reruns the last search from page 1.
		ftpRecordLists.clear();
		adapter.notifyDataSetChanged();
		loaded = false;
		fileCount = 0;
		getFtpFile(1);
	}
}
