/*
 * Lists the video files found under this app's video directory on external storage, lets the user
 * tick and delete them, and opens a tapped one in PlayRecordActivity. When storage is mounted, a
 * worker thread fills the shared list and posts a message that the handler handles about one
 * second later on the main thread. The handler builds the adapter and registers the row,
 * select-all and delete listeners only when at least one file was found; otherwise it shows the
 * tips view. Deletion goes through a confirm dialog and removes ticked entries whose file exists.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zentalix.zb.supereye.adapter.LocalVideoAdapter;
import com.zentalix.zb.supereye.adapter.model.CheckFtpPictureAdapterModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 本地视频
 *
 */
public class LocalRecordActivity extends SuperTopTitleActivity {

    private CheckBox checkBoxAllChoose;
    private ListView listView;
    private Button btnDelete;

    private LocalVideoAdapter adapter;

    /**
     * The loader thread fills this once, and the listeners then read and shrink it; row positions
     * index straight into it.
     */
    private List<CheckFtpPictureAdapterModel> list = new ArrayList<CheckFtpPictureAdapterModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout加载完成后进行list加载
        showToolTipText("正在获取本地录像，请稍后！");
        initView();
    }

    public void initView() {
        // Reuses the picture screen's layout, so the same view ids are looked up.
        setContentView(R.layout.check_local_picture);
        checkBoxAllChoose = (CheckBox) findViewById(R.id.checkbox_all_choose);
        initTop("返回", "本地录像", "");
        listView = (ListView) findViewById(R.id.check_file_list);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        // 数据加载
        boolean existsState = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Without mounted storage nothing loads and no listeners are set.
        if (existsState) {
            new Thread(runnable).start();
        } else {
            showToolTipText("SD卡不可用，获取录像失败！");
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (list.size() > 0) {
                adapter = new LocalVideoAdapter(LocalRecordActivity.this, list,
                        LocalRecordActivity.this);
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
            // Delivered after 1000 ms on the handler's thread, where the adapter and listeners are
            // set up.
            handler.sendMessageDelayed(msg, 1000);
        }
    };

    public List<CheckFtpPictureAdapterModel> initListData() {
        List<CheckFtpPictureAdapterModel> list = new ArrayList<CheckFtpPictureAdapterModel>();
        // Left empty when the package lookup fails.
        String packageNames = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            packageNames = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String path = "/android/data/" + packageNames + "/" + "video";
        List<String> paths = PhotoUtil.getLocalFilePath(path);
        Iterator<String> iterator = paths.iterator();
        while (iterator.hasNext()) {
            String filePath = iterator.next();
            CheckFtpPictureAdapterModel adapterModel = new CheckFtpPictureAdapterModel();
            adapterModel.setLocalPath(filePath);
            // text1 is the part after the last slash: "/a/b/clip.mp4" gives "clip.mp4". A path
            // with no slash gives an index of -1, so substring(0) keeps the whole path.
            int idx = filePath.lastIndexOf("/");
            adapterModel.setText1(filePath.substring(idx + 1));
            // text2 holds the same delete label for every row.
            adapterModel.setText2("删除");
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
                CheckFtpPictureAdapterModel model = list.get(position);
                String path = model.getLocalPath();
                Bundle bundle = new Bundle();
                // The path travels under the key "path" in the bundle handed to
                // IntentUtil.switchIntent together with the target PlayRecordActivity.
                bundle.putString("path", path);
                IntentUtil.switchIntent(LocalRecordActivity.this,
                        PlayRecordActivity.class, bundle);
                // 带参跳转
            }

        });

        checkBoxAllChoose
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Sets every entry's delete flag to the checkbox state before the rows are
                        // redrawn.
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
                            CheckFtpPictureAdapterModel model = list.get(i);
                            if (model.isDelete()) {
                                String path = model.getLocalPath();
                                LogUtil.info(path);
                                File file = new File(path);
                                // Entries whose file is already gone stay in the list even when
                                // ticked.
                                if (file.exists()) {
                                    file.delete();
                                    list.remove(i);
                                    // Decrementing i after remove re-tests index i, which now
                                    // holds the next entry, so consecutive ticked entries are all
                                    // visited.
                                    i--;
                                }
                            }
                        }
                        // One redraw after the loop covers all removals, and the success notice is
                        // shown however many entries were removed.
                        adapter.notifyDataSetChanged();
                        showToolTipText("文件删除成功");
                    }
                };
                // 弹出提示框
                showConfirmDialog("提示：", "确定要删除选中文件吗？", onClickListener);
            }
        });

    }

}
