/*
 * Shows one device's name and order number, taken from the DevicelistResp passed in the "bunble1"
 * extra, and lets the user change either one through EditorPage. Each row opens the editor for a
 * result with its own request code: 1 for the name, 2 for the order. onActivityResult pairs the
 * returned value with the other field's current on-screen text and calls updateDevice, which sends
 * both in one UpdatedeviceReq. On success the new values go into the static fields and the app's
 * refresh flags, and the account's cached device rows are deleted from the local LitePal store.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.http.vo.UpdatedeviceReq;
import com.zentalix.zb.supereye.v2.Grouplist;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.LogUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 设备重命名和设置顺序
 */
public class DeviceInfo extends SuperTopTitleActivity
{

    private LinearLayout device_name_rel;

    private LinearLayout device_order_rel;

    private TextView text_device_name;

    private TextView text_device_order;

    private List<DevicelistResp> devicelistResps;

    /**
     * Device id, channel and seqid are copied from resp in initView. id and ch go into every
     * update request, and id and seqid go into each editor's extras.
     */
    private String id;

    private int ch;

    private String seqId;

    //当前所点设备id
    public static String deviceId;

    //当前所点设备的seqid
    public static String editedSeqid;

    //排序号
    public static int editedOrder;

    //设备名称
    public static String editedName;

    private List<DevicelistResp> devicelistResps1;

    private List<DevicelistResp> devicelistResps2;

    /**
     * Overwritten in onCreate with the deserialized device before initView reads it.
     */
    private DevicelistResp resp = new DevicelistResp();

    /**
     * The last name and order the platform accepted. They seed the editors' "input" and change
     * only in the success callback, not when the user edits.
     */
    private String deviceName = "";

    private int orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
        initTop("返回", "平台参数", "");

        // The extras must hold a Serializable DevicelistResp under "bunble1". initView reads resp,
        // so this assignment has to run first.
        resp = (DevicelistResp) getIntent().getExtras().getSerializable("bunble1");
        initView();
        initListener();

    }

    public void initView()
    {
        device_name_rel = (LinearLayout) findViewById(R.id.device_name_rel);
        device_order_rel = (LinearLayout) findViewById(R.id.device_order_rel);
        text_device_name = (TextView) findViewById(R.id.text_device_name);
        text_device_order = (TextView) findViewById(R.id.text_device_order);
        id = resp.getDeviceid();
        ch = resp.getCh();
        seqId = resp.getSeqid();

        LogUtil.info("getDeviceid:" + resp.getDeviceid());
        deviceName = resp.getName();
        orderNo = resp.getOrderno();

        text_device_name.setText(deviceName);
        text_device_order.setText(orderNo + "");

    }

    public void initListener()
    {
        device_name_rel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A default-user account is stopped here, before the editor opens, so no update
                // request is ever sent for it.
                if (getApp().getAppDatas().isDefaultUser())
                {
                    showToolTipText("体验账号无法修改设备名称！");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("seqid", seqId);
                bundle.putString("topTitle", "设备名称修改");
                bundle.putString("input", deviceName);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(DeviceInfo.this, EditorPage.class);
                // Request code 1 tells onActivityResult that the returned "input" is a new name.
                DeviceInfo.this.startActivityForResult(intent, 1);

            }
        });

        device_order_rel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (getApp().getAppDatas().isDefaultUser())
                {
                    showToolTipText("体验账号无法修改设备排序号！");
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("topTitle", "设备排序修改");
                // The order number goes to the editor as a string under "input"; it comes back as one.
                bundle.putString("input", orderNo + "");
                bundle.putString("seqid", seqId);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(DeviceInfo.this, EditorPage.class);
                // Request code 2 tells onActivityResult that the returned "input" is a new order
                // number.
                DeviceInfo.this.startActivityForResult(intent, 2);

            }
        });

    }

    /**
     * 
     * 修改设备名称和排序号
     * @param devicename
     * @param orderno 
     */
    public void updateDevice(final String devicename, final String orderno)
    {
        // Only the success callback below dismisses this dialog.
        progressDialog.setMessage("正在更新数据");
        progressDialog.show();

        // The name and order are both sent every time, so editing one field resends the other
        // field's displayed value unchanged.
        UpdatedeviceReq vo = new UpdatedeviceReq();
        vo.setCh(ch);
        vo.setDeviceid(id);
        vo.setDevicename(devicename);
        vo.setOrderno(orderno);
        ReqService service =
                new ReqService(vo, HttpCmd.callBackInfo.getValue(), this, null);
        service.setOnCallBackListener(new ReqService.CallBackListener()
        {
            public void onSuccessCallBack(List datas)
            {

                // Two flags are raised for a refresh: the app-data flag and Grouplist.isChange.
                getApp().getAppDatas().setNeedFresh(true);
                DeviceInfo.this.showToolTipText(((Resp) datas.get(0)).getInfo());
                deviceId = id;
                // orderno must be a decimal integer string, because Integer.parseInt throws
                // otherwise. For example, "7" gives editedOrder 7.
                editedOrder = Integer.parseInt(orderno);
                editedName = devicename;
                editedSeqid = seqId;
                // The editors open next time with the values the platform now has.
                deviceName = devicename;
                orderNo = editedOrder;
                Grouplist.isChange = 1;

                // Deletes every cached DevicelistResp row whose account equals the logged-in
                // username, so the local copy no longer holds the old name or order.
                DataSupport.deleteAll(DevicelistResp.class, "account = ?", getApp().getAppDatas()
                        .getUsername());
                progressDialog.dismiss();

            };
            
            @Override
            public void notXml200Callback(List datas, Context context,
            		LoadingProgressBar progressBar, int ResponseCode) {
            	// The base handling is kept, and the numeric HTTP response code is also shown as a
            	// toast.
            	super.notXml200Callback(datas, context, progressBar, ResponseCode);
            	DeviceInfo.this.showToolTipText(ResponseCode+"");
            }
        });

    }

    @Override
    public void centerClikListener()
    {

    }

    @Override
    public void rightClikListener()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // data is null when the editor finishes without setting a result, for example on back, and
        // then nothing is updated.
        if (data != null)
        {
            Bundle bundle = data.getExtras();

            switch (requestCode)
            {
                case 1:

                    // This local deviceName shadows the field of the same name, which keeps the
                    // old value until the update succeeds.
                    String deviceName = bundle.getString("input");

                    // The order is read from the on-screen text, so a name change resends the
                    // order currently displayed.
                    String orderNo = text_device_order.getText().toString();

                    // EditorPage shows the old name only as a hint. Pressing done without typing
                    // therefore returns "" and is rejected here.
                    if (deviceName == null || deviceName.equals(""))
                    {
                        showToolTipText("设备名称不能为空！");
                    } else
                    {
                        // The label changes before the platform answers, while the fields change
                        // only on success.
                        text_device_name.setText(deviceName);
                        updateDevice(deviceName, orderNo);
                    }

                    break;
                case 2:

                    String newOrderNo = bundle.getString("input");

                    // The currently displayed name is resent together with the new order.
                    String currentName = text_device_name.getText().toString();

                    text_device_order.setText(bundle.getString("input"));

                    updateDevice(currentName, newOrderNo);

                    break;
            }
        }

    }

}
