/*
 * Runs a device's alert-response settings screen: it loads the bound phone numbers and emails into
 * two spinners, restores the device's saved alert settings into the spinners and two switches, and
 * then saves each change back to the server. Loading is a strict chain of requests: mobiles, then
 * emails, then alert info. Each step starts from the previous reply, whether that reply succeeded
 * or failed, so the shared lists and adapters are filled before the saved values are matched.
 * Change listeners are attached only when the chain ends, so restoring the saved state does not
 * itself send a save.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zentalix.rock.utils.StringUtil;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.DeviceAlertinfoReq;
import com.zentalix.zb.http.vo.DeviceAlertinfoResp;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.GetBlindEmailReq;
import com.zentalix.zb.http.vo.GetBlindEmailResp;
import com.zentalix.zb.http.vo.GetBlindMobileReq;
import com.zentalix.zb.http.vo.GetBlindMobileResp;
import com.zentalix.zb.http.vo.SetDeviceAlertinfoReq;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.definedwidget.SlipButton;
import com.zentalix.zb.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses set alerttype before the requests go out, since both the load and the save send it.
 * Their layout must hold the phone_number, email_name, push_switch_btn and wechat_switch_btn
 * views.
 */
public abstract class AlertSettingSupActivity extends SuperTopTitleActivity {

   public SlipButton push_switch;
   public SlipButton wechat_switch;
   
   public Spinner phoneNumber;
   public Spinner emailName;
   
   /**
    * Each list gets a placeholder at index 0 in initAlertMibilAEmail and backs one adapter.
    * Entries are appended in place and then followed by notifyDataSetChanged.
    */
   public List<String> phones=new ArrayList<String>();
   public List<String> emails=new ArrayList<String>();
  
   public ArrayAdapter<String> padapter;//手机号适配器
   public ArrayAdapter<String> eadapter;//电子邮件适配器
   
   /**
    * Device chosen on the previous screen; its device id goes into both the alert-info load and
    * the save request.
    */
   public DevicelistResp resp;
   
   /**
    * String codes sent as alerttype.
    */
   public final String MOVE_ALERT_TYPE="0";
   public final String GPIO="1";
   public final String RS_485="2";
   
   protected String alerttype;//报警类别（0=移动侦测;1=IO报警;2=485报警）
   public final int ALERT_INFO_NOT_FOUND=202;
   public final int ALERT_SET_SUCCESS=201;
   public final int FAIL_TO_CONNECT_DEVICE=403;
   
   /**
    * Set to true whenever the load chain ends, on success or on either failure callback of the
    * alert-info request.
    */
   public boolean responseEvent=false;
   
   

	@Override
	public void centerClikListener() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void rightClikListener() {
		rightListener();
		
	}
	
	public abstract void rightListener();
	
	/**
	 * Binds the views, fills each spinner with only its placeholder, shows the progress dialog and
	 * starts the load chain.
	 */
	public void initAlertMibilAEmail(){
		phoneNumber=(Spinner) this.findViewById(R.id.phone_number);
		emailName=(Spinner) this.findViewById(R.id.email_name);
		
		push_switch=(SlipButton) this.findViewById(R.id.push_switch_btn);
		wechat_switch=(SlipButton) this.findViewById(R.id.wechat_switch_btn);
		
		// The caller must pass the DevicelistResp under the key "bunble1"; with no extras,
		// getExtras() returns null and this line throws.
		resp=(DevicelistResp) this.getIntent().getExtras().getSerializable("bunble1");
		
		
		
		// The placeholder keeps each spinner from ever being empty, so getSelectedItem in doSet is
		// not null; doSet turns it back into an empty string.
		phones.add("无");
		padapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, phones);
		
		padapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		phoneNumber.setAdapter(padapter);
		
