/*
 * Builds the text of an NDISP request, laid out like an RTSP message, from fields filled in
 * through setters. getReqString writes a request line and a CSeq number from a counter shared by
 * all instances. It then writes either a URL line for plain commands or a Command line with
 * alert-setting parameters, followed by device, MAC, Base64 credential, connect-type and UID
 * headers and a closing blank line. Calling getReqString also changes the object when no device
 * type is set. clone and convertToStopCmd build fresh instances through the setters, and the
 * latter turns the copy into a stop command.
 */
package com.zentalix.zb.ndsip;

import android.util.Log;

import com.zentalix.zb.defaulted.vo.AlertConfigModel;
import com.zentalix.zb.http.api.MessageCallback4RtspI;
import com.zentalix.zb.util.Base64Util;

import java.net.URLEncoder;

/**
 * The clone method below builds its copy with new and setters and never calls Object.clone, so it
 * never throws CloneNotSupportedException despite declaring it.
 */
public class RtspReq4Ndisp implements RtspReqI,Cloneable{
	private String rtspIp;
	private int rtspPort;
	private String ndispCmd;
	private String ndispParam;
	private String deviceCpuType;
    private String deviceId;
    private String deviceIp;
    private int devicePort;
    private int deviceCh;
    private int deviceName;
    private String deviceUsername;
    private String devicePwd;
    
    private MessageCallback4RtspI callback;
    
    private String ipcammac;//ipcam的mac地址
    
    
    private int conntype;//链接状态标识
    
    private String authocode;//Authorization授权码
    
    private String tutk_uid;
    
    
    //用来判断是普通命令(1)还是报警设置命令
    private int commandType = 1;
	//如果是报警设置，报警的所有设置对象
	private AlertConfigModel alertConfigModel;
	
