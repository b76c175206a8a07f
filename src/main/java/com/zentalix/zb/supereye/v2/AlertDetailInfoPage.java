/*
 * Shows alarm details as swipeable pages, one fragment per alarm, and opens at the index passed as
 * "bunble1". The "from" extra chooses the data source. Coming from the alert list page, it runs
 * AlertInfoService again with the serialized search and builds HistoryAlertResp pages once the
 * callback arrives. Coming from the alarm-box alert page, it takes a serialized AlarmInfo list
 * under "resp" and pairs each item with the AlterboxListResp under "reqAlterBoxList". The activity
 * registers with ActivityUtil on create and removes itself on destroy.
 */
package com.zentalix.zb.supereye.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.SaxXmlRequest;
import com.zentalix.zb.bean.AlarmInfo;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.services.CallBack;
import com.zentalix.zb.http.vo.AlterboxListResp;
import com.zentalix.zb.http.vo.HistoryAlertResp;
import com.zentalix.zb.supereye.service.AlertInfoService;
import com.zentalix.zb.supereye.v2.fragment.AlarmBoxAlertInfoFragment;
import com.zentalix.zb.supereye.v2.fragment.AlertInfoFragment;
import com.zentalix.zb.supereye.v2.vo.AlarmBoxAlertInfoPage;
import com.zentalix.zb.supereye.v2.vo.AlertSearchVo;
import com.zentalix.zb.util.ActivityUtil;

import java.util.List;

public class AlertDetailInfoPage extends FragmentActivity {

    private Button topLeft;

    private ViewPager viewPager;
    /**
     * Compared against canonical class names, so the sender must put the full canonical name under
     * "from".
     */
    private String from = "";
    private RequestQueue requestQueue;
    private Bundle bundle;
    /**
     * Filled only inside the service callback, and the pager adapter that reads it is created only
     * after that.
     */
    private List list;
    /**
     * Used only on the alarm-box path and taken from the intent as it is.
     */
    private List<AlarmInfo> alarmInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.addActivity(this);//添加到activity队列中进行管理
        setContentView(R.layout.alert_detal_info_activity);
        viewPager = (ViewPager) findViewById(R.id.alert_viewpager);
        TextView idTopCenter = (TextView) findViewById(R.id.text_top_show);
        idTopCenter.setText("报警详细信息");
        // Uses the application's shared Volley queue rather than one of its own.
        requestQueue = ((RockApplication) this.getApplication()).getRequestQueue();

        topLeft = (Button) findViewById(R.id.back_text);
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        initDatas();

    }

    /**
     * If "from" matches neither page, no adapter is set and the pager stays empty.
     */
    public void initDatas() {
        bundle = getIntent().getExtras();
        from = bundle.getString("from");
        if (from.equals(AlertInfoListPage.class.getCanonicalName())) {
            // The list is fetched again here, with the list page's search under "search", instead
            // of being passed in. "bunble1" is a page index into this list, so the list must come
            // back in the same order as the one the user tapped.
            AlertInfoService alertInfoService = new AlertInfoService(requestQueue);
            alertInfoService.setCallBackListener(new CallBack() {
                @Override
                public void onCallBack(SaxXmlRequest.SaxResponse response) {
                    list = response.getList();
                    // The adapter is created here, after list is assigned, so getCount never runs
                    // before the data exists.
                    viewPager.setAdapter(new AlertFragmentAdapter(
                            getSupportFragmentManager()));
                    // 从哪个页面跳转过来。跳到指定的页面
                    viewPager.setCurrentItem(getIntent().getExtras().getInt(
                            "bunble1"));
                }
            });
            alertInfoService.setUserOverDueCache(true);

            alertInfoService.execute((AlertSearchVo) bundle.getSerializable("search"));
        } else if (from.equals(AlarmBoxAlertInfoPage.class.
                getCanonicalName())) {
            // Unchecked cast: the "resp" extra must hold a List of AlarmInfo.
            alarmInfos = (List<AlarmInfo>) bundle.getSerializable("resp");
            viewPager.setAdapter(new AlarmBoxAlertFragmentAdapter(
                    getSupportFragmentManager()));
            // 从哪个页面跳转过来。跳到指定的页面
            viewPager.setCurrentItem(getIntent().getExtras().getInt(
                    "bunble1"));
        }

    }


    /**
     * Maps pager position directly to an index in list, so position n shows the nth
     * HistoryAlertResp.
     */
    public class AlertFragmentAdapter extends FragmentPagerAdapter {

        public AlertFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the default, which treats existing pages as unchanged, so a later data
            // change would not rebuild pages already created.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return AlertInfoFragment.newInstance((HistoryAlertResp) list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    public class AlarmBoxAlertFragmentAdapter extends
            FragmentPagerAdapter {

        public AlarmBoxAlertFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The same AlterboxListResp from the intent extras is passed to every page, next to
            // the AlarmInfo at that position.
            return AlarmBoxAlertInfoFragment.newInstance(alarmInfos.get(position),
                    (AlterboxListResp) getIntent().getExtras().getSerializable("reqAlterBoxList"));
        }

        @Override
        public int getCount() {
            return alarmInfos.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate so the tracked activity list does not keep
        // this finished page.
        ActivityUtil.removeActivity(this);//从activity队列中移除
    }
}
