/*
 * Shows an alarm box's name and order number taken from the launch extras, and lets a non-demo
 * user change either one through EditorPage. Each row starts EditorPage for a result, with request
 * code 1 for the name or 2 for the order number, and passes the current value under 'input'.
 * onActivityResult reads the edited 'input' back and calls reqAlterboxUpdata. That method always
 * sends both the name and the order number, taking the unchanged one from its label. It queues the
 * request as a Task, and the Task's handler updates only the edited label once the HTTP status is
 * 200.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AlterboxUpdateReq;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

public class AlarmBoxInfo extends SuperTopTitleActivity {


    private LinearLayout device_name_rel;
    private LinearLayout device_order_rel;
    private LinearLayout device_id_rel;

    private TextView text_device_name;
    private TextView text_device_order;
    private TextView text_device_id;

    /**
     * Launch extras must also hold 'id', which reqAlterboxUpdata sends as the box id. The row
     * listeners write 'topTitle' and 'input' into this same bundle before passing it on, so
     * EditorPage also receives the box's own extras.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);

        bundle = getIntent().getExtras();

        initTop("返回", "报警盒参数", "");

        initView();
    }

    private void initView() {
        device_name_rel = (LinearLayout) findViewById(R.id.device_name_rel);
        device_order_rel = (LinearLayout) findViewById(R.id.device_order_rel);
        device_id_rel = (LinearLayout) findViewById(R.id.device_id_rel);

        text_device_name = (TextView) findViewById(R.id.text_device_name);
        text_device_order = (TextView) findViewById(R.id.text_device_order);
        text_device_id = (TextView) findViewById(R.id.text_device_id);

        // text_device_id is never filled in this class, and its row has no listener.
        text_device_name.setText(bundle.get("name").toString());
        text_device_order.setText(bundle.get("orderNo").toString());

        device_name_rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Default (trial) accounts get a toast instead of the editor.
                if (AlarmBoxInfo.this.getApp().getAppDatas().isDefaultUser()) {
                    showToolTipText("体验账号无法修改设备名称！");
                } else {

                    bundle.putString("topTitle", "设备名称修改");
                    Intent i = new Intent();

                    bundle.putString("input", text_device_name.getText().toString());
                    i.putExtras(bundle);
                    i.setClass(AlarmBoxInfo.this, EditorPage.class);
                    // Request code 1 tells onActivityResult that the returned 'input' is a new
                    // name.
                    startActivityForResult(i, 1);
                }
            }
        });

        device_order_rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AlarmBoxInfo.this.getApp().getAppDatas().isDefaultUser()) {
                    showToolTipText("体验账号无法修改设备名称！");
                } else {
                    bundle.putString("topTitle", "设备名称修改");
                    Intent i = new Intent();

                    bundle.putString("input", text_device_order.getText().toString());
                    i.putExtras(bundle);
                    i.setClass(AlarmBoxInfo.this, EditorPage.class);
                    // Request code 2 marks the returned 'input' as a new order number.
                    startActivityForResult(i, 2);
                }
            }
        });
    }


    @Override
    public void centerClikListener() {

    }

    @Override
    public void rightClikListener() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current label values supply whichever field the edit did not change.
        String deviceName = null;
        String orderNo = null;
        deviceName = text_device_name.getText().toString();
        orderNo = text_device_order.getText().toString();
        // resultCode is not checked; any non-null result intent is processed.
        if (data != null) {
            // This local shadows the field. It holds the editor's result, while reqAlterboxUpdata
            // still reads the box id from the field.
            Bundle bundle;
            bundle = data.getExtras();

            // An empty edited value sends nothing and only shows a toast.
            if (!bundle.getString("input").toString().equals("")) {

                switch (requestCode) {
                    case 1: {
                        // Name edit, for example with labels 'Box A' and '3' and the editor
                        // returning 'Garage': the request carries name 'Garage', order number 3
                        // and type 1.
                        reqAlterboxUpdata(bundle.getString("input"), Integer.parseInt(orderNo), 1);
                    }
                    break;
                    case 2: {
                        String input = bundle.getString("input");
                        int newOrderNo;
                        try {
                            // Order edit, for example with name 'Box A' and input '7': the request
                            // carries 'Box A', 7 and type 2. Input such as '7a', or a number
                            // outside the int range, is caught below.
                            newOrderNo = Integer.parseInt(input);
                        } catch (NumberFormatException e) {
                            // Not a whole number an int holds: nothing is sent.
                            showToolTipText("排序号必须是数字");
                            break;
                        }
                        reqAlterboxUpdata(deviceName, newOrderNo, 2);
                    }
                    break;
                }


            } else {
                showToolTipText("修改值不能为空");
            }
        }
    }

    /**
     * type only decides which label the success handler updates; the request itself always carries
     * both values.
     */
    private void reqAlterboxUpdata(String name, int orderNo, int type) {
        final String newName = name;
        final int newOrderNo = orderNo;
        final int updateType = type;

        MessageHandler messageHandler = new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The inherited progressDialog is closed whenever a response arrives, whether it
                // succeeded or not.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Only status 200 counts as success. Any other status leaves both labels unchanged
                // and is appended to the toast.
                if (this.getHttpRespStatus() == 200) {

                    showToolTipText("修改成功");
                    if (updateType == 1) {
                        text_device_name.setText(newName);
                    } else {
                        // Turns the int back into text for the label.
                        text_device_order.setText(newOrderNo + "");
                    }

                } else {
                    System.out.println("AlterboxList>>> 获取数据有误，请检查网络是否通畅!");
                    showToolTipText("获取数据有误，请检查网络是否通畅！" + this.getHttpRespStatus());
                }


            }


        };

        Task task = new Task();

        task.setCmd(HttpCmd.alterboxupdate.getValue());

        AlterboxUpdateReq vo = new AlterboxUpdateReq();

        vo.setToken(getApp().getAppDatas().getToken());

        vo.setAccessUrl(getString(R.string.default_app_url));

        vo.setTimestamp(DateUtil.getTimestamp());

        // The box id comes from the launch extras held in the field, not from the editor's result.
        vo.setBoxId(bundle.getString("id").toString());


        vo.setBoxName(newName);
        vo.setOrderNo(newOrderNo);
        task.setReqVo(vo);

        task.setHttpClient(HttpClient.getInstance());

        task.setHandler(messageHandler);

        // The task goes onto the shared HttpServices queue, and the handler set above receives its
        // outcome.
        HttpServices.getInstance().tasksQueues.put(task);


    }

}