	public AlertConfigModel getAlertConfigModel() {
		return alertConfigModel;
	}
	public void setAlertConfigModel(AlertConfigModel alertConfigModel) {
		this.alertConfigModel = alertConfigModel;
	}
	public int getCommandType() {
		return commandType;
	}
	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}
	public String getRtspIp() {
		return rtspIp;
	}
	public void setRtspIp(String rtspIp) {
		this.rtspIp = rtspIp;
	}
	public int getRtspPort() {
		return rtspPort;
	}
	public void setRtspPort(int rtspPort) {
		this.rtspPort = rtspPort;
	}
	public String getNdispCmd() {
		return ndispCmd;
	}
	public void setNdispCmd(String ndispCmd) {
		this.ndispCmd = ndispCmd;
	}
	public String getNdispParam() {
		return ndispParam;
	}
	public void setNdispParam(String ndispParam) {
		this.ndispParam = ndispParam;
	}
	public String getDeviceCpuType() {
		return deviceCpuType;
	}
	public void setDeviceCpuType(String deviceType) {
		this.deviceCpuType = deviceType;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceIp() {
		return deviceIp;
	}
	public String getDeviceUsername() {
		return deviceUsername;
	}
	public void setDeviceUsername(String deviceUsername) {
		this.deviceUsername = deviceUsername;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}
	public int getDevicePort() {
		return devicePort;
	}
	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}
	public int getDeviceCh() {
		return deviceCh;
	}
	public void setDeviceCh(int deviceCh) {
		this.deviceCh = deviceCh;
	}
	@Override
	public String getReqString() {
		StringBuffer sb = new StringBuffer();
		sb.append("NDISP rtsp://" + getRtspIp() + ":" + getRtspPort() + " RTSP/1.0");
		sb.append("\r\n");
		// Each call to getReqString takes a new number from getReqid, even when the text is built
		// only to be printed.
		sb.append("CSeq: " + getReqid());
		sb.append("\r\n");
		// Only the value 1 selects the URL form; any other commandType takes the Command form.
		if(getCommandType() == 1){
			// Command and param are joined with no separator, so the param must carry its own
			// leading delimiter; command "stop" with a null param gives "URL: /ndisp&stop".
			String ndispParam = getNdispParam() == null ? "":getNdispParam();
			sb.append("URL: /ndisp&" + getNdispCmd()+ndispParam);//这是普通命令的
		}else{
			sb.append("Command: " + getNdispCmd());
			if(getAlertConfigModel()!=null){
				AlertConfigModel alertConfigModel = getAlertConfigModel();
				// Six key=value pairs joined by '&'; with emailsnap 1 and the rest 0 it reads
				// "emailsnap=1&ftpsnap=0&ftprec=0&sdrec=0&relay=0&ptz=0".
				String action = "emailsnap=" + alertConfigModel.getEmailsnap() +
								"&ftpsnap=" + alertConfigModel.getFtpsnap() +
								"&ftprec=" + alertConfigModel.getFtprec() +
								"&sdrec=" + alertConfigModel.getSdrec() +
								"&relay=" + alertConfigModel.getRelay() +
								"&ptz=" + alertConfigModel.getPtz();
				Log.i("data", "action:"+action);
				// Encoding turns '&' into %26 and '=' into %3D, so the whole action travels as the
				// value of one query parameter instead of splitting into several.
				String encodeaction = URLEncoder.encode(action);
				//在这里加报警操作的参数
				//如果是移动侦测
				if(alertConfigModel.getType() == 1){
					// Type 1 puts the switch first after '?', leaves out sensitivity when it is
					// null, and ends with the encoded action; a type outside 1 to 3 adds nothing
					// from the model.
					sb.append("?mdswitch=" + alertConfigModel.getSwitch());
					if(alertConfigModel.getSensitivity()!=null){
						sb.append("&sensitivity=" + alertConfigModel.getSensitivity());
					}
					sb.append("&mdaction=" + encodeaction);
				}else if(alertConfigModel.getType() == 2){
					// Type 2 always sends flag and interval along with switch and action, while
					// type 3 sends only switch and action.
					sb.append("?io_switch=" + alertConfigModel.getSwitch());
					sb.append("&io_flag=" + alertConfigModel.getFlag());
					sb.append("&io_interval=" + alertConfigModel.getInterval());
					sb.append("&io_action=" + encodeaction);
				}else if(alertConfigModel.getType() == 3){
					sb.append("?sensor_io_switch=" + alertConfigModel.getSwitch());
					sb.append("&sensor_io_action=" + encodeaction);
				}
			}
			// ndispParam gets its own '?' prefix and follows any alert parameters written above.
			if(getNdispParam()!=null){
				sb.append("?" + getNdispParam());
			}
		}
		sb.append("\r\n");
		// A null or empty device type is replaced by "IMAGIA" through the setter, so the object
		// keeps that value after this call and later copies carry it.
		if(this.getDeviceCpuType()==null||this.getDeviceCpuType().equals("")){
			this.setDeviceCpuType("IMAGIA");
		}
		sb.append("DeviceType: " + getDeviceCpuType());
		sb.append("\r\n");
		sb.append("DeviceID: " + getDeviceId());
		sb.append("\r\n");
		sb.append("IPAddress: " + getDeviceIp());
		sb.append("\r\n");
		sb.append("Port: " + getDevicePort());
		sb.append("\r\n");
		sb.append("CH: " + getDeviceCh());
		String macaddress = "";
		String[] addresss = new String[6];
		StringBuilder sb1 = new StringBuilder();
		// The MAC needs at least 12 characters, read as six pairs joined by colons: "001A2B3C4D5E"
		// becomes "00:1A:2B:3C:4D:5E". Fewer than 12 makes substring throw
		// StringIndexOutOfBoundsException, characters past the twelfth are dropped, and null or
		// empty sends an empty MacAddress value.
		if(getIpcammac()!=null&&!("".equals(getIpcammac()))){
			macaddress=getIpcammac();
			for(int i=0;i<addresss.length;i++){
				addresss[i]=macaddress.substring(i*2, i*2+2);
				System.out.println(addresss[i]);
				if(i==0){
					sb1.append(addresss[i]);
				}else{
					sb1.append(":").append(addresss[i]);
				}
			}
			macaddress=sb1.toString();
		}
		sb.append("\r\n"+"MacAddress: " + macaddress);
		
		// Concatenation turns a null username or password into the text "null" before Base64
		// encoding, so user "admin" with no password encodes "admin:null".
		String needoriginalString = getDeviceUsername()+ ":" + getDevicePwd();//传递通讯串
		String encodedAuth = Base64Util.getBASE64(needoriginalString);
		sb.append("\r\n"+"Auth: " + encodedAuth);
		
		sb.append("\r\n"+"ConnectType: " + getConntype());
		
		// A null UID is written as the text "null".
		sb.append("\r\n"+"IotcUid: " + getTutk_uid());
		
		// The second CRLF leaves an empty line that ends the header block.
		sb.append("\r\n\r\n");
		return sb.toString();
	}
	/**
	 * Shared by every instance, so numbers interleave across all requests; the values handed out
	 * run from 1 to 9.
	 */
	static int reqid = 1;
	/**
	 * Returns the current value and then increments it; after "9" is returned reqid is 10, so the
	 * next call resets it and returns "1".
	 */
	private static String getReqid(){
		if(reqid>=10){
			reqid = 1;
		}
		return reqid++ + "";
	}
	public MessageCallback4RtspI getCallback() {
		return callback;
	}
	public void setCallback(MessageCallback4RtspI callback) {
		this.callback = callback;
	}
	/**
	 * The copy keeps commandType at its default 1 and has no alert model, so its request always
	 * takes the URL form whatever form the source used.
	 */
	public RtspReq4Ndisp clone() throws CloneNotSupportedException {
		RtspReq4Ndisp copy = new RtspReq4Ndisp();
		copy.setCallback(getCallback());
		copy.setDeviceCh(getDeviceCh());
		copy.setDeviceId(getDeviceId());
		copy.setDeviceIp(getDeviceIp());
		copy.setDevicePort(getDevicePort());
		copy.setDeviceCpuType(getDeviceCpuType());
		copy.setNdispCmd(getNdispCmd());
		copy.setNdispParam(getNdispParam());
		copy.setRtspIp(getRtspIp());
		copy.setRtspPort(getRtspPort());
		copy.setIpcammac(getIpcammac());
		copy.setConntype(getConntype());
		copy.setAuthocode(getAuthocode());
		copy.setTutk_uid(getTutk_uid());
		return copy;
	}
	public int getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(int deviceName) {
		this.deviceName = deviceName;
	}
	public String getDevicePwd() {
		return devicePwd;
	}
	public void setDevicePwd(String devicePwd) {
		this.devicePwd = devicePwd;
	}
	public String getIpcammac() {
		return ipcammac;
	}
	public void setIpcammac(String ipcammac) {
		this.ipcammac = ipcammac;
	}

	public int getConntype() {
		return conntype;
	}
	public void setConntype(int conntype) {
		this.conntype = conntype;
	}
	public String getAuthocode() {
		return authocode;
	}
	public void setAuthocode(String authocode) {
		this.authocode = authocode;
	}
	/**
	 * Same copy as clone plus the credentials, with command "stop" and an empty parameter; commandType is 1, so the
	 * request carries "URL: /ndisp&stop".
	 */
	public RtspReq4Ndisp convertToStopCmd() {
		RtspReq4Ndisp copy = new RtspReq4Ndisp();
		copy.setCallback(getCallback());
		copy.setDeviceCh(getDeviceCh());
		copy.setDeviceId(getDeviceId());
		copy.setDeviceIp(getDeviceIp());
		copy.setDevicePort(getDevicePort());
		copy.setDeviceCpuType(getDeviceCpuType());
		copy.setNdispCmd("stop");
		copy.setDeviceUsername(getDeviceUsername());
		copy.setDevicePwd(getDevicePwd());
		copy.setNdispParam("");
		copy.setRtspIp(getRtspIp());
		copy.setRtspPort(getRtspPort());
		copy.setIpcammac(getIpcammac());
		copy.setConntype(getConntype());
		copy.setAuthocode(getAuthocode());
		copy.setTutk_uid(getTutk_uid());
		return copy;
	}
	public String getTutk_uid() {
		return tutk_uid;
	}
	public void setTutk_uid(String tutk_uid) {
		this.tutk_uid = tutk_uid;
	}
	@Override
	public String toString() {
		return "RtspReq4Ndisp{" +
				"rtspIp='" + rtspIp + '\'' +
				", rtspPort=" + rtspPort +
				", ndispCmd='" + ndispCmd + '\'' +
				", ndispParam='" + ndispParam + '\'' +
				", deviceCpuType='" + deviceCpuType + '\'' +
				", deviceId='" + deviceId + '\'' +
				", deviceIp='" + deviceIp + '\'' +
				", devicePort=" + devicePort +
				", deviceCh=" + deviceCh +
				", deviceName=" + deviceName +
				", deviceUsername='" + deviceUsername + '\'' +
				", devicePwd='" + devicePwd + '\'' +
				", callback=" + callback +
				", ipcammac='" + ipcammac + '\'' +
				", conntype=" + conntype +
				", authocode='" + authocode + '\'' +
				", tutk_uid='" + tutk_uid + '\'' +
				", commandType=" + commandType +
				", alertConfigModel=" + alertConfigModel +
				'}';
	}
}