		emails.add("无");
		eadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, emails);
		
		eadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		emailName.setAdapter(eadapter);
		
		// The handler closes this dialog once getDeviceAlertinfo finishes.
		progressDialog.show();
		getBlindMobile();
	}
	
	/**
	 * Every switch flip or spinner pick saves all four values together, not just the one that
	 * changed.
	 */
	public void initAlertListener(){
		push_switch.setOnChangeListener(new SlipButton.OnChangedListener(){
			@Override
			public void onChanged(boolean CheckState) {
				doSet();
			}
		});
		
		wechat_switch.setOnChangeListener(new SlipButton.OnChangedListener(){
			@Override
			public void onChanged(boolean CheckState) {
				doSet();
			}
		});
		
		
		
		phoneNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				doSet();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
			
		});
		
		emailName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				doSet();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
			
		});
	}
	
	/**
	 * Example: with the placeholder phone, the second email entry, push on and wechat off, the
	 * request sends mobile "", that email, push 1 and wechat 0.
	 */
	private void doSet(){
		String mobile=phoneNumber.getSelectedItem().toString();//选中的手机号
		String emaile=emailName.getSelectedItem().toString();//选中的电子邮箱
		
		int push=push_switch.isOn()?1:0;//开关
		int wechat=wechat_switch.isOn()?1:0;
		
		LogUtil.info("mobile:"+mobile+"，emaile:"+emaile+"，push:"+push+"，wechat:"+wechat);
		
		if(mobile.equals("无"))
			mobile="";
		if(emaile.equals("无"))
			emaile="";
		setDeviceAlertinfo(mobile,emaile, push, wechat);
		
	}
	
	//加载完成后关闭进度框并注册监听
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Handler() with no looper binds to the thread that created the activity, so
			// initAlertListener runs there even though the message is sent from a worker thread.
			if(msg.what==RESPON_SPINNER_EVENT){
				progressDialog.dismiss();
				initAlertListener();
			}
		}
		
	};
	
	private final int RESPON_SPINNER_EVENT=201;
	
	/**
	 * Builds the save request from the device id, alerttype and the four values, and shows the
	 * progress dialog while it runs.
	 */
	public void setDeviceAlertinfo(final String mobile,final String email,final int push,final int wechat){
		progressDialog.setMessage("正在设置设备报警响应信息，请稍后...");
		progressDialog.show();
		SetDeviceAlertinfoReq vo=new SetDeviceAlertinfoReq();
		vo.setEmail(email);
		vo.setDeviceid(resp.getDeviceid());
		vo.setMobile(mobile);
		vo.setAlerttype(alerttype);
		vo.setPush(push);
		vo.setWechat(wechat);
		ReqService service=new ReqService(vo, HttpCmd.callBackInfo.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener(){

			@Override
			public void onSuccessCallBack(List datas) {
				progressDialog.dismiss();
				// One toast per non-empty value. A save with only an email shows just the email
				// message; with both empty, no toast appears, but the dialog still closes.
				if(StringUtil.isNotEmpty(mobile))
					showToolTipText("报警短信设置成功！");
				if(StringUtil.isNotEmpty(email))
					showToolTipText("报警邮箱设置成功！");
			}

			
			
		});
	}
	
	/**
	 * First link of the load chain; appends each bound mobile after the placeholder.
	 */
	public void getBlindMobile(){
		 GetBlindMobileReq vo=new GetBlindMobileReq();
		 ReqService service=new ReqService(vo, HttpCmd.getBlindMobile.getValue(), this, null);
		 service.setOnCallBackListener(new ReqService.CallBackListener(){

			 public void onSuccessCallBack(List datas) {
				 if(datas.size()>0){
					 int index=1;
					 Iterator iterator=datas.iterator();
					 while(iterator.hasNext()){
						 GetBlindMobileResp resp=(GetBlindMobileResp) iterator.next();
						 
						 phones.add(resp.getMobile());
						 index++;
					 }
				 }
				 
				 // Refreshes the spinner, since the adapter's list was changed in place.
				 padapter.notifyDataSetChanged();
				 
				 // Emails are fetched only after the mobiles' reply, so each step's lists are filled
				 // before the next step runs; a failed step goes on to the next one.
				 getBlindEmail();
			 }

			@Override
			public void notXml200Callback(List datas, Context context,LoadingProgressBar progressBar,
					int errorCode) {
				super.notXml200Callback(datas, context, progressBar, errorCode);
				// On a server error the inherited handling runs first, then the chain continues so
				// the emails still load.
				getBlindEmail();
			}
			
			@Override
			public void notHttp200Callback(Context context, LoadingProgressBar progressBar) {
				// On an HTTP failure the chain moves on without calling the inherited handling.
				getBlindEmail();
			}
			 
		 });
	}
		
	/**
	 * Second link; appends the bound emails after their placeholder, then asks for the saved alert
	 * info.
	 */
	public void getBlindEmail(){
		GetBlindEmailReq vo=new GetBlindEmailReq();
		ReqService service=new ReqService(vo, HttpCmd.getBlindEmail.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener(){

			public void onSuccessCallBack(List datas) {
				if(datas.size()>0){
					Iterator iterator=datas.iterator();
					while(iterator.hasNext()){
						GetBlindEmailResp resp=(GetBlindEmailResp) iterator.next();
						emails.add(resp.getEmail());
					}
				}
				
				eadapter.notifyDataSetChanged();
				
				getDeviceAlertinfo();
			}
			
			@Override
			public void notXml200Callback(List datas, Context context,LoadingProgressBar progressBar,
					int errorCode) {
				super.notXml200Callback(datas, context, progressBar, errorCode);
				getDeviceAlertinfo();
			}
			
			@Override
			public void notHttp200Callback(Context context, LoadingProgressBar progressBar) {
				getDeviceAlertinfo();
			}
			
		});
	}
	
	/**
	 * Last link. It reads the saved settings for this device and alerttype and applies them before
	 * enabling editing.
	 */
	public void getDeviceAlertinfo(){
		DeviceAlertinfoReq vo=new DeviceAlertinfoReq();
		vo.setAlerttype(alerttype);
		vo.setDeviceid(resp.getDeviceid());
		
		ReqService service=new ReqService(vo, HttpCmd.deviceAlertinfo.getValue(), this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener(){
			@Override
			public void onSuccessCallBack(List datas) {
				// Only the first returned record is used.
				DeviceAlertinfoResp resp=(DeviceAlertinfoResp) datas.get(0);
					
				push_switch.setBtnStatus(resp.getPush()==1?true:false);
				wechat_switch.setBtnStatus(resp.getWechat()==1?true:false);
					
				// Matches the saved mobile by string equality. If no entry matches, the spinner
				// stays on index 0, the placeholder.
				for(int i=0;i<phones.size();i++){ 
						if(phones.get(i).equals(resp.getMobile())){
							phoneNumber.setSelection(i);
							break;
						}
				}
					
				for(int j=0;j<emails.size();j++){
						if(emails.get(j).equals(resp.getEmail())){
							emailName.setSelection(j);
							break;
						}
				}
					
				// Waits one second on a worker thread after the selections above, then hands
				// control to the handler, which attaches the listeners.
				new Thread(new Runnable(){
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							responseEvent=true;
							handler.sendEmptyMessage(RESPON_SPINNER_EVENT);
						}
						
					}).start();
			}


			@Override
			public void notXml200Callback(List datas,Context context, LoadingProgressBar progressBar,int errorCode) {
				// Failures finish the chain the same way as success, minus restoring the saved
				// state, so the screen still becomes editable.
				progressDialog.dismiss();
				responseEvent=true;
				handler.sendEmptyMessage(RESPON_SPINNER_EVENT);
				
			}
			
			@Override
			public void notHttp200Callback(Context context,
					LoadingProgressBar progressBar) {
				progressDialog.dismiss();
				responseEvent=true;
				handler.sendEmptyMessage(RESPON_SPINNER_EVENT);
			}

		});
	}
}
