/*
 * Lists safe events fetched from the platform and re-queries them with filters chosen on a search
 * screen. onCreate binds the list view to a SimpleAdapter over rows and runs an unfiltered query.
 * Each query shows the progress dialog and, on success, replaces the rows with the new result. The
 * right title button opens SearchLogActivity for a result. onActivityResult turns its extras back
 * into a query.
 */
package com.zentalix.zb.supereye.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.GetSafeEventReq;
import com.zentalix.zb.http.vo.GetSafeEventResp;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.subview.SearchLogActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's safe events (logins, video views) of the account; "搜索" narrows them by date,
 * type and sub-account through SearchLogActivity.
 */
public class QuerySafeEvent extends SuperTopTitleActivity {

    /**
     * Request code for SearchLogActivity, matched again in onActivityResult.
     */
    private static final int SEARCH = 1;

    /**
     * The adapter's backing data. It is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged shows the new rows.
     */
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_safe_event);
        initTop("返回", "系统安全事件", "搜索");
        // The keys title, account and time map by position to the three TextViews. showEvents must
        // put the same keys.
        adapter = new SimpleAdapter(this, rows, R.layout.safe_event_adapter,
                new String[] { "title", "account", "time" },
                new int[] { R.id.tex_title, R.id.tex_username, R.id.tex_add_time });
        ((ListView) findViewById(R.id.query_safe_event_listView)).setAdapter(adapter);
        // Five empty strings load every event of the user's own account.
        query("", "", "", "", "");
    }

    /** Empty filters mean no limit; account "" = the user's own events. */
    public void query(String account, String startdate, String enddate, String type, String clientType) {
        GetSafeEventReq vo = new GetSafeEventReq();
        vo.setAccount(account);
        vo.setStartdate(startdate);
        vo.setEnddate(enddate);
        vo.setType(type);
        vo.setClientType(clientType);
        progressDialog.setMessage("正在获取数据，请稍后！");
        progressDialog.show();
        // Each call sends a new request and does not cancel an earlier one. If two are pending,
        // whichever answers last fills the list.
        ReqService service = new ReqService(vo, HttpCmd.getSafeEvent.getValue(), this, null);
        service.setOnCallBackListener(new ReqService.CallBackListener() {
            @Override
            public void onSuccessCallBack(List datas) {
                progressDialog.dismiss();
                showEvents(datas);
            }

            @Override
            public void notHttp200Callback(Context context, LoadingProgressBar loading) {
                // The dialog is closed before the base handler reports the error, so the screen is
                // not left blocked by the spinner.
                progressDialog.dismiss();
                super.notHttp200Callback(context, loading);
            }

            @Override
            public void notXml200Callback(List datas, Context context, LoadingProgressBar loading, int xmlcode) {
                progressDialog.dismiss();
                super.notXml200Callback(datas, context, loading, xmlcode);
            }
        });
    }

    private void showEvents(List datas) {
        // Clearing first makes a later query replace the old rows instead of adding to them.
        rows.clear();
        for (Object o : datas) {
            // Every element is cast to GetSafeEventResp. Any other type would throw
            // ClassCastException.
            GetSafeEventResp resp = (GetSafeEventResp) o;
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("title", resp.getOperaDesc());
            row.put("account", resp.getAccount());
            row.put("time", resp.getOperaTime());
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        // The tips view shows only for an empty result. For example, zero rows gives VISIBLE and
        // three rows gives GONE.
        findViewById(R.id.tips).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SearchLogActivity answers with result code 1.
        if (requestCode == SEARCH && resultCode == 1 && data != null && data.getExtras() != null) {
            Bundle b = data.getExtras();
            // Missing extras become empty strings, which means no filter.
            String account = b.getString("subAccount", ""), client = b.getString("clientType", "");
            // The first entry of either spinner, "默认(全部)", stands for "all".
            query(account.equals("默认(全部)") ? "" : account, b.getString("start", ""), b.getString("end", ""),
                    b.getString("type", ""), client.equals("默认(全部)") ? "" : client);
        }
    }

    @Override
    public void centerClikListener() {
    }

    @Override
    public void rightClikListener() {
        startActivityForResult(new Intent(this, SearchLogActivity.class), SEARCH);
    }
}
