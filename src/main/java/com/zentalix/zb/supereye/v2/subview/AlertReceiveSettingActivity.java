/*
 * Lists the phone numbers and email addresses bound for alarm delivery in two ListViews, and opens
 * AddBlindActivity with both lists. Loading is chained: onCreate shows the progress dialog and
 * calls getBlindMobile. Its success callback fills blindMobileList and then calls getBlindEmail,
 * whose callback dismisses the dialog and fills blindEmailList. setListViewByItem sizes a list to
 * fit all its rows. onRestart repeats the chain when the app-wide need-fresh flag is set.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.GetBlindEmailReq;
import com.zentalix.zb.http.vo.GetBlindEmailResp;
import com.zentalix.zb.http.vo.GetBlindMobileReq;
import com.zentalix.zb.http.vo.GetBlindMobileResp;
import com.zentalix.zb.supereye.adapter.AlertReceiveSettingAdapter;
import com.zentalix.zb.supereye.adapter.model.AdapterModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 报警接收设置
 *
 */
public class AlertReceiveSettingActivity extends SuperTopTitleActivity
{

    private ListView blindMobile;
    private ListView blindEmail;

    /**
     * Rows shown by the two adapters. Type 1 marks a phone row and type 2 an email row. An empty
     * result becomes a single placeholder row with its right-side view hidden.
     */
    private List<AdapterModel> blindMobileList = new ArrayList<AdapterModel>();
    private List<AdapterModel> blindEmailList = new ArrayList<AdapterModel>();
    private AlertReceiveSettingAdapter mobileAdapter;
    private AlertReceiveSettingAdapter EmailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        progressDialog.show();
        getBlindMobile();
    }

    @Override
    public void centerClikListener()
    {
    }

    public void initView()
    {
        setContentView(R.layout.alert_receive_settings);
        initTop("返回", "报警接收设置", "新增");
        blindMobile = (ListView)findViewById(R.id.blind_phone_number);
        blindEmail = (ListView)findViewById(R.id.blind_email);
        mobileAdapter = new AlertReceiveSettingAdapter(this, blindMobileList);
        blindMobile.setAdapter(mobileAdapter);
        EmailAdapter = new AlertReceiveSettingAdapter(this, blindEmailList);
        blindEmail.setAdapter(EmailAdapter);
    }

    public void getBlindMobile()
    {
        GetBlindMobileReq vo =new GetBlindMobileReq();
        // The request is sent through ReqService, and only a success callback is registered here.
        ReqService service =new ReqService(vo, HttpCmd.getBlindMobile.getValue(),this, null);
        service.setOnCallBackListener(new ReqService.CallBackListener()
        {
            @Override
            public void onSuccessCallBack(@SuppressWarnings("rawtypes") List datas)
            {
                // Clearing first keeps a refresh from onRestart from appending duplicate rows.
                blindMobileList.clear();

                // datas holds GetBlindMobileResp items. An empty result is replaced by one
                // placeholder row.
                if (datas.size() > 0)
                {
                    Iterator iterator =datas.iterator();
                    while (iterator.hasNext())
                    {
                        GetBlindMobileResp resp =(GetBlindMobileResp)iterator.next();
                        AdapterModel model =new AdapterModel();
                        model.setText1(resp.getMobile());
                        model.setType(1);
                        blindMobileList.add(model);
                    }
                }
                else
                {
                    AdapterModel model =new AdapterModel();
                    model.setText1("暂无绑定手机号码！");
                    model.setRightVisible(false);
                    blindMobileList.add(model);
                }
                mobileAdapter.notifyDataSetChanged();
                setListViewByItem(blindMobile);
                // 手机号加载完后再加载邮箱
                getBlindEmail();
            }
        });
    }

    public void getBlindEmail()
    {
        GetBlindEmailReq vo =new GetBlindEmailReq();
        ReqService service =new ReqService(vo, HttpCmd.getBlindEmail.getValue(), this, null);
        service.setOnCallBackListener(new ReqService.CallBackListener()
        {
            @Override
            public void onSuccessCallBack(@SuppressWarnings("rawtypes") List datas)
            {
                // The dialog shown by onCreate or onRestart is dismissed here, at the end of the
                // chain.
                progressDialog.dismiss();
                blindEmailList.clear();
                if (datas.size() > 0)
                {
                    Iterator iterator =datas.iterator();
                    while (iterator.hasNext())
                    {
                        GetBlindEmailResp resp =(GetBlindEmailResp)iterator.next();
                        AdapterModel model =new AdapterModel();
                        model.setText1(resp.getEmail());
                        model.setType(2);
                        blindEmailList.add(model);
                    }
                    EmailAdapter.notifyDataSetChanged();
                    // Only the non-empty branch resizes the email list; the placeholder branch
                    // keeps the current height.
                    setListViewByItem(blindEmail);
                }
                else
                {
                    AdapterModel model =new AdapterModel();
                    model.setText1("暂无绑定邮箱！");
                    model.setRightVisible(false);
                    blindEmailList.add(model);
                    EmailAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sizes listView to show every row without scrolling. Each row is measured with unspecified
     * specs and the dividers are added; for example, three rows of 60 px with 1 px dividers give
     * 60*3 + 1*2 = 182 px.
     */
    public void setListViewByItem(ListView listView)
    {
        int totalHeigth =0;
        ListAdapter adapter =listView.getAdapter();
        for (int i =0; i < adapter.getCount(); i++)
        {
            View view =adapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeigth +=view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams param =listView.getLayoutParams();
        // There is one divider fewer than rows. Both callbacks leave at least one row, so count -
        // 1 is not negative when called from them.
        param.height =totalHeigth + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(param);
    }

    @Override
    public void rightClikListener()
    {
        // The arrays copy the text of every row, including the placeholder text when nothing is
        // bound.
        String[] emailData =new String[blindEmailList.size()];
        String[] mobileData =new String[blindMobileList.size()];
        for (int i =0; i < emailData.length; i++)
        {
            emailData[i] =blindEmailList.get(i).getText1();
        }
        for (int i =0; i < mobileData.length; i++)
        {
            mobileData[i] =blindMobileList.get(i).getText1();
        }
        Bundle bundle =new Bundle();
        bundle.putStringArray("emailData", emailData);
        bundle.putStringArray("mobileData", mobileData);
        IntentUtil.switchIntent(this, AddBlindActivity.class, bundle);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if(getApp().getAppDatas().isNeedFresh()){
        	// Runs the same load chain as onCreate, with a refresh message. The need-fresh flag is
        	// cleared after the chain starts.
        	progressDialog.setMessage("正在刷新数据，请稍后...");
        	progressDialog.show();
        	getBlindMobile();
            getApp().getAppDatas().setNeedFresh(false);
        }
    }

}
