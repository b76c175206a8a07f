/*
 * Lets the user edit a device's external-input alarm settings and send them to the device.
 * onCreate lays out the views, attaches the label listeners, then fills every control from the
 * OutAlertModel passed as the "io" extra. The right title button shows the progress dialog and
 * runs setAlertInfo on a worker thread. setAlertInfo sends a type 2 AlertConfigModel over a socket
 * to the device's RTSP address. handler turns the result codes into dialog dismissal and a
 * message.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.zentalix.rock.utils.Base64Util;
import com.zentalix.zb.defaulted.vo.AlertConfigModel;
import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.api.MessageCallback4RtspI;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.ndsip.Rtsp4NdispTask;
import com.zentalix.zb.ndsip.RtspReq4Ndisp;
import com.zentalix.zb.ndsip.RtspRespI;
import com.zentalix.zb.supereye.model.OutAlertModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.definedwidget.SlipButton;

import java.net.Socket;

public class OutAlertSettingActivity extends AlertSettingSupActivity {

    /**
     * On is sent as flag "1"; the label beside it shows normally open or normally closed.
     */
    private SlipButton outputStatus;
    private TextView outputStatusT;
    /**
     * The interval text is sent exactly as typed.
     */
    private EditText moveTimeE;
    private SlipButton ptzSlip;
    private SlipButton sdVideo;
    private SlipButton ftpPhoto;
    private SlipButton ftpVideo;
    private TextView touchTypeT;
    /**
     * This switch, not outputStatus, decides whether the model's switch field is sent as "on".
     */
    private SlipButton touchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        resetView();
    }

    public void initView() {
        setContentView(R.layout.out_alert_setting);
        initTop("返回", "外接报警设置", "完成");
        outputStatus = (SlipButton) findViewById(R.id.output_status);
        ftpPhoto = (SlipButton) findViewById(R.id.ftp_photograph);
        ftpVideo = (SlipButton) findViewById(R.id.ftp_video);
        ptzSlip = (SlipButton) findViewById(R.id.ptz_slip);
        outputStatusT = (TextView) findViewById(R.id.out_put_status_t);
        sdVideo = (SlipButton) findViewById(R.id.sd_video);
        touchType = (SlipButton) findViewById(R.id.touch_status);
        touchTypeT = (TextView) findViewById(R.id.touch_status_t);
        moveTimeE = (EditText) findViewById(R.id.move_time_e);
        // Set before initAlertMibilAEmail is called, so that inherited setup already sees the GPIO
        // alert type.
        alerttype = GPIO;
        initAlertMibilAEmail();
    }

    public void initListener() {
        // Both listeners only relabel the text beside their switch; no settings are sent until the
        // right button is tapped.
        outputStatus.setOnChangeListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean status) {
                if (status) {
                    outputStatusT.setText("常开");
                } else {
                    outputStatusT.setText("常闭");
                }
            }
        });

        touchType.setOnChangeListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean status) {
                if (status) {
                    touchTypeT.setText("开路");
                } else {
                    touchTypeT.setText("闭路");
                }
            }
        });
    }

    @Override
    public void centerClikListener() {

    }

    @Override
    public void rightListener() {
        progressDialog.setMessage("正在设置报警信息，请稍后！");
        progressDialog.show();
        // The socket connect blocks, so the send runs off the main thread and reports back through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setAlertInfo();
            }
        }).start();
    }

    /**
     * The handler is created with the activity on the main thread, so it may update views. 401
     * comes from a null callback response, ALERT_SET_SUCCESS from a non-null one and
     * FAIL_TO_CONNECT_DEVICE from a failed connect.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
                getApp().getAppDatas().setNeedFresh(true);
                showToolTipText("报警设置成功！");
            } else if (msg.what == FAIL_TO_CONNECT_DEVICE) {
                progressDialog.dismiss();
                showToolTipText("报警设置失败！");
            }
        }
    };

    public void setAlertInfo() {
        // Builds the request from the inherited resp in the same way as the motion screen: RTSP
        // address from the URL, then uid, CPU type, connection type and credentials.
        RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(resp.getUrl());
        req.setTutk_uid(resp.getTutk_uid());
        req.setCommandType(2);
        req.setDeviceCpuType(resp.getType());
        String authcode = Base64Util.getBASE64(resp.getDevice_username() + ":" + resp.getDevice_password());
        req.setAuthocode(authcode);
        req.setConntype(resp.getConntype());
        req.setDeviceUsername(resp.getDevice_username());
        req.setDevicePwd(resp.getDevice_password());
        MessageCallback4RtspI callback4RtspI = new MessageCallback4RtspI() {
            @Override
            public void callback4Rtsp(RtspRespI resp) {
                if (resp == null) {
                    handler.sendEmptyMessage(401);
                } else {
                    handler.sendEmptyMessage(ALERT_SET_SUCCESS);
                }
            }
        };
        req.setCallback(callback4RtspI);
        try {
            // The constructor connects or throws. An unreachable device goes to the catch and
            // posts FAIL_TO_CONNECT_DEVICE.
            Socket socket = new Socket(req.getRtspIp(), req.getRtspPort());
            req.setNdispCmd("setparam");
            AlertConfigModel model = new AlertConfigModel();
            // Type 2 is sent from this screen, while the motion screen sends 1.
            model.setType(2);
            if (touchType.isOn()) {
                model.setSwitch("on");
            }
            if (outputStatus.isOn()) {
                // When the output switch is off, flag is left unset rather than being sent as
                // another value.
                model.setFlag("1");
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
            if (ptzSlip.isOn()) {
                model.setPtz("on");
            }
            // Sent as raw text with no parsing or range check. "30" goes as "30", and an empty
            // field sends an empty string.
            model.setInterval(moveTimeE.getText().toString());
            req.setAlertConfigModel(model);
            // The open socket goes to the task along with the request. callback4RtspI reports the
            // outcome as 401 or ALERT_SET_SUCCESS.
            HttpServices.getInstance().sendPtzByRtsp(new Rtsp4NdispTask(req, socket));
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(FAIL_TO_CONNECT_DEVICE);
        }
    }

    public void resetView() {
        // Requires an OutAlertModel under the "io" extra, and it must have a nested alert model.
        OutAlertModel model = (OutAlertModel) getIntent().getExtras().get("io");
        touchType.setBtnStatus(model.isIoSwitch());
        if (model.isIoSwitch()) {
            touchTypeT.setText("开路");
        } else {
            touchTypeT.setText("闭路");
        }
        // The output label is set here from isFlag, and the matching switch is set further down
        // from the same value.
        if (model.isFlag()) {
            outputStatusT.setText("常开");
        } else {
            outputStatusT.setText("常闭");
        }
        // Concatenating with an empty string turns the int into text, so 30 becomes "30".
        moveTimeE.setText("" + model.getInterval());
        sdVideo.setBtnStatus(model.getAlertModel().isSdrec());
        ftpPhoto.setBtnStatus(model.getAlertModel().isFtpsnap());
        ftpVideo.setBtnStatus(model.getAlertModel().isFtprec());
        outputStatus.setBtnStatus(model.isFlag());
        ptzSlip.setBtnStatus(model.getAlertModel().isPtz());
    }
}
