/*
 * Lists the picture files found under this app's picture directory on external storage, lets the
 * user tick and delete them, and shows a tapped picture enlarged in a dialog with previous and
 * next buttons. When external storage is mounted, a worker thread fills the shared list and posts
 * a message that the handler receives about one second later on the main thread. The handler
 * attaches the adapter and registers the row, select-all and delete listeners only when the list
 * is not empty. The dialog and its image view are built once and reused, and currentPosition
 * tracks which list entry it shows.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentalix.zb.supereye.adapter.LocalPictureAdapter;
import com.zentalix.zb.supereye.adapter.model.ImageTextTextAdapterModel;
import com.zentalix.zb.supereye.listener.ScalingListener;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 本地图片
 * 
 */
public class LocalPictureActivity extends SuperTopTitleActivity {

	private CheckBox checkBoxAllChoose;
	private ListView listView;
	private Button btnDelete;
	/**
	 * Index into list of the picture shown enlarged; a row tap sets it and the next and previous
	 * buttons move it.
	 */
	private int currentPosition;

	private LocalPictureAdapter adapter;
	private ImageView showImageview;

	/**
	 * Shared by the loader thread, the handler, the listeners and the dialog buttons; list view
	 * row positions index straight into it.
	 */
	private List<ImageTextTextAdapterModel> list = new ArrayList<ImageTextTextAdapterModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout加载完成后进行list加载
		showToolTipText("正在获取本地图片，请稍后！");
		initView();
	}

	public void initView() {
		setContentView(R.layout.check_local_picture);
		checkBoxAllChoose = (CheckBox) findViewById(R.id.checkbox_all_choose);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		initTop("返回", "本地图片", "");
		listView = (ListView) findViewById(R.id.check_file_list);
		// 数据加载
		boolean existsState = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// With no mounted storage no loader starts, so the list stays empty and no listeners are
		// registered.
		if (existsState) {
			new Thread(runnable).start();
		} else {
			showToolTipText("SD卡不可用，获取图片失败！");
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty result shows the tips view instead, and the select-all and delete controls
			// then get no listeners.
			if (list.size() > 0) {
				adapter = new LocalPictureAdapter(
						LocalPictureActivity.this, list);
				listView.setAdapter(adapter);
				initListener();
			} else {
				findViewById(R.id.tips).setVisibility(View.VISIBLE);
			}
		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			list.addAll(initListData());
			Message msg = handler.obtainMessage();
			// Delivered after 1000 ms on the handler's thread, where handleMessage does its view
			// work.
			handler.sendMessageDelayed(msg, 1000);
		}
	};

	public List<ImageTextTextAdapterModel> initListData() {
		List<ImageTextTextAdapterModel> list = new ArrayList<ImageTextTextAdapterModel>();
		// Stays empty if the package lookup fails, leaving that segment of the path empty.
		String packageNames = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			packageNames = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String path = "/android/data/" + packageNames + "/" + "picture";
		List<String> paths = PhotoUtil.getLocalFilePath(path);
		Iterator<String> iterator = paths.iterator();
		while (iterator.hasNext()) {
			String filePath = iterator.next();
			ImageTextTextAdapterModel adapterModel = new ImageTextTextAdapterModel();
			// The same path is stored as both image and file path, one entry per returned path, in
			// the returned order.
			adapterModel.setImage(filePath);
			adapterModel.setFilePath(filePath);
			list.add(adapterModel);
		}
		return list;
	}

	@Override
	public void rightClikListener() {

	}

	@Override
	public void centerClikListener() {

	}

	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.info("on click");
				ImageTextTextAdapterModel model = list.get(position);
				String path = model.getFilePath();
				currentPosition = position;
				showBigPictrue(path);
			}

		});

		checkBoxAllChoose
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Sets every entry's delete flag to the new checkbox state before
						// notifyDataSetChanged redraws the rows.
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setDelete(isChecked);
						}
						adapter.notifyDataSetChanged();
					}
				});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出确认提示文件删除框
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < list.size(); i++) {
							ImageTextTextAdapterModel model = list.get(i);
							String path = model.getFilePath();
							// Selected entries whose file no longer exists stay in the list.
							if (model.isDelete()) {
								File file = new File(path);
								if (file.exists()) {
									file.delete();
									list.remove(i);
									// Stepping back after remove makes the loop test the entry
									// that moved into slot i; with entries 0 and 1 both selected,
									// 0 is removed, i becomes -1 and then 0 again, so the former
									// entry 1 is checked too.
									i--;
								}
							}
						}
						adapter.notifyDataSetChanged();
						showToolTipText("文件删除成功");
					}
				};
				// 弹出提示框
				showConfirmDialog("提示：", "确定要删除选中文件吗？", onClickListener);
			}
		});

	}

	public void showBigPictrue(String path) {
		// The first call builds the dialog and wires its buttons; later calls only swap the bitmap
		// and keep the matrix computed for the first picture.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();

			Window window = dialog.getWindow();
			window.setContentView(R.layout.show_big_picture);
			showImageview = (ImageView) window.findViewById(R.id.big_picture);
			// 设置第一张图显示
			// 将 path对应的图片显示出来
			Bitmap bm = BitmapFactory.decodeFile(path);
			showImageview.setImageBitmap(bm);
			// 获取图片矩阵
			Matrix matrix = new Matrix();
			// A file that does not decode leaves the matrix as it is.
			if (bm != null) {
				int disWidth = getWindowManager().getDefaultDisplay().getWidth();
				int bitWidth = bm.getWidth();
				// 设置图片大小的缩放比例
				float scale = (float) disWidth / bitWidth;
				float y = (getWindowManager().getDefaultDisplay().getHeight() - bm.getHeight()
						* scale) / 2;
				matrix.postScale(scale, scale, 0, y);
			}
			showImageview.setImageMatrix(matrix);
			// The same matrix object goes to the touch listener together with the dialog.
			showImageview.setOnTouchListener(new ScalingListener(matrix, dialog));
			// 下一页
			Button btnNext = (Button) window.findViewById(R.id.btn_next);
			// 上一页
			Button btnLast = (Button) window.findViewById(R.id.btn_last);
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// At the last index only a notice is shown; otherwise the index advances, and
					// the bound check guards the load.
					if (currentPosition == list.size() - 1) {
						showToolTipText("这是最后一张图片了！");
					} else {
						currentPosition++;
						if (currentPosition < list.size()) {
							setNextImage(currentPosition);
						}
					}
				}
			});
			btnLast.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index 0 stops the backward move with a notice.
					if (currentPosition == 0) {
						showToolTipText("这是第一张图，无法再显示上一张！");
					} else {
						currentPosition--;
						if (currentPosition < list.size() && currentPosition >= 0) {
							setNextImage(currentPosition);
						}
					}
				}
			});
		} else {
			// 对话框复用时显示当前点击的图片
			showImageview.setImageBitmap(BitmapFactory.decodeFile(path));
			// A dismissed dialog is shown again; a dialog that is already showing only gets the
			// new bitmap.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	public void setNextImage(int position) {
		ImageTextTextAdapterModel model = list.get(position);
		String filePath = model.getFilePath();
		// A null or empty path leaves the current bitmap in place; a file that does not decode
		// sets a null bitmap.
		if (filePath != null && !filePath.equals("")) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			showImageview.setImageBitmap(bitmap);
		}
	}

}
