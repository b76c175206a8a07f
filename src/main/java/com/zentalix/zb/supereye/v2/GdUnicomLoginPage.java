/*
 * Drives the login screen: it prefills the form from the most recently used saved account (or a
 * per-app-label demo account), validates input, and sends a login request. On success it stores
 * the credentials and token in the app data and records a login event. After that event request
 * returns, whatever the outcome, loginSuccess runs. It updates push tags, reports device info,
 * saves or refreshes the USERLOGIN row, and opens ButtomTabs. Separately, each login click also
 * queues a JPush alias for the typed account through a Handler, which retries after a timeout.
 */
package com.zentalix.zb.supereye.v2;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.android.pushservice.PushManager;
import com.zentalix.zb.common.sqllite.DBUtil;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.AddSafeEventReq;
import com.zentalix.zb.http.vo.LoginReq;
import com.zentalix.zb.http.vo.LoginResp;
import com.zentalix.zb.http.vo.ReportactiveuserReq;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.asubview.GdunicomPoPWindownUserlogin;
import com.zentalix.zb.supereye.v2.subview.ForgetPwd;
import com.zentalix.zb.supereye.v2.subview.SmsLogin;
import com.zentalix.zb.util.ActivityUtil;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.MapUtil;
import com.zentalix.zb.util.PhoneUtil;
import com.zentalix.zb.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录页面
 * 
 */
public class GdUnicomLoginPage extends SuperTopTitleActivity {

	private final static String TAG = GdUnicomLoginPage.class.getSimpleName();
	/** 登录账号 */
	private EditText username_edit;
	/** 登录密码 */
	private EditText password_edit;
	/** 登录按钮 */
	private Button login_btn_login;
	/** 口令登录 */
	private TextView smsLogin;
	/** 忘记密码 */
	private TextView forgetPwd;
	/** 登录用户密码,密码 */
	private String password;
	/** 登录用户密码,用户名 */
	private String username;

	/**
	 * Account of the newest stored login, set only when history exists. loginSuccess compares it
	 * with the account that just logged in to decide whether to delete the old push tag.
	 */
	private String lastLoginName = "";

	private MediaPlayer music = null;

	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Rows of USERLOGIN, newest lastTime first, so index 0 is the last account used; loaded once
	 * in onCreate.
	 */
	List<Map<String, Object>> dbLoginedUserList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		// The query must run before initsLastLogined, which reads this list, and after initView,
		// because the prefill writes into the views found there.
		dbLoginedUserList = DBUtil
				.bopDB(this)
				.query("SELECT * FROM USERLOGIN ORDER BY lastTime DESC ", null);

		regListener();

