/*
 * Password-reset screen. The user first asks for a verification code to be sent to a phone number,
 * then submits that number, the code and a new password typed twice. Both buttons check their
 * inputs locally and toast the first problem found, and only when every check passes is a request
 * sent through ReqService. A successful reset shows a confirmation dialog, and its button moves to
 * the GdUnicomLoginPage login screen.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.rock.utils.StringUtil;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.Findpwdv2Req;
import com.zentalix.zb.http.vo.ValidcodeReq;
import com.zentalix.zb.supereye.v2.GdUnicomLoginPage;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.util.IntentUtil;

import java.util.List;

public class ForgetPwd extends SuperTopTitleActivity
{
	/*手机号*/
	private EditText phoneNumber;
	
	/*验证码*/
	private EditText authCode;
	
	/*新密码*/
	private EditText newpassword;
	
	/*重新输入的密码*/
	private EditText renewpassword;
	
	/*获取验证码*/
	private Button getAuthCode;
	
	/*确定*/
	private Button nextStep;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    initView();
	    initListener();
	}

	public void initView()
	{
	    // The layout is set here rather than in onCreate, and it must come before the findViewById
	    // calls below, which return null without it.
	    setContentView(R.layout.forget_password);
	    initTop("返回", "找回密码", "");
	    
	    phoneNumber = (EditText) findViewById(R.id.phone_number);
	    authCode = (EditText) findViewById(R.id.auth_code);
	    newpassword = (EditText) findViewById(R.id.new_password);
	    renewpassword = (EditText) findViewById(R.id.re_new_password);
	    getAuthCode = (Button) findViewById(R.id.get_auth_code);
	    nextStep = (Button) findViewById(R.id.next_step);
	}

	public void initListener()
	{
	    getAuthCode.setOnClickListener(new View.OnClickListener()
	    {
		
		@Override
		public void onClick(View v)
		{
		    String account = phoneNumber.getText().toString();
		    // Only emptiness is checked, and no format check is made on the number locally.
		    if(StringUtil.isEmpty(account))
		    {
			showToolTipText("手机号码不能为空！");
		    }
		    else
		    {
			getAuthCode(account);
		    }
		    
		    
		}
	    });
	    
	    nextStep.setOnClickListener(new View.OnClickListener()
	    {
		
		@Override
		public void onClick(View v)
		{
		    String phone = phoneNumber.getText().toString();
		    String code = authCode.getText().toString();
		    String newPwd = newpassword.getText().toString();
		    String repeatPwd = renewpassword.getText().toString();
		    // Checks run in the order phone, code, new password, repeat, then equality, and only
		    // the first failure is reported. For example, an empty code together with mismatched
		    // passwords reports only the empty code.
		    if(phone == null || phone.equals(""))
		    {
				showToolTipText("手机号码不能为空！");
			}
		    else
		    {
			if(code == null || code.equals(""))
			{
			    showToolTipText("验证码不能为空！");
			}
			else
			{
			    if(newPwd == null || newPwd.equals(""))
			    {
				showToolTipText("新密码不能为空！");
			    }
			    else
			    {
			    	if(repeatPwd == null || repeatPwd.equals("")){
						showToolTipText("重复密码不能为空！");
					}else{
						// The comparison is exact and case-sensitive, so "abc" and "abc " do not
						// match.
						if(!newPwd.equals(repeatPwd)){
							showToolTipText("两次密码输入不一致，请重新输入！");
						}else{			
							findPwd(phone, code, newPwd);
						}
					}
			    }
			}
		    }
		   
		}
	    });
	}
	
	
	public void findPwd(String phone, String acode, String newpassword)
	{
            // Only the success callback below dismisses this dialog.
            progressDialog.setMessage("正在提交数据，请稍后！");
            progressDialog.show();
	    Findpwdv2Req vo = new Findpwdv2Req();
	    vo.setAccount(phone);
	    vo.setValidcode(acode);
	    vo.setNewpassword(newpassword);
	    ReqService service = new ReqService(vo, HttpCmd.findpwdv2.getValue(), this, null);
	    service.setOnCallBackListener(new ReqService.CallBackListener()
	    {
    		@Override
    		public void onSuccessCallBack(List datas)
    		{
			    progressDialog.dismiss();
			    // The login screen opens only after the user confirms the dialog, not at the
			    // moment the reset succeeds.
			    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			    {
					public void onClick(DialogInterface dialog, int which)
					{
					    IntentUtil.switchIntent(ForgetPwd.this, GdUnicomLoginPage.class, true);
					}
			    };
			    showConfirmDialog("修改密码", "修改密码成功，请下次登陆时请用新的密码登陆！", listener);
    		}
	    });
	}
	
	public void getAuthCode(String account)
	{
	    ValidcodeReq vo = new ValidcodeReq();
	    vo.setAccount(account);
            // This toast appears before the request is built, and a second toast follows only on
            // success.
            showToolTipText("正在发送请求，请稍后...");
	    ReqService service = new ReqService(vo, HttpCmd.validcode.getValue(), this, null);
	    service.setOnCallBackListener(new ReqService.CallBackListener()
	    {
		@Override
		public void onSuccessCallBack(List datas)
		{
		    // No other callback is overridden here, so a failure shows nothing from this screen.
		    ForgetPwd.this.showToolTipText("验证码已发送到您的手机，请注意查收！");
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
    
    
}
