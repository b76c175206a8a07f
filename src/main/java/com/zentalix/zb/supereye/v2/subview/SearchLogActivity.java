/*
 * Lets the user choose a date range, an event type, a client type and a sub-account, and returns
 * them to the calling activity as a result. The layout is not built in onCreate. reqAccount first
 * queues an account-list request, and only a successful reply fills sub_account and then calls
 * initView and initListener, so the sub-account spinner has data before it is bound. The date and
 * radio listeners write fields that rightClikListener reads when the top-right button is tapped.
 * It packs them into a Bundle and finishes with result code 1.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AccountListReq;
import com.zentalix.zb.http.vo.AccountListResp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.DateUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SearchLogActivity extends SuperTopTitleActivity {

	/**
	 * Both date fields get input type none in initView, so their text is set only by the date
	 * dialogs, in yyyy-MM-dd form.
	 */
	private EditText startTime;  
    private EditText endTime;  
    /**
     * One calendar is shared by both date listeners. Each listener overwrites it with the picked
     * date and then formats it into its own field.
     */
    private Calendar startDateCal;  
    private DatePickerDialog startdialog;  
    private DatePickerDialog enddialog;
    private Button search;
    
    private RadioGroup group;
    /**
     * Stays empty until a radio button is checked, then becomes "1" or "2". A checked id other
     * than radio1 or radio2 keeps the previous value.
     */
    private String type = "";
    /**
     * Spinner entries: index 0 is a fixed default label and the rest are account names from the
     * account-list reply. It is filled in reqAccount before initView reads it.
     */
    private String[] sub_account;
    private List<AccountListResp> accountListResps;
    private Spinner clientTypeSpi;
    private Spinner subSpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the request starts here. On an HTTP or XML error the handler shows a tooltip, and
		// initView and initListener never run.
		reqAccount();
	}
	
	 
  
    /**
     * Must run after sub_account is filled, because the sub-account adapter is built from that
     * array.
     */
    public void initView(){
    	setContentView(R.layout.search_log);
		initTop("返回", "查询事件", "搜索");
 
		startTime = (EditText) findViewById(R.id.start_date);  
		endTime = (EditText) findViewById(R.id.end_date);  
      
		search =(Button)findViewById(R.id.btn_search);
		// Input type none keeps the soft keyboard from editing the dates, so a tap opens a picker
		// instead.
		startTime.setInputType(InputType.TYPE_NULL);  
		endTime.setInputType(InputType.TYPE_NULL);
		
		group = (RadioGroup)findViewById(R.id.radio_event);
		
		clientTypeSpi = (Spinner)findViewById(R.id.client_type_spi);  
		subSpinner = (Spinner)findViewById(R.id.client_type_spi2);
		
		String[] items = getResources().getStringArray(R.array.client_type);
		
		ArrayAdapter<String> clientTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,items);  
		ArrayAdapter<String> subAccountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
				sub_account);  
		clientTypeSpi.setAdapter(clientTypeAdapter); 
		subSpinner.setAdapter(subAccountAdapter); 
    }

	public void initListener() {
		startTime.setOnClickListener(new View.OnClickListener() {  
	         @Override  
	         public void onClick(View v) {  
	             startdialog.show();  
	         }  
	     });  
	           
	     endTime.setOnClickListener(new View.OnClickListener() {  
	         @Override  
	         public void onClick(View v) {  
	             enddialog.show();  
	         }  
	     });
	      
	     // Both dialogs take their starting date from this calendar, which is today's date when it
	     // is created here.
	     startDateCal = Calendar.getInstance();  
	     DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {  
	         public void onDateSet(DatePicker view, int year, int monthOfYear,  
	                 int dayOfMonth) {  
	             startDateCal.set(year, monthOfYear, dayOfMonth);  
	             startTime.setText(android.text.format.DateFormat.format("yyyy-MM-dd", startDateCal));  
	         }  
	     };  
	     startdialog = new DatePickerDialog(this, startDateSetListener, startDateCal.get(Calendar.YEAR),  
	             startDateCal.get(Calendar.MONTH), startDateCal.get(Calendar.DAY_OF_MONTH));  
	            
	     DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {  
	         public void onDateSet(DatePicker view, int year, int monthOfYear,  
	                 int dayOfMonth) {  
	             // monthOfYear is zero-based, as in Calendar, so a picked month index of 0 prints
	             // as 01 in the yyyy-MM-dd text.
	             startDateCal.set(year, monthOfYear, dayOfMonth);  
	             endTime.setText(android.text.format.DateFormat.format("yyyy-MM-dd", startDateCal));  
	         }  
	     };  
	     // The end dialog opens one day after today's day of the month.
	     enddialog = new DatePickerDialog(this, endDateSetListener, startDateCal.get(Calendar.YEAR),  
	             startDateCal.get(Calendar.MONTH), startDateCal.get(Calendar.DAY_OF_MONTH) + 1);  
		     	
		     // Only these two radio ids change type. If neither is ever checked, an empty string
		     // is sent.
		     group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(checkedId == R.id.radio1)
							type = "1";
						else if(checkedId == R.id.radio2)
							type = "2";
					}
				});
		
	}
	
	private void reqAccount() {
		MessageHandler mh = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (this.getHttpRespStatus()) {
				case 200:// http请求成功
					switch (getXmlRespStatus()) {
					case 200:// xml请求被接收
						accountListResps = getDatas();
						
						// One extra slot holds the default entry at index 0, so the array can hold
						// every returned account.
						sub_account = new String[accountListResps.size()+1];
						sub_account[0] = "默认(全部)";
						
						// j is the next free index, which is also the count of filled slots. It
						// starts at 1 because slot 0 holds the default.
						int j = 1;

						for(int i = 0; i < accountListResps.size(); i++){
							// Keeps only accounts whose selfaccount equals the logged-in username.
							// Example: 3 accounts with 2 matching give j = 3, so the 4-slot array
							// is cut to 3 entries.
							if(accountListResps.get(i).getSelfaccount().equals(getApp().getAppDatas().getUsername())){
								sub_account[j] = accountListResps.get(i).getAccount();
								j++;
							}
						}
						// keep only the filled entries
						sub_account = Arrays.copyOf(sub_account, j);
						
						// Views and listeners are set up only here, after sub_account exists.
						initView();
						initListener();
						break;
					default:
						showToolTipText(getXmlRespStatus());
						break;
					}
					break;
				default:
					showToolTipText(this.getHttpRespStatus());
					break;
				}
			}
		};
		// The request carries the current timestamp, the stored mobile URL and the login token. It
		// is put on the shared HttpServices queue, and the handler above receives the reply.
		Task task = new Task();
		task.setCmd(HttpCmd.accountlist.getValue());
		AccountListReq accountListReq = new AccountListReq();
		accountListReq.setTimestamp(DateUtil.getTimestamp());
		accountListReq.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		accountListReq.setToken(getApp().getAppDatas().getToken());
		task.setReqVo(accountListReq);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(mh);
		HttpServices.getInstance().tasksQueues.put(task);
	}
	
	
   
	
	@Override
	public void centerClikListener() {
	}

	@Override
	public void rightClikListener() {
		// Values are read at tap time, so an unpicked date is sent as an empty string. The result
		// uses code 1 and the keys start, end, type, clientType and subAccount.
		Intent intent = new Intent();
		String start = startTime.getText().toString();
		String end = endTime.getText().toString();
		Bundle bundle = new Bundle();
		bundle.putString("start", start);
		bundle.putString("end", end);
		bundle.putString("type",type);
		// Spinner choices are sent as their display text, so the default label at index 0 is sent
		// as is when no sub-account is picked.
		bundle.putString("clientType", clientTypeSpi.getSelectedItem().toString());
		bundle.putString("subAccount", subSpinner.getSelectedItem().toString());
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	
	

	

	
}