		initsLastLogined();

	}

	public void initView() {
		setContentView(R.layout.activity_login_gdunicom_page);
		initTop("", "用户登录", "注册");
		login_btn_login = (Button) findViewById(R.id.login_btn_login);
		password_edit = (EditText) findViewById(R.id.login_edit_pwd11);
		username_edit = (EditText) findViewById(R.id.login_edit_account12);
		smsLogin = (TextView) findViewById(R.id.text_sms_login);
		forgetPwd = (TextView) findViewById(R.id.forget_pwd);

	}

	public void initsLastLogined() {

		// Because of the DESC ordering, the first row is the latest login; its saved account and
		// password fill both fields.
		if (dbLoginedUserList.size() >= 1) {
			Map<String, Object> map = dbLoginedUserList.get(0);
			String account = MapUtil.getString(map, "ACCOUNT");
			String password = MapUtil.getString(map, "PASSWORD");
			username_edit.setText(account);
			password_edit.setText(password);
			lastLoginName = account;
		} else {

			// With no login history, the prefill is chosen by the app's label string; each branch
			// sets a fixed demo account. A label matching no branch leaves the fields as the
			// layout defines them.
			if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"联通神眼")) {

				username_edit.setText("demo_a");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"联通神眼HD")) {
				username_edit.setText("demo_a");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"沃神眼")) {
				username_edit.setText("demo_b");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"贵州超眼")) {
				username_edit.setText("demo_c");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"视频监控")) {
				username_edit.setText("demo_d");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"拓普生3G监控")) {
				username_edit.setText("demo_e");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"福建神眼")) {
				username_edit.setText("demo_f");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"天下数码")) {
				username_edit.setText("demo_d");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"同方泰德云视频")) {

				username_edit.setText("demo_g");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"视联天下")) {
				username_edit.setText("demo_d");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			} else if (getString(
					this.getApp().getApplicationInfo().labelRes).equals(
					"天威天眼")) {
				username_edit.setText("demo_h");
				password_edit.setText("PASSWORD_PLACEHOLDER");
			}else if (getString(this.getApp().getApplicationInfo().labelRes)
					.equals("乐看家")) {
				// This label gets an explicit empty prefill rather than a demo account.
				username_edit.setText("");
				password_edit.setText("");

			}
		}

	}

	public void regListener() {
		username_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String username = username_edit.getText().toString();
				// Emptying the account field also clears the password, so a remembered password is
				// not submitted with a different account typed later.
				if (username == null || username.equals("")) {
					password_edit.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 口令登录
		smsLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.switchIntent(GdUnicomLoginPage.this,
						SmsLogin.class);
			}
		});
		// 忘记密码
		forgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.switchIntent(GdUnicomLoginPage.this,
						ForgetPwd.class);
			}
		});
		// 登录事件
		login_btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				password = password_edit.getText().toString();
				username = username_edit.getText().toString();

				// Both fields must be non-empty before any request is sent; each failure shows a
				// tip and stops the click.
				if (username == null || username.equals("")) {
					showToolTipText("用户帐号不能为空!");
					return;
				}
				if (password == null || password.equals("")) {
					showToolTipText("密码不能为空!");
					return;
				}

				login(username, password);
				// The alias is queued straight after the request is started, without waiting for
				// the login result, using the account field's current text.
				setAlias();
			}
		});

		Button showuserloginButton = (Button) findViewById(R.id.showuserloginButton);
		showuserloginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				GdunicomPoPWindownUserlogin userLoginPopup = new GdunicomPoPWindownUserlogin(
						GdUnicomLoginPage.this);
				userLoginPopup.showPopWindows();

			}
		});

	}

	public void login(String username, String password) {
		// Stored in fields because the request callbacks and loginSuccess read username and
		// password back from here.
		this.username = username;
		this.password = password;
		loginWithSykjV1();

	}

	// 登录科技
	private void loginWithSykjV1() {
		progressDialog.setMessage("正在登录,请稍候...");
		// Any exception from showing the dialog is swallowed so the request is still sent.
		try {
			progressDialog.show();
		} catch (Exception e) {
		}

		LoginReq vo = new LoginReq();
		vo.setUsername(username);
		vo.setPassword(password);
		vo.setTimestamp(DateUtil.getTimestamp());
		// Login request: the entered account and password plus a current timestamp, sent with the
		// login command.
		ReqService service = new ReqService(vo, HttpCmd.login.getValue(), GdUnicomLoginPage.this, null);
		service.setOnCallBackListener(new ReqService.CallBackListener() {
			public void onSuccessCallBack(List datas) {

				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// The first returned item is cast to LoginResp, so success is expected to deliver
				// at least one item of that type.
				LoginResp resp = (LoginResp) datas.get(0);
				// Username, password and token go into the shared app data before addLoginEvent,
				// because loginSuccess and submitPhoneInfo read them from there.
				getApp().getAppDatas().setUsername(username);
				// 保存密码
				getApp().getAppDatas().setPassword(password);
				getApp().getAppDatas().setToken(resp.getToken());
				//日志--安卓事件
				addLoginEvent();

			}

			// Both failure paths dismiss the dialog first, then defer to the default handling;
			// addLoginEvent is not reached, so the user stays on this page.
			public void notHttp200Callback(Context context,
					LoadingProgressBar loading) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				super.notHttp200Callback(context, loading);
			}

			@Override
			public void notXml200Callback(List datas, Context context,
					LoadingProgressBar loading, int status) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				super.notXml200Callback(datas, context, loading, status);
			}

		});
	}

	public void loginSuccess() {
		// If the account changed, the previous account's push tag is removed. Example: last login
		// "demo_a", now "bob" deletes the tag "acc_demo_a".
		if (!lastLoginName.equals(this.getApp().getAppDatas().getUsername())) {
			List<String> list = new ArrayList<String>();
			list.add("acc_" + lastLoginName);
			PushManager.delTags(this.getApplicationContext(), list);
		}

		// A login sound plays; the player releases itself when playback completes.
		music = MediaPlayer.create(GdUnicomLoginPage.this, R.raw.login);
		music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		music.start();

		submitPhoneInfo(username);

		// Upsert of the login history: a new account gets a row with its password and time. A
		// known account gets its password and lastTime refreshed, which moves it to the top of the
		// list the next time this page opens.
		Map<String, Object> map = DBUtil
				.bopDB(this)
				.queryOne(
						"SELECT * FROM USERLOGIN WHERE ACCOUNT = ? ",
						new String[] { this.getApp().getAppDatas()
								.getUsername() });

		if (map == null || map.isEmpty()) {
			ContentValues cv = new ContentValues();
			cv.put("account", this.getApp().getAppDatas().getUsername());
			cv.put("password", this.getApp().getAppDatas().getPassword());
			cv.put("lastTime", DateUtil.getFormatString(new Date()));
			DBUtil.bopDB(GdUnicomLoginPage.this)
					.insert("USERLOGIN", cv);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("lastTime", DateUtil.getFormatString(new Date()));

			cv.put("password", this.getApp().getAppDatas().getPassword());

			String where = " account = ?  ";
			String[] whereValue = { this.getApp().getAppDatas().getUsername() };
			DBUtil.bopDB(GdUnicomLoginPage.this).update(
					"USERLOGIN", cv, where, whereValue);
		}
		// The dialog was normally dismissed already on login success; any exception from this
		// second dismiss is ignored.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		// Cache setup and the jump to the tab screen come after the history write. The "from"
		// extra names this class, and finish removes the login page from the back stack.
		initCache();
		Intent intent = new Intent();
		intent.setClass(GdUnicomLoginPage.this, ButtomTabs.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", GdUnicomLoginPage.class.getName());
		intent.putExtras(bundle);
		startActivity(intent);
		finish();

	}

	// 监听物理键---返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back never leaves directly: it asks for confirmation and, if the user confirms, finishes
		// all activities. The key is reported unhandled (false) either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.finishAll();
				}
			};
			showConfirmDialog(getString(R.string.out),
					getString(R.string.reader_out), onClickListener);

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public EditText getPassword_edit() {
		return password_edit;
	}

	public void setPassword_edit(EditText passwordEdit) {
		password_edit = passwordEdit;
	}

	public EditText getUsername_edit() {
		return username_edit;
	}

	public void setUsername_edit(EditText usernameEdit) {
		username_edit = usernameEdit;
	}

	/**
	 * Exposes the history rows, newest first, to callers outside this class.
	 */
	public List getDbLoginedUserList() {
		return dbLoginedUserList;
	}

	private void submitPhoneInfo(String account) {
		ReportactiveuserReq vo = new ReportactiveuserReq();
		// The report uses the token, account and app name already placed in app data by the login
		// callback.
		vo.setToken(getApp().getAppDatas().getToken());
		vo.setAccount(getApp().getAppDatas().getUsername());
		vo.setApplication(getApp().getAppDatas().getBaseinfo().getApplicationName());
		vo.setOs("ANDROID");
		String imsi = PhoneUtil.getPhoneImsiWillNull(this);
		// When no IMSI can be read, a generated UUID is used instead. It is saved under
		// IMSI_NUMBER in SETTING_Infos, so later logins on this device reuse the same value
		// instead of making a new one.
		if (imsi == null || imsi.equals("")) {
			SharedPreferences settings = this.getSharedPreferences(
					"SETTING_Infos", MODE_PRIVATE);
			String setuuid = settings.getString("IMSI_NUMBER", "");
			if (setuuid == null || setuuid.equals("")) {
				setuuid = UUIDUtil.uuid_Format();
				settings.edit().putString("IMSI_NUMBER", setuuid)
						.commit();
			}
			imsi = setuuid;

		}
		vo.setImsi(imsi);
		vo.setUsernumber(PhoneUtil.getPhoneNumber(this));
		vo.setIpaddress("");
		vo.setAccessUrl(getApp().getAppDatas().getBaseinfo().getSubmitUrl());
		// The request is handed to PhoneUtil together with the settings field and the account name
		// passed in.
		PhoneUtil.submitPhoneInfo(this, this.settings, account, vo);
	}

	public void addLoginEvent() {
		AddSafeEventReq vo = new AddSafeEventReq();
		// Event text is the app name framed by fixed Chinese words, with safety level "1" and the
		// current time.
		vo.setOperaDesc("登录" + getString(R.string.app_name) + "安卓客户端");
		vo.setSafeLevel("1");
		vo.setOperaTime(DateUtil.getyyyy_MM_dd_HH_mm_ss());
		vo.setAccount(username);
		vo.setToken("");
		ReqService reqService = new ReqService(vo, HttpCmd.addSafeEvent.getValue(), this, null);
		reqService.setOnCallBackListener(new ReqService.CallBackListener() {
			// loginSuccess is called from all three outcomes, so navigation depends only on this
			// request returning, not on it succeeding.
			@Override
			public void onSuccessCallBack(List datas) {
				loginSuccess();
			}

			// The login itself has succeeded: an event the platform did not record does not hold it back.
			@Override
			public void notHttp200Callback(Context context, LoadingProgressBar loading) {
				super.notHttp200Callback(context, loading);
				loginSuccess();
			}

			@Override
			public void notXml200Callback(List datas, Context context, LoadingProgressBar loading, int status) {
				super.notXml200Callback(datas, context, loading, status);
				loginSuccess();
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void centerClikListener() {
	}

	@Override
	public void rightClikListener() {
		// The title bar's right action, labelled register in initTop, opens the Register screen.
		IntentUtil.switchIntent(GdUnicomLoginPage.this, Register.class);
	}

	//推送
	private void setAlias() {
		// The alias is the trimmed account, while login sends the untrimmed text. For example, "
		// bob " logs in as " bob " but gets the alias "bob".
		String username = username_edit.getText().toString().trim();

		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, username));

	}

	/**
	 * Result of the JPush alias call. Code 0 needs no action; code 6002 re-queues the same alias
	 * after 60 seconds (1000 * 60 ms); any other code only builds a message string.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			Log.i(TAG, "gotResult: code==" + code);
			String logs;
			switch (code) {
			case 0:
				// 建议这里往sharepreference 写个flag，记录已经成功设置过了
				break;

			case 6002:
				// 超时，60秒后重试
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_ALIAS, alias),
						1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;

				break;
			}
		}

	};

	/**
	 * Bound to the looper of the thread that constructs the activity. Both first and retried alias
	 * requests pass through here, so the JPush call is always made from that thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_SET_ALIAS:
				Log.i(TAG, "handleMessage: obj==" + msg.obj);
				// 调用 JPush 接口来设置别名。
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:

			}
		}
	};
}
