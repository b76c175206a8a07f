/*
 * Lists alarm records with pull-to-refresh and a search page, and opens the detail pager when a
 * row is tapped. initDatas asks AlertInfoService for records, with a search object or null. Its
 * callback stops the spinner and refresh indicator, turns each HistoryAlertResp into a map row
 * through initListView, and keeps the search as searchVo. A SimpleAdapter shows the rows, and its
 * ViewBinder draws Bitmap values into ImageViews. The query button opens AlertSearchPage with
 * request code 1, and a RESULT_OK reply reloads with the returned search. A tapped row passes its
 * position and searchVo to AlertDetailInfoPage.
 */
package com.zentalix.zb.supereye.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.toolbox.SaxXmlRequest;
import com.zentalix.zb.http.services.CallBack;
import com.zentalix.zb.http.vo.AlertFile;
import com.zentalix.zb.http.vo.HistoryAlertResp;
import com.zentalix.zb.supereye.service.AlertInfoService;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.vo.AlertSearchVo;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 报警列表页面
 *
 */
public class AlertInfoListPage extends SuperTopTitleActivity implements
    SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = AlertInfoListPage.class.getSimpleName();
    private ListView a_list_view;
    private SimpleAdapter adapter;
    /**
     * The adapter holds this list by reference, so it must be changed in place (clear and add) and
     * followed by notifyDataSetChanged, never reassigned.
     */
    public List<Map<String, Object>> alertDatas = new ArrayList<Map<String, Object>>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The search behind the rows now shown; null for an unfiltered list, and still null if a row
     * is tapped before the first callback.
     */
    private AlertSearchVo searchVo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts the main-thread StrictMode checks on API levels above 9, so disk or network calls
        // made on the UI thread are not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }

        setContentView(R.layout.activity_alert_page);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);// 设置下拉刷新监听器

        initTop("", "报警信息", "查询");
        progressDialog.setMessage("正在获取数据.请稍等....");
        // from and to pair up by index: "ItemTitle" goes to R.id.ItemTitle, "alerttype" to
        // R.id.item_type, and so on through "image_vid" to R.id.image_video.
        String[] from = { "ItemTitle", "alerttype", "alert_time", "image_pic",
            "image_vid" };
        int[] to = { R.id.ItemTitle, R.id.item_type, R.id.alert_time,
            R.id.image_pic, R.id.image_video };
        adapter = new SimpleAdapter(AlertInfoListPage.this, alertDatas,
                R.layout.activity_alert_list_item, from, to);
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                // Only Bitmap values are bound here. Returning false lets SimpleAdapter bind
                // everything else itself, including the Integer drawable ids that initListView
                // stores for the icons.
                if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                    ImageView iv = (ImageView) view;
                    Bitmap bmp = (Bitmap) data;
                    iv.setImageBitmap(bmp);
                    return true;
                }
                return false;
            }
        });
        a_list_view = (ListView) findViewById(R.id.alert_list);
        a_list_view.setAdapter(adapter);
        // Shown before the first load; the service callback dismisses it.
        progressDialog.show();
        initDatas(null, false);
        initListener();

    }

    /**
     * vo is null on the first load and on pull-to-refresh, and holds the chosen search after
     * AlertSearchPage returns. reFreshNeed is passed on to the service unchanged.
     */
    public void initDatas(AlertSearchVo vo, final boolean reFreshNeed) {
        AlertInfoService alertInfoService = new AlertInfoService(this
                .getApp().getRequestQueue());
        alertInfoService.setCallBackListener(new CallBack() {
            @Override
            public void onCallBack(SaxXmlRequest.SaxResponse response) {
                Log.i("wst", "list_________--");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);// 防止出现刷新都在转
                }
                Log.i("wst", response.getList().size() + "list_________--");
                Log.i(TAG, "onCallBack: " + response.getList());
                initListView(response.getList());
                // searchVo changes only when a reply arrives, so it always matches the list on
                // screen, even while a newer request is still pending.
                searchVo = vo;
            }
        });
        alertInfoService.setReFreshNeed(reFreshNeed);
        alertInfoService.execute(vo);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh animation so it is not left spinning if the page is left mid-load.
        if (swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
        if (swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 初始化ListView
     */
    public void initListView(List datas) {
        // A null list changes nothing: the old rows and the tips view stay as they were.
        if (datas != null) {
            alertDatas.clear();
            for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
                Map<String, Object> listItem = new HashMap<String, Object>();
                HistoryAlertResp resp = (HistoryAlertResp) iterator.next();
                List<AlertFile> alertFiles = resp.getAlertFile();
                // Each file with a non-empty URL can set an icon: model 0 gives the picture icon
                // and model 1 the video icon. For example, files [model 0 with url "a.jpg", model
                // 1 with url ""] produce only image_pic.
                for (int i = 0; i < alertFiles.size(); i++) {
                    AlertFile alertFile = alertFiles.get(i);
                    if (alertFile.getModel() == 0
                            && !StringUtil.isEmpty(alertFile.getUrl())) {
                        listItem.put("image_pic", R.drawable.image_pic);
                    }
                    if (alertFile.getModel() == 1
                            && !StringUtil.isEmpty(alertFile.getUrl())) {
                        listItem.put("image_vid", R.drawable.image_video);
                    }
                }
                listItem.put("ItemTitle", resp.getDevicename());
                listItem.put("alerttype", resp.getAlerttypeText());
                listItem.put("alert_time", resp.getStime());
                // The full record is kept under "resp"; it is not in the from array, so it is
                // never displayed.
                listItem.put("resp", resp);
                alertDatas.add(listItem);
            }
            // The tips view appears only when the reply yields zero rows.
            if (alertDatas.size()<=0){
                findViewById(R.id.tips).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.tips).setVisibility(View.GONE);
            }
            // Needed because alertDatas was changed in place; without it the ListView keeps
            // showing the old rows.
            adapter.notifyDataSetChanged();

        }
    }

    // 较为通用的
    private Bitmap returnBitMapp(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void initListener() {
        a_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                AdapterView<?> parent,
                View view,
                int position,
                long id) {

                Bundle bundle = new Bundle();
                // The row position and the search that gave the list are passed on; the detail page
                // asks with that search and opens at that index.
                bundle.putInt("bunble1", position);
                // searchVo may be null, which sends the unfiltered search to the detail page.
                bundle.putSerializable("search", searchVo);
                IntentUtil.switchIntent(AlertInfoListPage.this,
                        AlertDetailInfoPage.class, bundle);

            }


        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches rightClikListener. Here "bunble1" carries the AlertSearchVo,
        // unlike the row index sent under the same key to the detail page.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            progressDialog.show();
            AlertSearchVo vo = (AlertSearchVo) data.getExtras()
                .getSerializable("bunble1");
            // true is passed as reFreshNeed, the same as pull-to-refresh.
            initDatas(vo, true);

        }
    }
    @Override
    public void centerClikListener() {

    }

    @Override
    public void rightClikListener() {
        Bundle query_bundle = new Bundle();
        // Puts the simple class name under "from", not the canonical name used by the detail page.
        query_bundle.putString("from",
                AlertInfoListPage.class.getSimpleName());
        Intent intentquery = new Intent();
        intentquery.putExtras(query_bundle);
        intentquery.setClass(AlertInfoListPage.this,
                AlertSearchPage.class);

        AlertInfoListPage.this.startActivityForResult(intentquery,
                1);
    }

    @Override
    public void onRefresh() {//重新刷新页面
        // Passing null drops any active search: when the reply arrives, searchVo becomes null and
        // the full list is shown again.
        initDatas(null, true);
        // Sets the indicator after the request is started; the callback, onPause or onStop turns
        // it off.
        swipeRefreshLayout.setRefreshing(true);// 显示刷新动画
    }
}
