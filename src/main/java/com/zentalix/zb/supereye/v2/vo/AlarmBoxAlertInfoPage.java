/*
 * Lists alarms from alarm boxes with pull-to-refresh and a search screen. Startup first fetches
 * the box list, which is needed to map each alarm's box_id to a box name. Only then does it
 * request one page of up to 100 alarms. A search result from AlertSearchPage starts a chain of
 * paged requests, each queued on HttpServices. Every reply's handler appends its alarms through
 * RespHandle and queues the next page, until the last one rebuilds the list. alertDatas and
 * allalarmInfos are cleared before each chain, so a row's position also indexes the alarm list
 * passed to AlertDetailInfoPage.
 */
package com.zentalix.zb.supereye.v2.vo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.zb.bean.AlarmInfo;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxAlarminfoReq;
import com.zentalix.zb.http.vo.AlterboxAlarminfoResp;
import com.zentalix.zb.http.vo.AlterboxListReq;
import com.zentalix.zb.http.vo.AlterboxListResp;
import com.zentalix.zb.supereye.v2.AlertDetailInfoPage;
import com.zentalix.zb.supereye.v2.AlertSearchPage;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmBoxAlertInfoPage extends SuperTopTitleActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Adapter rows, built in initListView in the same order as allalarmInfos.
     */
    public List<Map<String, Object>> alertDatas = new ArrayList<Map<String, Object>>();
    private ListView a_list_view;
    private SimpleAdapter adapter;
    /**
     * A second spinner built on the parent activity. dism closes both it and the inherited
     * progressDialog.
     */
    public ProgressDialog progressDialogt;
    public AlterboxAlarminfoReq alterboxAlarminfoReq;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout top;
    /**
     * Box chosen in the last search. onRefresh reuses it, and the empty starting value covers all
     * boxes.
     */
    public String box_id = "";
    /**
     * Gathers alarms across all pages of one request chain.
     */
    private List<AlarmInfo> allalarmInfos = new ArrayList<AlarmInfo>();
    private AlterboxListResp alterboxListResp;
    private List<Map<String, String>> boxNameList = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With all thread policy checks lifted, StrictMode does not flag network or disk work on
        // the main thread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.activity_alert_page);
        progressDialogt = new ProgressDialog(getParent());
        progressDialogt.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogt.setMessage(getString(R.string.pro_message));
        progressDialogt.setCanceledOnTouchOutside(false);
        progressDialogt.setCancelable(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        initTop("", "报警信息", "查询");
        progressDialogt.setMessage("正在获取数据.请稍等....");

        String[] from = new String[]{"ItemTitle", "alerttype", "alert_time", "image_pic", "image_vid"};
        adapter = new SimpleAdapter(AlarmBoxAlertInfoPage.this, alertDatas, R.layout.activity_alert_list_item, from,
                new int[]{R.id.ItemTitle, R.id.item_type, R.id.alert_time, R.id.image_pic, R.id.image_video});
        // Only Bitmap data is bound here. Returning false leaves other values, such as the int
        // drawable id under "image_pic", to SimpleAdapter's default binding.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean result = false;
                if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap((Bitmap) data);
                    result = true;
                }
                return result;
            }
        });
        a_list_view = (ListView) findViewById(R.id.alert_list);
        a_list_view.setAdapter(adapter);

        progressDialogt.show();
        // The startup query: all boxes, no start date, up to today. initDatas copies only its box
        // and dates and sets the page number and size itself.
        alterboxAlarminfoReq = new AlterboxAlarminfoReq();
        alterboxAlarminfoReq.setBox_id("");
        alterboxAlarminfoReq.setStartDate("");
        alterboxAlarminfoReq.setEndDate(DateUtil.getyyyy_mm_dd());
        alterboxAlarminfoReq.setPageNo("1");
        alterboxAlarminfoReq.setPageSize("100");
        if (!progressDialogt.isShowing()) {
            progressDialogt.show();
        }
        alertDatas.clear();
        allalarmInfos.clear();
        // The alarm request is sent from the box-list reply, so box names are known before any
        // rows are built.
        reqAlterBoxList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                AlterboxAlarminfoReq vo = (AlterboxAlarminfoReq) data.getExtras().getSerializable("bunble1");
                box_id = vo.getBox_id();//接收查询参数
                // Splits the requested count into blocks of 100. For 250: integral 2, remainder
                // 50. The first call fetches page 1 with 100 rows. For 50: integral 0, so one
                // request asks for 50 rows.
                int pageSize = Integer.parseInt(vo.getPageSize());
                float eliminate = pageSize / 100;
                int integral = (int) Math.floor(eliminate);
                int remainder = pageSize % 100;
                allalarmInfos.clear();
                alertDatas.clear();
                adapter.notifyDataSetChanged();
                progressDialog.show();
                initDatas(vo, integral, remainder, 1, integral > 0 ? 100 : remainder);

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean refreshing = swipeRefreshLayout.isRefreshing();
        if (refreshing) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean refreshing = swipeRefreshLayout.isRefreshing();
        if (refreshing) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void centerClikListener() {
    }

    @Override
    public void rightClikListener() {
        Bundle bundle = new Bundle();
        bundle.putString("from", AlarmBoxAlertInfoPage.class.getSimpleName());
        // The box list goes to the search screen. Request code 1 makes the result come back to
        // onActivityResult.
        bundle.putSerializable("reqAlterBoxList", alterboxListResp);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(AlarmBoxAlertInfoPage.this, AlertSearchPage.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Sends one page request. integral is how many full blocks of 100 are left including this one,
     * and page is its 1-based number. The reply decides whether to queue the next page.
     */
    private void initDatas(final AlterboxAlarminfoReq vo, final int integral, final int remainder, final int page, final int number) {
        MessageHandler messageHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (getHttpRespStatus() == 200) {

                    // Tracing 250 (2, 50): page 1 queues page 2 with (1, 50); page 2, with a
                    // remainder, queues page 3 with (0, 50); page 3 rebuilds the view. For 200 (2,
                    // 0), page 2 ends the chain.
                    if (integral > 1) {
                        initDatas(vo, integral - 1, remainder, page + 1, integral - 1 > 0 ? 100 : remainder);
                        RespHandle(getDatas(), false);
                    } else if (integral == 1) {
                        if (remainder != 0) {
                            RespHandle(getDatas(), false);
                            // The last page asks for 100 rows at page + 1, so the remainder does
                            // not change the page size.
                            initDatas(vo, 0, remainder, page + 1, 100);
                        } else {
                            RespHandle(getDatas(), true);
                        }
                    } else {
                        RespHandle(getDatas(), true);
                    }
                } else {
                    // An HTTP error ends the chain and shows the status code. Alarms already added
                    // stay in allalarmInfos and are not shown.
                    dism();
                    showToolTipText(getHttpRespStatus() + "");
                }
            }
        };
        Task task = new Task();
        task.setCmd(HttpCmd.alterboxalarminfo.getValue());
        // A new request each time carries a fresh token and timestamp. Only the box and dates come
        // from vo.
        AlterboxAlarminfoReq alterboxAlarminfoReq = new AlterboxAlarminfoReq();
        alterboxAlarminfoReq.setToken(getApp().getAppDatas().getToken());
        alterboxAlarminfoReq.setAccessUrl(getString(R.string.default_app_url));
        alterboxAlarminfoReq.setTimestamp(DateUtil.getTimestamp());
        alterboxAlarminfoReq.setBox_id(vo.getBox_id());
        alterboxAlarminfoReq.setEndDate(vo.getEndDate());
        alterboxAlarminfoReq.setStartDate(vo.getStartDate());
        alterboxAlarminfoReq.setPageNo(page + "");
        alterboxAlarminfoReq.setPageSize(number + "");
        Log.i("wst", alterboxAlarminfoReq.getReqXml());
        task.setReqVo(alterboxAlarminfoReq);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(messageHandler);
        // The task is only queued here. messageHandler runs when the reply arrives.
        HttpServices.getInstance().tasksQueues.put(task);
    }

    /**
     * Fills boxNameList, which is only ever added to. It is called from onCreate, so it runs once
     * per activity.
     */
    private void reqAlterBoxList() {
        progressDialog.setMessage("正在获取列表");
        progressDialog.show();
        MessageHandler messageHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (getHttpRespStatus() == 200) {
                    List datas = getDatas();
                    if (datas.size() > 0) {
                        alterboxListResp = (AlterboxListResp) datas.get(0);
                        for (int i = 0; i < alterboxListResp.getBoxs().size(); i++) {
                            Map<String, String> boxEntry = new HashMap<String, String>();
                            boxEntry.put("box_id", alterboxListResp.getBoxs().get(i).getBox_id());
                            boxEntry.put("box_name", alterboxListResp.getBoxs().get(i).getBox_name());
                            boxNameList.add(boxEntry);
                        }
                        // (1, 0, 1, 100) means a single page of 100 that ends the chain and
                        // rebuilds the view.
                        initDatas(alterboxAlarminfoReq, 1, 0, 1, 100);
                    } else {
                        showToolTipText("获取数据有误，请检查网络是否通畅！");
                        dism();
                    }
                } else {
                    // The toast and dism run only while the inherited progressDialog is still
                    // showing.
                    if (progressDialog.isShowing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showToolTipText("获取数据有误，请检查网络是否通畅！");
                        dism();
                    }
                }
            }
        };
        Task task = new Task();
        task.setCmd(HttpCmd.alterboxList.getValue());
        AlterboxListReq vo = new AlterboxListReq();
        vo.setToken(getApp().getAppDatas().getToken());
        vo.setAccessUrl(getString(R.string.default_app_url));
        vo.setTimestamp(DateUtil.getTimestamp());
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(messageHandler);
        HttpServices.getInstance().tasksQueues.put(task);
    }


    /**
     * Closes every progress indicator. It is called on each ending path, whether success, empty
     * result or error.
     */
    private void dism() {
        if (progressDialogt.isShowing()) {
            progressDialogt.dismiss();
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Adds one row per alarm to alertDatas without clearing it, so callers clear it before a chain
     * begins.
     */
    private void initListView(final List<AlarmInfo> resp) {
        if (resp != null) {
            int i = 0;
            for (AlarmInfo alarmInfo : resp) {
                i++;
                Map<String, Object> map = new HashMap<String, Object>();
                // Linear search for the box name. With no match, the row has no "ItemTitle" key.
                for (int j = 0; j < boxNameList.size(); j++) {
                    if (alarmInfo.getBox_id().equals(boxNameList.get(j).get("box_id"))) {
                        map.put("ItemTitle", boxNameList.get(j).get("box_name"));
                        break;
                    }
                }
                map.put("alerttype", alarmInfo.getAlert_content());
                map.put("alert_time", alarmInfo.getAlter_time());
                map.put("resp", alarmInfo);
                if (alarmInfo.getIpcamAlarmInfo() != null) {
                    // The picture icon is set only for alarms that carry camera data.
                    map.put("image_pic", R.drawable.image_pic);
                }
                alertDatas.add(map);
            }
            // The empty-result tip depends on the total row count, not on this call's input.
            if (alertDatas.size() <= 0) {
                findViewById(R.id.tips).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tips).setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            a_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AlarmInfo resp1 = (AlarmInfo) alertDatas.get(position).get("resp");
                    Bundle bundle = new Bundle();
                    // The whole alarm list is sent along with the tapped position, which matches
                    // because both lists are filled in the same order.
                    bundle.putSerializable("resp", (Serializable) allalarmInfos);
                    bundle.putSerializable("reqAlterBoxList", alterboxListResp);
                    bundle.putInt("bunble1", position);
                    IntentUtil.switchIntent(AlarmBoxAlertInfoPage.this, AlertDetailInfoPage.class, bundle);
                }
            });
        }
    }


    @Override
    public void onRefresh() {
        // Refreshes a single page of 100 for the last searched box. The dates stay the ones set in
        // onCreate.
        alterboxAlarminfoReq.setBox_id(box_id);
        alertDatas.clear();
        allalarmInfos.clear();
        adapter.notifyDataSetChanged();
        initDatas(alterboxAlarminfoReq, 1, 0, 1, 100);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Only the first response element is read. A page with alarms is appended, and the view is
     * rebuilt only when isInitView is true. An empty page shows a toast and dismisses the dialogs
     * without rebuilding the list, unless it ends a chain whose earlier pages had alarms.
     */
    public void RespHandle(List respDatas, Boolean isInitView) {
        if (respDatas.size() == 0) {
            showToolTipText("无数据");
            dism();
        } else {
            AlterboxAlarminfoResp resp = (AlterboxAlarminfoResp) respDatas.get(0);
            if (resp.getAlarmInfos().size() > 0) {
                // Pages are appended as they arrive, with no check for duplicates.
                allalarmInfos.addAll(resp.getAlarmInfos());
                if (isInitView) {
                    dism();
                    initListView(allalarmInfos);
                }
            } else if (isInitView && allalarmInfos.size() > 0) {
                // The chain's last page is empty: show what the earlier pages gathered.
                dism();
                initListView(allalarmInfos);
            } else {
                System.out.println("AlterboxList>>> 获取数据有误，请检查网络是否通畅!");
                showToolTipText("暂无数据");
                dism();
            }
        }
    }

}
