/*
 * Lets the logged-in user change the password. rightClikListener checks the form and only then
 * calls editPwd, which sends the new password Base64-encoded with the session token through
 * ReqService. On success the plain new password replaces the one in app data and in the saved
 * login row. On either failure callback the progress dialog closes before the default handling
 * runs.
 */
package com.zentalix.zb.supereye.v2;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.zentalix.zb.common.sqllite.DBUtil;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.EditPwdReq;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.Base64Util;

import java.util.List;

public class EditPwd extends SuperTopTitleActivity{
	TextView edtt_account;
	EditText edtt_old_pwd,edtt_new_pwd,edtt_new_pwd2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.activity_edit_pwd);
		initTop("返回", "修改密码", "完成");
		initView();
	}
	
	public void initView(){
		edtt_account = (TextView)findViewById(R.id.edtt_account);
		// The account shown is the logged-in username, and the form check reads it back from this
		// view.
		edtt_account.setText(getApp().getAppDatas().getUsername());
		edtt_old_pwd = (EditText)findViewById(R.id.edtt_old_pwd);
		edtt_new_pwd = (EditText)findViewById(R.id.edtt_new_pwd);
		edtt_new_pwd2 = (EditText)findViewById(R.id.edtt_new_pwd2);
	}
	
	private void editPwd(String username,String password,final String newpwd) {
		progressDialog.setMessage("正在提交数据，请稍后！");
		progressDialog.show();
		EditPwdReq editPwdReq = new EditPwdReq();
		editPwdReq.setToken(getApp().getAppDatas().getToken());
		editPwdReq.setAccount(getApp().getAppDatas().getUsername());
		editPwdReq.setAccessUrl(getApp().getAppDatas().getMobileUrl());
		// Only the new password goes to the server, Base64-encoded; the account comes from app
		// data, not from the username argument.
		editPwdReq.setNewpassword(Base64Util.getBASE64(newpwd));
		ReqService reqService = new ReqService(editPwdReq,HttpCmd.editpwd.getValue(),EditPwd.this,null);
		reqService.setOnCallBackListener(new ReqService.CallBackListener() {
			@Override
			public void onSuccessCallBack(List datas){
				progressDialog.dismiss();
				// Updating app data keeps the old-password check in rightClikListener in step with
				// the new password.
				getApp().getAppDatas().setPassword(newpwd);
				// The saved login row fills the login page next time: it takes the new password too.
				ContentValues cv = new ContentValues();
				cv.put("password", newpwd);
				DBUtil.bopDB(EditPwd.this).update("USERLOGIN", cv, " account = ? ", new String[] { getApp().getAppDatas().getUsername() });
				showAlertDialog("更新用户密码成功.下次登录请使用新密码.谢谢!");
			}
			
			@Override  
			public void notHttp200Callback(Context context,LoadingProgressBar loading){
				// Each failure path closes the dialog opened above before handing over to the
				// default handling.
				progressDialog.dismiss();
				super.notHttp200Callback(context, loading);
			}
			
			@Override  
			public void notXml200Callback(List datas,Context context,LoadingProgressBar loading,int xmlcode){
				progressDialog.dismiss();
				super.notXml200Callback(datas, context, loading, xmlcode);
			}
		});
	}
	
	@Override
	public void centerClikListener() {
		
	}
	
	@Override
	public void rightClikListener() {
		String username = edtt_account.getText().toString();
		String password = edtt_old_pwd.getText().toString();
		String newpassword = edtt_new_pwd.getText().toString();
		String newpassword2 = edtt_new_pwd2.getText().toString();
		// Checks run in this order, and the first one that fails shows its message: the account
		// test (any case) is refused, then an empty old password, an old password unlike the
		// stored one, an empty new password, an empty repeat, and new passwords that differ.
		if(username.equalsIgnoreCase("test")){
			showToolTipText("不能更新TEST用户的密码!");
		}else if(password ==null || password.equals("")){
			showToolTipText("旧密码不能为空!");
		}else if(!password.equals(getApp().getAppDatas().getPassword())){
			showToolTipText("旧密码输入错误!");
		}else if(newpassword ==null || newpassword.equals("")){
			showToolTipText("新密码不能为空!");
		}else if(newpassword2 ==null || newpassword2.equals("")){
			showToolTipText("重复新密码不能为空!");
		}else if(!newpassword.equals(newpassword2)){
			showToolTipText("两次新密码不相同!");
		}else{
			// Reached only when every check above passes.
			editPwd(username,"",newpassword);
		}
	}
	
}
