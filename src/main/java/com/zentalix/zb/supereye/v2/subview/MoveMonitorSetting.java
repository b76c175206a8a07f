/*
 * Lets the user edit a device's motion-detection alarm options and send them to the device.
 * onCreate builds the views, fills the switches from the MoveAlertModel passed in the intent, then
 * attaches the listeners. Tapping the right title button shows the progress dialog and runs
 * setAlertInfo on a worker thread. setAlertInfo opens a socket to the device's RTSP address and
 * hands a "setparam" request carrying an AlertConfigModel to HttpServices. Results return as
 * message codes to the handler, which closes the dialog and shows the outcome on the main thread.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.zentalix.rock.utils.Base64Util;
import com.zentalix.zb.defaulted.vo.AlertConfigModel;
import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.api.MessageCallback4RtspI;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.ndsip.Rtsp4NdispTask;
import com.zentalix.zb.ndsip.RtspReq4Ndisp;
import com.zentalix.zb.ndsip.RtspRespI;
import com.zentalix.zb.supereye.model.MoveAlertModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.definedwidget.SlipButton;
import com.zentalix.zb.util.LogUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class MoveMonitorSetting extends AlertSettingSupActivity {

    private static final String TAG = MoveMonitorSetting.class.getSimpleName();

    /**
     * Master motion alarm switch; its state sets both the status label and whether the model's
     * switch field is sent as "on".
     */
    private SlipButton alarmSwitch;
    private TextView moveVideoSwitch;
    private SlipButton sdVideo;
    private SlipButton ftpPhoto;
    private SlipButton ftpVideo;
    private SlipButton relayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because setView and initListener use the views it looks up.
        initView();
        setView();
        initListener();
    }

    public void initView() {
        setContentView(R.layout.move_monitor_setting);
        initTop("返回", "移动侦测设置", "完成");
        alarmSwitch = (SlipButton) findViewById(R.id.slip_btn);
        ftpPhoto = (SlipButton) findViewById(R.id.ftp_photograph);
        ftpVideo = (SlipButton) findViewById(R.id.ftp_video);
        moveVideoSwitch = (TextView) findViewById(R.id.move_vedio_status);
        sdVideo = (SlipButton) findViewById(R.id.sd_video);
        relayBtn = (SlipButton) findViewById(R.id.relay_switch_btn);
        // Set before initAlertMibilAEmail is called, so that inherited setup already sees the
        // motion alert type.
        alerttype=MOVE_ALERT_TYPE;
        initAlertMibilAEmail();
    }

    public void initListener() {
        // Only relabels the status text; nothing reaches the device until the right title button
        // is tapped.
        alarmSwitch.setOnChangeListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean status) {
                if (status) {
                    moveVideoSwitch.setText("报警已开启");
                } else {
                    moveVideoSwitch.setText("报警已关闭");
                }
            }
        });

        // Both FTP listeners do nothing, so these switches matter only when setAlertInfo reads
        // them.
        ftpPhoto.setOnChangeListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean status) {
            }
        });

        ftpVideo.setOnChangeListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean status) {
            }
        });
    }

    @Override
    public void rightListener() {
        progressDialog.setMessage("正在设置报警信息，请稍后！");
        progressDialog.show();
        // The socket connect blocks and Android rejects network work on the main thread, so this
        // runs on a worker thread and reports back only through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setAlertInfo();
            }
        }).start();
    }


    public void setAlertInfo() {
        // Everything comes from the inherited resp: the URL gives the RTSP host and port, and the
        // rest supplies the uid, CPU type, connection type and credentials.
        RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(resp.getUrl());
        req.setTutk_uid(resp.getTutk_uid());
        req.setCommandType(2);
        req.setDeviceCpuType(resp.getType());
        // The auth code is built from the string "username:password", for example "admin:1234" for
        // user admin with password 1234.
        String authcode = Base64Util.getBASE64(resp.getDevice_username() + ":" + resp.getDevice_password());
        req.setAuthocode(authcode);
        req.setConntype(resp.getConntype());
        req.setDeviceUsername(resp.getDevice_username());
        req.setDevicePwd(resp.getDevice_password());
        // This may run off the main thread, so it only posts codes to handler: 401 for a null
        // response, ALERT_SET_SUCCESS for any other.
        MessageCallback4RtspI callback4RtspI = new MessageCallback4RtspI() {
            @Override
            public void callback4Rtsp(RtspRespI resp) {
                LogUtil.info("resp is null?" + resp);
                if (resp == null) {
                    handler.sendEmptyMessage(401);
                } else {
                    handler.sendEmptyMessage(ALERT_SET_SUCCESS);
                }
            }
        };
        req.setCallback(callback4RtspI);
        try {
            // This constructor already connects, blocking until it succeeds or throws. An
            // unreachable device lands in the catch and posts FAIL_TO_CONNECT_DEVICE.
            Socket socket = new Socket(req.getRtspIp(), req.getRtspPort());
            SocketAddress address = new InetSocketAddress(req.getRtspIp(), req.getRtspPort());
            if (!socket.isConnected()) {
                socket.connect(address, 20000);
            }
            req.setNdispCmd("setparam");
            AlertConfigModel model = new AlertConfigModel();
            // Type 1 is sent from this screen, while the external alarm screen sends 2.
            model.setType(1);
            // A switch that is off leaves its field unset rather than sending "off".
            if (alarmSwitch.isOn()) {
                model.setSwitch("on");
            }
            if (sdVideo.isOn()) {
                model.setSdrec("on");
            }
            if (ftpPhoto.isOn()) {
                model.setFtpsnap("on");
            }
            if (ftpVideo.isOn()) {
                model.setFtprec("on");
            }
            if (relayBtn.isOn()) {
                model.setRelay("on");
            }
            req.setAlertConfigModel(model);
            // The open socket goes to the task with the request, and the callback set above
            // reports the result.
            HttpServices.getInstance().sendPtzByRtsp(new Rtsp4NdispTask(req, socket));
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(FAIL_TO_CONNECT_DEVICE);
        }
    }

    public void setView() {
        // Requires a MoveAlertModel under the "md" extra, and it must hold a nested alert model
        // for the lines below.
        MoveAlertModel model = (MoveAlertModel) getIntent().getExtras().get("md");
        alarmSwitch.setBtnStatus(model.isMdSwitch());
        if (model.isMdSwitch()) {
            moveVideoSwitch.setText("报警已开启");
        } else {
            moveVideoSwitch.setText("报警已关闭");
        }
        sdVideo.setBtnStatus(model.getAlertModel().isSdrec());
        ftpPhoto.setBtnStatus(model.getAlertModel().isFtpsnap());
        ftpVideo.setBtnStatus(model.getAlertModel().isFtprec());
        relayBtn.setBtnStatus(model.getAlertModel().isRelay());

    }


    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch the
     * dialog and views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("data", "msg.what:" + msg.what);
            if (msg.what == 401) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                showToolTipText("连接超时！");
            } else if (msg.what == ALERT_INFO_NOT_FOUND) {
                progressDialog.dismiss();
                showToolTipText("获取报警信息失败！");
            } else if (msg.what == ALERT_SET_SUCCESS) {
                progressDialog.dismiss();
                // Only a successful set marks the app data as needing a refresh.
                getApp().getAppDatas().setNeedFresh(true);
                showToolTipText("报警设置成功！");
            } else if (msg.what == FAIL_TO_CONNECT_DEVICE) {
                progressDialog.dismiss();
                showToolTipText("报警设置失败！");
            }
        }
    };
}
