/*
 * Lets the user add a phone number or email address as a recipient for an alarm box. The screen
 * receives the addresses already bound as two string arrays, requests a verification code for a
 * new address, then binds that address with the code the user typed. Both the get-code button and
 * rightClikListener test the input as a phone number first and as an email second, so an input
 * that passes both checks is handled as a phone number. Each request object is handed to a new
 * ReqService with a success listener. A successful bind raises the app-data refresh flag, returns
 * RESULT_OK and closes the screen.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.rock.utils.StringUtil;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.AddBlindEmailReq;
import com.zentalix.zb.http.vo.AddBlindMobileReq;
import com.zentalix.zb.http.vo.GetEmailValidcodeReq;
import com.zentalix.zb.http.vo.NoblindValidcodeReq;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;

import java.util.List;

/**
 * 设置报警盒子的接受人（绑定手机号码或者邮箱）
 */

public class AddBlindActivity extends SuperTopTitleActivity {


    /**
     * Extras from the launching intent; they must carry the 'emailData' and 'mobileData' string
     * arrays.
     */
    Bundle bundle;

    private EditText blind;//要绑定的手机号码或者邮箱输入框
    private EditText validcode;//验证码输入框
    private Button getValidcode;//获取验证码按钮

    /**
     * Both arrays are read in onCreate and walked in the get-code listener, so the caller must
     * supply them. An empty array means nothing is bound yet, so the duplicate check can never
     * stop the request.
     */
    private String[] emailData = null;//邮箱
    private String[] mobileData = null;//手机号码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = this.getIntent().getExtras();
        this.emailData = bundle.getStringArray("emailData");
        this.mobileData = bundle.getStringArray("mobileData");
        // initView has to run first, because initListener attaches its listener to the
        // getValidcode button that initView looks up.
        this.initView();
        this.initListener();
    }

    public void initView() {
        this.setContentView(R.layout.add_blind);
        initTop("返回", "新增设置", "完成");

        blind = (EditText) this.findViewById(R.id.blind);
        validcode = (EditText) this.findViewById(R.id.validcode);
        getValidcode = (Button) this.findViewById(R.id.btn_get_validecode);

    }

    public void initListener() {
        //获取验证码按钮  相应事件
        getValidcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String input = blind.getText().toString();// 获取输入框的内容
                if (input == null || input.equals("")) {
                    showToolTipText("请输入手机号码或者邮箱！");
                } else if (StringUtil.isPhoneNumber(input)) {// 判断是否是正确的手机号码

                    // Linear scan of the bound numbers; the first exact match returns from onClick
                    // with a toast, before any code request is made.
                    for (int i = 0; i < mobileData.length; i++) {

                        if (input.equals(mobileData[i])) {
                            // 已在绑定列表中，不再请求验证码
                            showToolTipText("该手机号已绑定");
                            return;
                        }
                    }
                    AddBlindActivity.this.getMobileValidcode(input);
                } else if (StringUtil.isEmail(input)) {// 判断是否是正确的邮箱

                    // The comparison is exact and case-sensitive, so an address that differs from
                    // a bound email only in letter case is not treated as already bound.
                    for (int i = 0; i < emailData.length; i++) {

                        if (input.equals(emailData[i])) {
                            showToolTipText("该邮箱已绑定");
                            return;
                        }
                    }
                    AddBlindActivity.this.getEmailValidcode(input);
                } else {
                    showToolTipText("请确认输入的手机号码或者邮箱是否正确！");
                }
            }
        });
    }

    /**
     * 请求获取验证码服务
     *
     * @param phoneNumber
     */
    public void getMobileValidcode(String phoneNumber) {

        NoblindValidcodeReq vo = new NoblindValidcodeReq();
        vo.setPhonenumber(phoneNumber);
        // All four requests in this class pass the same callBackInfo command value; only the
        // request object differs between them.
        ReqService service = new ReqService(vo, HttpCmd.callBackInfo.getValue(), this, null);
        service.setOnCallBackListener(new ReqService.CallBackListener() {

            @Override
            public void onSuccessCallBack(List datas) {
                // Takes the first element of the callback list as the Resp and shows the server's
                // info text unchanged.
                Resp resp = (Resp) datas.get(0);
                showToolTipText(resp.getInfo());// 返回验证码服务提示信息
            }

        });
    }

    /**
     * 请求获取邮箱验证码服务
     *
     * @param email
     */
    public void getEmailValidcode(String email) {

        GetEmailValidcodeReq vo = new GetEmailValidcodeReq();
        vo.setEmail(email);

        ReqService service = new ReqService(vo, HttpCmd.callBackInfo.getValue(), this, null);

        service.setOnCallBackListener(new ReqService.CallBackListener() {

            @Override
            public void onSuccessCallBack(List datas) {
                if (datas.size() > 0) {
                    Resp resp = (Resp) datas.get(0);
                    showToolTipText(resp.getInfo());// 返回服务器验证码服务提示信息
                }
                // The refresh flag is raised even when the response list is empty.
                getApp().getAppDatas().setNeedFresh(true);
            }

        });
    }

    public void addBlindEmail(String blindNumber, String validcode) {

        AddBlindEmailReq vo = new AddBlindEmailReq();
        vo.setEmail(blindNumber);// 绑定邮箱
        vo.setValidcode(validcode);// 验证码

        ReqService service = new ReqService(vo, HttpCmd.callBackInfo.getValue(), this, null);

        service.setOnCallBackListener(new ReqService.CallBackListener() {

            @Override
            public void onSuccessCallBack(List datas) {

                showToolTipText("绑定邮箱成功！");
                getApp().getAppDatas().setNeedFresh(true);
                // The intent's target class only travels back as result data; setResult followed
                // by finish hands control back to the activity that started this one for a result.
                Intent intent = new Intent(AddBlindActivity.this, AlarmBoxReceiveActivity.class);

                AddBlindActivity.this.setResult(RESULT_OK, intent);
                AddBlindActivity.this.finish();
            }

        });
    }

    public void addBlindMobile(String blindNumber, String validcode) {

        AddBlindMobileReq vo = new AddBlindMobileReq();
        vo.setMobile(blindNumber);
        vo.setValidcode(validcode);

        ReqService service = new ReqService(vo, HttpCmd.callBackInfo.getValue(), this, null);

        service.setOnCallBackListener(new ReqService.CallBackListener() {

            @Override
            public void onSuccessCallBack(List datas) {

                showToolTipText("绑定手机号码成功！");
                getApp().getAppDatas().setNeedFresh(true);
                Intent intent = new Intent(AddBlindActivity.this, AlarmBoxReceiveActivity.class);

                AddBlindActivity.this.setResult(RESULT_OK, intent);
                AddBlindActivity.this.finish();


            }
        });
    }

    /**
     * This screen has no centre action.
     */
    @Override
    public void centerClikListener() {
    }

    @Override
    public void rightClikListener() {
        // 获取输入框的内容
        String blindInput = blind.getText().toString();
        // The address is checked for emptiness before the code is. The closing format message
        // appears only when the input passes neither the phone check nor the email check.
        String code = validcode.getText().toString();

        if (blindInput == null || blindInput.equals("")) {
            showToolTipText("请输入手机号码或者邮箱！");
        } else if (code == null || code.equals("")) {
            showToolTipText("请输入验证码！");
        } else if (StringUtil.isPhoneNumber(blindInput)) {
            //绑定手机号
            this.addBlindMobile(blindInput, code);
        } else if (StringUtil.isEmail(blindInput)) {
            //绑定邮箱
            this.addBlindEmail(blindInput, code);
        } else {
            showToolTipText("请输入正确的手机号码或者邮箱！");
        }
    }


}
