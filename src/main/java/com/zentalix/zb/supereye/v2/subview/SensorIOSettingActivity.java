/*
 * Shows and edits a device's motion-sensor (GPIO) alert options. The switches are first set from
 * the SensorIOModel passed in the intent. When the top-right button is tapped, the current switch
 * states are sent to the device over an RTSP socket. onCreate must call initView first, because
 * initListener and setView use the views it looks up. The send runs on a background thread, and
 * both the device callback and any exception become messages for handler, which dismisses the
 * progress dialog and shows the outcome.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zentalix.rock.utils.Base64Util;
import com.zentalix.zb.defaulted.vo.AlertConfigModel;
import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.api.MessageCallback4RtspI;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.ndsip.Rtsp4NdispTask;
import com.zentalix.zb.ndsip.RtspReq4Ndisp;
import com.zentalix.zb.ndsip.RtspRespI;
import com.zentalix.zb.supereye.model.SensorIOModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.definedwidget.SlipButton;
import com.zentalix.zb.util.LogUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SensorIOSettingActivity extends AlertSettingSupActivity {
	private SlipButton alarmSwitch;
	private SlipButton ftpPhoto, ftpVideo;
	private SlipButton ptzSlip;
	/**
	 * A text label, not a switch. It shows the open or closed text for alarmSwitch and is updated
	 * by that switch's listener and by setView.
	 */
	private TextView moveVideoSwitch;//人体感应视频开关
	private SlipButton sdVideo;
	private SlipButton relayBtn;//继电器开关

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		setView();
	}

	
	
	public void initView(){
		setContentView(R.layout.sensor_io_setting);
		initTop("返回", "人体感应报警设置", "完成");
	
		alarmSwitch = (SlipButton) findViewById(R.id.slip_btn);		
		ftpPhoto = (SlipButton) findViewById(R.id.ftp_photograph);
		ftpVideo = (SlipButton) findViewById(R.id.ftp_video);
		ptzSlip = (SlipButton) findViewById(R.id.ptz_slip);
		moveVideoSwitch = (TextView) findViewById(R.id.move_vedio_status);
		sdVideo=(SlipButton)findViewById(R.id.sd_video);
		relayBtn=(SlipButton)findViewById(R.id.relay_switch_btn);
		// alerttype is set to GPIO before the inherited initAlertMibilAEmail is called.
		alerttype=GPIO;
		initAlertMibilAEmail();
		
	}
    
	/**
	 * Result codes: 401 means a null device response, ALERT_SET_SUCCESS means success, and
	 * FAIL_TO_CONNECT_DEVICE means an exception while sending. No code in this class sends
	 * ALERT_INFO_NOT_FOUND.
	 */
	Handler handler=new Handler(){
		// The handler is created with the activity on the main thread, so these UI calls are
		// allowed even though messages come from the socket thread and the device callback.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==401){
				// Only this branch wraps the dismiss in a catch that ignores any exception.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				showToolTipText("连接超时！");
			}else if(msg.what==ALERT_INFO_NOT_FOUND){
				progressDialog.dismiss();
				showToolTipText("获取报警信息失败！");
			}else if(msg.what==ALERT_SET_SUCCESS){
				progressDialog.dismiss();
				// After a successful set, the app data is marked as needing a refresh.
				getApp().getAppDatas().setNeedFresh(true);
				showToolTipText("报警设置成功！");
			}else if(msg.what==FAIL_TO_CONNECT_DEVICE){
				progressDialog.dismiss();
				showToolTipText("报警设置失败！");
			}
		};
	};
	
	public void initListener(){
		// Only alarmSwitch's listener does anything: it keeps the label in step with the switch.
		// The two FTP listeners are empty, and every switch is read directly in setAlertInfo.
		alarmSwitch.setOnChangeListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void onChanged(boolean CheckState) {
				
				if (CheckState) {
					moveVideoSwitch.setText("开启");
				}else {
					moveVideoSwitch.setText("关闭");
				}
				
			}
		});
		
		ftpPhoto.setOnChangeListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void onChanged(boolean CheckState) {
								
			}
		});
		
		ftpVideo.setOnChangeListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void onChanged(boolean CheckState) {
								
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
		// setAlertInfo opens a blocking socket, so it runs off the main thread and reports back
		// through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				setAlertInfo();
			}
		}).start();
	}
	
	public void setAlertInfo(){
		  // resp is the inherited device record. Its URL, uid, type, credentials and connection
		  // kind fill the request.
		  RtspReq4Ndisp req=ControlUtil.getRtspReq4Ndisp(resp.getUrl());
	    req.setTutk_uid(resp.getTutk_uid());
	    req.setCommandType(2);
	    req.setDeviceCpuType(resp.getType());
	    // The auth code is the Base64 encoding of "username:password".
	    String authcode=Base64Util.getBASE64(resp.getDevice_username()+":"+resp.getDevice_password());
	    req.setAuthocode(authcode);
	    req.setConntype(resp.getConntype());
	    req.setDeviceUsername(resp.getDevice_username());
	    req.setDevicePwd(resp.getDevice_password());
	    MessageCallback4RtspI callback4RtspI=new MessageCallback4RtspI() {
			@Override
			public void callback4Rtsp(RtspRespI resp) {
				LogUtil.info("resp is null?"+resp);
				if(resp==null){
					handler.sendEmptyMessage(401);
				}else{
					handler.sendEmptyMessage(ALERT_SET_SUCCESS);
				}
			}
		};
		req.setCallback(callback4RtspI);
		try {
			   // Any exception from opening the socket through queuing the task reaches the catch
			   // below as FAIL_TO_CONNECT_DEVICE.
			   Socket socket=new Socket(req.getRtspIp(), req.getRtspPort());
			    SocketAddress socAddress=new InetSocketAddress(req.getRtspIp(), req.getRtspPort());
			    if(!socket.isConnected()){
			    	socket.connect(socAddress, 20000);
			    }
				req.setNdispCmd("setparam");
				// Each option is set to "on" only when its switch is on. Nothing is set for a
				// switch that is off.
				AlertConfigModel alertConfigModel=new AlertConfigModel();
				alertConfigModel.setType(3);
				if(alarmSwitch.isOn())
					alertConfigModel.setSwitch("on");
				if(sdVideo.isOn())
					alertConfigModel.setSdrec("on");
				if(ftpPhoto.isOn())
					alertConfigModel.setFtpsnap("on");
				if(ftpVideo.isOn())
					alertConfigModel.setFtprec("on");
				if(relayBtn.isOn())
					alertConfigModel.setRelay("on");

				if(ptzSlip.isOn())
					alertConfigModel.setPtz("on");
				
				req.setAlertConfigModel(alertConfigModel);
				// The open socket and the request are handed together to a Rtsp4NdispTask, and the
				// reply arrives through the callback set above.
				HttpServices.getInstance().sendPtzByRtsp(new Rtsp4NdispTask(req, socket));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAIL_TO_CONNECT_DEVICE);
		}
	}
	
	
	/**
	 * The caller must pass a SensorIOModel under the "sensorIo" extra. Without extras, getExtras()
	 * returns null and this line throws. The label text is set here directly, next to the switch
	 * state.
	 */
	public void setView(){
		SensorIOModel sensorIO = (SensorIOModel)getIntent().getExtras().get("sensorIo");	
		alarmSwitch.setBtnStatus(sensorIO.isSensorIOSwitch());
		if (sensorIO.isSensorIOSwitch()) {
			moveVideoSwitch.setText("开启");
		}else {
			moveVideoSwitch.setText("关闭");
		}
		sdVideo.setBtnStatus(sensorIO.getAlertModel().isSdrec());
		ftpPhoto.setBtnStatus(sensorIO.getAlertModel().isFtpsnap());
		ftpVideo.setBtnStatus(sensorIO.getAlertModel().isFtprec());
		relayBtn.setBtnStatus(sensorIO.getAlertModel().isRelay());
		ptzSlip.setBtnStatus(sensorIO.getAlertModel().isPtz());
	}
	
	
	
	
	
	
	
	
	

}
