/*
 * Plays one device's live video and lets the user pan, tilt and zoom the camera over the player's
 * RTSP socket. onCreate reads the device passed in the intent and copies its fields into
 * curDataSource, which control requests are built from. It then builds a second DataSource with
 * the resolved credentials, media-server addresses and transport choice, and hands it to
 * PlayerCtrl. Tapping the video or the title bar's right button shows the PTZ popup if the first
 * stored user record allows it. A background thread counts seconds and, through the main-thread
 * handler, hides the popup once it has been idle long enough; each PTZ press resets the shared
 * counter.
 */
package com.zentalix.zb.supereye.v2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.livepoly.player.LivepolyPlayer;
import com.livepoly.player.PlayerCtrl;
import com.zentalix.rock.rtsp.cmd.udp.Session;
import com.zentalix.rock.utils.CallBack;
import com.zentalix.rock.utils.StringUtil;
import com.zentalix.zb.defaulted.vo.DataSource;
import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.MediaServerlistResp;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.ndsip.RtspReq4Ndisp;
import com.zentalix.zb.supereye.popwindow.CloudDeckPop;
import com.zentalix.zb.supereye.service.SafeEventService;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.subview.LocalPictureActivity;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MediaServerUtil;
import com.zentalix.zb.util.PhotoUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.litepal.crud.DataSupport;

public class NewEnadlePtzAndPlayDevice extends SuperTopTitleActivity {

	private static final String TAG = NewEnadlePtzAndPlayDevice.class.getSimpleName();
	/**
	 * PTZ control panel, built once in regViewListener. showPopWindow toggles it, and the handler
	 * dismisses it when the countdown ends.
	 */
	private CloudDeckPop popupWindow;
	private LivepolyPlayer cameraView;
	private RelativeLayout operationView;
	private RelativeLayout infoParent;
	Socket ptzSocket;
	/**
	 * Created in displayVideoByPlay. The gallery button, getRtspSocket and onDestroy all use it,
	 * so none of them may run before playback starts.
	 */
	PlayerCtrl playerCtrl;
	private GestureDetector detector;

	private int pic = 1;
	// 视频时间显示
	private LinearLayout vidoe_time;
	// 计时器
	private Chronometer chronometer;
	// 录像开关
	private MediaRecorder mediaRecorder = new MediaRecorder();

	private DevicelistResp currentPalyDevice;
	// 计时用的。
	private volatile int timing = 0;
	// The countdown's increment goes through this, so a press's reset between its read and its
	// write is not lost.
	private static final AtomicIntegerFieldUpdater<NewEnadlePtzAndPlayDevice> TIMING =
			AtomicIntegerFieldUpdater.newUpdater(NewEnadlePtzAndPlayDevice.class, "timing");
	/**
	 * True while a countdown thread is running. It stops showPopWindow from starting a second
	 * thread, and the handler clears it when the thread ends.
	 */
	private boolean isTiming = false;
	/**
	 * Upper bound of the countdown loop. The thread keeps sleeping while timing is 10 or less, so
	 * an untouched popup closes after 11 one-second ticks, when timing reaches 11.
	 */
	private final int cloudCtrShowTime = 10;

	/**
	 * Source for every PTZ request. It holds the device's own URL and ids from initViewsValues and
	 * the player credentials copied in displayVideoByPlay.
	 */
	private DataSource curDataSource;

	private Button btnVoice;
	private Button btnVideo;
	private Button btnPhoto;
	private Button share;

	private Button file;
	//友盟控制器
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_enableptz_playdevice_page);
		initTop("返回", "观看视频", "云台");
		showToolTipText("正在连接……请耐心等待……");
		// Order matters here. initViews finds the views that the listeners and player use, and
		// initViewsValues sets currentPalyDevice, which every later step reads.
		initViews();
		initViewsValues();
		regViewListener();
		displayVideoByPlay();
		SafeEventService safeEventService = new SafeEventService();
		// Runs after playback has been started, and records an event from the app's base info and
		// this device's name.
		safeEventService.addSafeEvent(getApp().getAppDatas().getBaseinfo(),currentPalyDevice.getName());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	


	private void initViews() {
		cameraView = (LivepolyPlayer) findViewById(R.id.rock_view);
		btnPhoto = (Button) findViewById(R.id.btn_photo);
		share = (Button) findViewById(R.id.btn_share);

		file = (Button) findViewById(R.id.btn_file);
		btnVoice = (Button) findViewById(R.id.btn_voice);
		infoParent = (RelativeLayout) findViewById(R.id.infoParent);
		operationView = (RelativeLayout) findViewById(R.id.operation_view);

		// 初始化按钮
		if (!Session.getInstance().isPlayVoice()) {
			Drawable drawable = getResources().getDrawable(R.drawable.voice);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			btnVoice.setCompoundDrawables(null, drawable, null, null);
		}
	}

	/**
	 * Sets static flags on ControlUtil, so they affect every later control call in the process and
	 * not only this screen. enablePtz is true only for the value 1.
	 */
	private void initCtrls(int ptz) {
		ControlUtil.usePtzRtsp = true;
		ControlUtil.enablePtz = ptz == 1 ? true : false;
	}
	String[] modelNames = { 
			"模式选择",
			"单通道模式", 
			"四通道A模式(1-4通道)",
			"四通道B模式(5-8通道)",
			"四通道C模式(9,1-3通道)", 
			"画中画模式", 
			"双画面模式",
			"1主5小6画面模式", 
			"全部显示模式", 
			"自动切换模式" };

	String[] channelNames = { 
			"通道选择", 
			"01通道",
			"02通道", 
			"03通道", 
			"04通道", 
			"05通道", 
			"06通道", 
			"07通道", 
			"08通道", 
			"09通道", 
			"10通道" };


	/**
	 * Expects the intent extras to carry a DevicelistResp under the key "bunble1". Everything that
	 * follows dereferences currentPalyDevice.
	 */
	private void initViewsValues() {
		Bundle  b = getIntent().getExtras();
		currentPalyDevice = (DevicelistResp) b.getSerializable("bunble1");
		Log.i(TAG, "initViewsValues: " + currentPalyDevice);

		setTopShowText(currentPalyDevice.getName());

		curDataSource = new DataSource();
		curDataSource.setRtspUrl(currentPalyDevice.getUrl());
		curDataSource.setTutk_uid(currentPalyDevice.getTutk_uid());
		curDataSource.setCh(currentPalyDevice.getCh());
		curDataSource.setDeviceName(currentPalyDevice.getName());
		// The MAC, connection type and auth code are copied only when the device has a non-empty
		// ipcammac. Otherwise curDataSource keeps its defaults for those fields.
		if (!(currentPalyDevice.getIpcammac() == null || "".equals(currentPalyDevice.getIpcammac()))){
			curDataSource.setIpcammac(currentPalyDevice.getIpcammac());
			curDataSource.setConntype(currentPalyDevice.getConntype());
			curDataSource.setAuthocode(currentPalyDevice.getAuthocode());
		}

		ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>(
				NewEnadlePtzAndPlayDevice.this,
				android.R.layout.simple_spinner_item, modelNames);
		modelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(
				NewEnadlePtzAndPlayDevice.this,
				android.R.layout.simple_spinner_item, channelNames);
		channelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


	}

	/**
	 * Wires the video tap, the button handlers and the PTZ popup. It must run after initViews and
	 * initViewsValues, because the PTZ listeners read curDataSource and currentPalyDevice when
	 * they are clicked.
	 */
	private void regViewListener() {
		// 云台监听
		cameraView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the video passes false, so an account without PTZ rights gets no
				// tooltip here; the title-bar button passes true.
				showPopWindow(false);
			}
		});

		// 静音开关
		btnVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the shared Session voice flag. The muted state shows the voice icon and
				// the unmuted state shows voice_f, which matches the icon initViews picks at
				// start.
				if (Session.getInstance().isPlayVoice()) {
					showToolTipText("关闭声音！");
					Session.getInstance().setPlayVoice(false);
					Drawable drawable = getResources().getDrawable(
							R.drawable.voice);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					btnVoice.setCompoundDrawables(null, drawable, null, null);

				} else {
					showToolTipText("开启声音！");
					Session.getInstance().setPlayVoice(true);
					Drawable drawable = getResources().getDrawable(
							R.drawable.voice_f);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					btnVoice.setCompoundDrawables(null, drawable, null, null);

				}
			}
		});

		// 拍照监听
		btnPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saves a snapshot only when external storage is mounted.
				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					String packageNames = "";
					try {
						// If the package lookup fails, packageNames stays empty and the folder
						// becomes "/android/data//picture".
						PackageInfo packageInfo= getPackageManager().getPackageInfo(getPackageName(),0);
						packageNames =packageInfo.packageName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// 存入SD卡
					Bitmap b = cameraView.getBitmapVideo();
					PhotoUtil.savebitmap(
							NewEnadlePtzAndPlayDevice.this,
							b,
							"/android/data/"+packageNames+"/picture",
							currentPalyDevice.getName() + "_"
									+ DateUtil.getYYYYMMDDHHMMSS());
					showToolTipText("保存图片成功！");
				} else {
					showToolTipText("拍照失败，SD卡不可用！");
				}
			}
		});

		// 分享到腾讯微博和新浪微博
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String curTime = DateUtil.getyyyy_MM_dd_HH_mm_ss();
				// Shares the current frame together with a text built from the device name, the
				// time, the app name and its download-url string. The platform list is limited to
				// TENCENT and SINA before the share panel opens.
				Bitmap b = cameraView.getBitmapVideo();
				String content = "为您分享"
						+ currentPalyDevice.getName()
						+ "【"
						+ curTime
						+ "】。关注更多视频，请下载【"
						+getString(R.string.app_name)+ "】应用。" + getString(R.string.download_url);
				
				//set content
				mController.setShareContent(content);
				//set hyper link
				mController.setAppWebSite("http://www.vendor.example/");
				UMImage urlImage = new UMImage(NewEnadlePtzAndPlayDevice.this, b);
				//set pic
				mController.setShareMedia(urlImage);
				
				mController.getConfig().setPlatforms(SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);

				mController.openShare(NewEnadlePtzAndPlayDevice.this, false);
				showToolTipText("请选择分享平台！");
			}
		});

		//打开图库
		file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stops the stream before switching to the local pictures screen. onStop will then
				// finish this activity.
				playerCtrl.stopVideo();
				IntentUtil.switchIntent(NewEnadlePtzAndPlayDevice.this,LocalPictureActivity.class);
			}
		});
		
		//初始化云台
		popupWindow = new CloudDeckPop(this) {
			@Override
			public OnClickListener upBtnClickListener() {
				return new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                	// Every PTZ press resets the countdown to 0, so the popup stays open for
	                	// as long as the user keeps pressing. Each press builds a fresh request
	                	// from curDataSource with the device's CPU type, connection type and
	                	// channel, sets its own command string, and sends it on the socket
	                	// currently held by the player.
	                	timing = 0;
	                	RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(curDataSource);
	                	req.setDeviceCpuType(getCpuType());
	                	req.setNdispCmd("uppr");
	                	req.setConntype(currentPalyDevice.getConntype());
	                	req.setDeviceCh(currentPalyDevice.getCh());
	                	ControlUtil.ptzCtrl(req, getRtspSocket(req));
	                }
	            };
			}
			
			@Override
	        public OnClickListener smallClickListener() {
	            return new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                	timing = 0;
	                	// Unlike the other buttons, this one sends two calls, ptzCtrl and then
	                	// zoomOut. Each call fetches the socket again through getRtspSocket.
	                	RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(curDataSource);
	                	Log.i(TAG, "onClick: --s--");
	                	req.setDeviceCpuType(getCpuType());
	                	req.setNdispCmd("zspr");
	                	req.setConntype(currentPalyDevice.getConntype());
	                	req.setDeviceCh(currentPalyDevice.getCh());
	                	ControlUtil.ptzCtrl(req, getRtspSocket(req));
	                	ControlUtil.zoomOut(req, getRtspSocket(req));
	                }
	            };
	        }
			
			@Override
	        public OnClickListener rightBtnClickListener() {
	            return new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                	timing = 0;
	                	RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(curDataSource);
	                	req.setDeviceCpuType(getCpuType());
	                	req.setNdispCmd("rtpr");
	                	req.setConntype(currentPalyDevice.getConntype());
	                	req.setDeviceCh(currentPalyDevice.getCh());
	                	ControlUtil.ptzCtrl(req, getRtspSocket(req));
	                }
	            };
	        }

			@Override
	        public OnClickListener leftBtnClickListener() {
	            return new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                	timing = 0;
	                	RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(curDataSource);
	                	req.setDeviceCpuType(getCpuType());
	                	req.setNdispCmd("ltpr");
	                	req.setConntype(currentPalyDevice.getConntype());
	                	req.setDeviceCh(currentPalyDevice.getCh());
	                	ControlUtil.ptzCtrl(req, getRtspSocket(req));
	                }
	            };
	        }

			@Override
	        public OnClickListener downBtnClickListener() {
	            return new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                	timing = 0;
	                	RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(curDataSource);
	                	req.setDeviceCpuType(getCpuType());
	                	req.setNdispCmd("dnpr");
	                	req.setConntype(currentPalyDevice.getConntype());
	                	req.setDeviceCh(currentPalyDevice.getCh());
	                	ControlUtil.ptzCtrl(req, getRtspSocket(req));
	                }
	            };
	        }

			@Override
	        public OnClickListener bigClickListener() {
	            return new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                	timing = 0;
	                	RtspReq4Ndisp req = ControlUtil.getRtspReq4Ndisp(curDataSource);
	                	req.setDeviceCpuType(getCpuType());
	                	req.setNdispCmd("zapr");
	                	req.setConntype(currentPalyDevice.getConntype());
	                	req.setDeviceCh(currentPalyDevice.getCh());
	                	// This one sends only zoomIn, with no preceding ptzCtrl.
	                	ControlUtil.zoomIn(req, getRtspSocket(req));
	                }
	            };
	        }
		};

	}
	
	/**
	 * Resolves the playback parameters from the device, the app's stored account and media
	 * settings, and the stored media-server list, then starts PlayerCtrl. It also copies the
	 * resolved credentials into curDataSource.
	 */
	private void displayVideoByPlay() {
		DataSource ds = new DataSource();
		ds.setDeviceName(currentPalyDevice.getName());
		ds.setTutk_uid(currentPalyDevice.getTutk_uid());
		ds.setCpuType(currentPalyDevice.getType());
		ds.setConntype(currentPalyDevice.getConntype());
		ds.setUseraccount(getApp().getAppDatas().getUsername());
		ds.setUserpassword(getApp().getAppDatas().getPassword());
		if(ds.getCpuType().equals("")){
			ds.setUsername(currentPalyDevice.getDeviceid());
			ds.setPassword("IPCAM$CNC");
		}else{
			ds.setUsername(currentPalyDevice.getDevice_username());
			ds.setPassword(currentPalyDevice.getDevice_password());
		}
		// Both branches of this check assign, so its result replaces that of the check above.
		// IMAGIA and FEIR (any case) use the device id with the fixed password; every other type,
		// including empty, uses the device's own username and password.
		if(ds.getCpuType().equalsIgnoreCase("IMAGIA")
				|| ds.getCpuType().equalsIgnoreCase("FEIR")){
			ds.setUsername(currentPalyDevice.getDeviceid());
			ds.setPassword("IPCAM$CNC");
		}else{
			ds.setUsername(currentPalyDevice.getDevice_username());
			ds.setPassword(currentPalyDevice.getDevice_password());			
		}


		// Built-in defaults are filled in only when the device has no username. Types not listed
		// keep the empty or null username; an empty type takes the defaults of the first check.
		if(ds.getUsername()==null || ds.getUsername().equals("")){
			
			// For example, a FUHO device with an empty username ends up with root/root, while a
			// type not listed here keeps the empty username.
			if(ds.getCpuType().equals("") || ds.getCpuType().equalsIgnoreCase("IMAGIA")
					|| ds.getCpuType().equalsIgnoreCase("FEIR")){
				ds.setUsername(currentPalyDevice.getDeviceid());
				ds.setPassword("IPCAM$CNC");
			}else if(ds.getCpuType().equalsIgnoreCase("HXWS")){
				ds.setUsername("user");
				ds.setPassword("user");
			}else if(ds.getCpuType().equalsIgnoreCase("FUHO")){
				ds.setUsername("root");
				ds.setPassword("root");
			}else if(ds.getCpuType().equalsIgnoreCase("FUHODVR")){
				ds.setUsername("root");
				ds.setPassword("root");
			}
		}

		

		// The PTZ buttons build their requests from curDataSource: give it the player's credentials.
		curDataSource.setUsername(ds.getUsername());
		curDataSource.setPassword(ds.getPassword());
		ds.setCh(currentPalyDevice.getCh());

		// The device URL is used as is unless the app has a non-empty media IP and a non-zero
		// media port. In that case MediaServerUtil rewrites its address, for example a stored port
		// of 0 keeps the device URL.
		String rtspUrl = currentPalyDevice.getUrl();
		String mediaIp = getApp().getAppDatas().getMediaIP();
		int mediaPort = getApp().getAppDatas().getMediaPort();
		if (!StringUtil.isEmpty(mediaIp) && mediaPort != 0) {
			rtspUrl = MediaServerUtil.replaceIpPortForRtsp(
					currentPalyDevice.getUrl(), mediaIp, mediaPort);
		}
		ds.setRtspUrl(rtspUrl);
		if (!(currentPalyDevice.getIpcammac() == null || "".equals(currentPalyDevice.getIpcammac()))){
			ds.setIpcammac(currentPalyDevice.getIpcammac());
			ds.setConntype(currentPalyDevice.getConntype());
			ds.setAuthocode(currentPalyDevice.getAuthocode());
		}


		try {
			getApp().getAppDatas().getUsername();
			// Every stored MediaServerlistResp row becomes one address, in the order returned. An
			// exception anywhere, for instance a port outside 0 to 65535 rejected by
			// InetSocketAddress, is swallowed and leaves ds without a server list.
			List<MediaServerlistResp> healthyms = DataSupport
					.findAll(MediaServerlistResp.class);

			if (healthyms != null && healthyms.size() > 0) {
				InetSocketAddress[] rtspServers = new InetSocketAddress[healthyms
						.size()];
				int i = 0;
				for (MediaServerlistResp mediaServerlistResp : healthyms) {
					String ip = mediaServerlistResp.getIpaddress();
					int port = mediaServerlistResp.getPort();
					InetSocketAddress socketAddress = new InetSocketAddress(ip,
							port);
					rtspServers[i] = socketAddress;
					i++;
				}
				ds.setRtspServers(rtspServers);
			}
		} catch (Exception e) {
		}

		// RTP goes over TCP unless the stored setting is explicitly false.
		boolean isTcp = settings.getBoolean("RTP_OVER_TCP", true);
		ds.setStreamUsingTCP(isTcp);

		playerCtrl = new PlayerCtrl(cameraView, new CallBack() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 200 from the player closes the screen; other messages only reach the
				// base CallBack.
				if (msg.what == 200) {
					NewEnadlePtzAndPlayDevice.this.finish();
				}
			}
		});
		playerCtrl.initsVedioLoadProgress(true);
		playerCtrl.startPlay(ds, null);
	}



	@Override  
	public void onConfigurationChanged(Configuration paramConfiguration) {  
		super.onConfigurationChanged(paramConfiguration);	  
		// Landscape hides the control and info panels so the video fills the screen, and portrait
		// shows them again. Other orientation values leave them unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			operationView.setVisibility(View.GONE);
			infoParent.setVisibility(View.GONE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			operationView.setVisibility(View.VISIBLE);
			infoParent.setVisibility(View.VISIBLE);
		}  
	}  

	@SuppressWarnings("unused")
	private String getCpuType() {
		return currentPalyDevice.getType();
	}

	/**
	 * Returns the socket held by the player, or null if fetching it throws. The PTZ requests are
	 * then sent with whatever this returns.
	 */
	public Socket getRtspSocket(RtspReq4Ndisp rr4n) {
		Socket socket = null;
		try {
			socket = playerCtrl.getRtspSocket();
		} catch (Exception e) {
		}
		return socket;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		LogUtil.info(getClass(), "onStop");
		// The activity ends whenever it stops being visible, so coming back to it needs a new
		// launch, and onDestroy stops the video.
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The dialog is dismissed inside a try, so a failure there cannot prevent stopVideo from
		// running below.
		try {
			if (progressDialog.isShowing())
				progressDialog.dismiss();

		} catch (Exception e) {
		}
		Log.i(tag, "stop service");
		playerCtrl.stopVideo();
		LogUtil.info(getClass(), "onDestroy");
	}

	@Override
	public void rightClikListener() {
		showPopWindow(true);
	}

	@Override
	public void centerClikListener() {
	}

	/**
	* 显示云台
	*/
	public void showPopWindow(boolean isShowCrtlTips) {
		// Stays false when the UserInfoResp table is empty, so the panel is never shown without a
		// stored user.
		boolean isDeviceCtr = false;

		List<UserInfoResp> userInfoResps = DataSupport.findAll(UserInfoResp.class);
		Log.i(TAG, "showPopWindow: " + userInfoResps);
		if (userInfoResps.size() > 0) {
			UserInfoResp userInfoResp = userInfoResps.get(0);
			// Only the first stored user row is read. Its isptz value both sets the ControlUtil
			// flags and decides whether the panel may open.
			initCtrls(userInfoResp.getIsptz());
			isDeviceCtr = (userInfoResp.getIsptz() == 1) ? true : false;
		}

		if (!isDeviceCtr ) {
			if (isShowCrtlTips)
				showToolTipText("该账号不支持云台控制！");
		} else {
			// Acts as a toggle. Closing by hand does not stop a running countdown; isTiming stays
			// true until that thread ends, so a re-show within that time only resets timing.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// Placed at the left edge, 72 pixels above the bottom of the player's destination
				// rectangle.
				popupWindow.showAtLocation(cameraView, Gravity.NO_GRAVITY, 0,
						cameraView.getDstScreen().bottom - 72);
				if (!isTiming) {
					new Thread(runnable).start();
				}
				isTiming = true;
				timing = 0;
			}
		}

	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread and can touch the
	 * popup. The countdown thread only posts messages to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is acted on. The thread's message 1 on interruption is ignored here,
			// and the message 0 it posts afterwards still closes the popup.
			if (msg.what == 0) {
				if (popupWindow.isShowing()) {
					try {
						popupWindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The countdown thread has ended, so the next show starts a new one.
				isTiming = false;
			}
		}
	};

	// 计时判断
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// timing is volatile, so resets made by button presses on the main thread are seen
				// by this loop on its next check.
				while (timing <= cloudCtrShowTime) {
					Thread.sleep(1000); 
					TIMING.incrementAndGet(NewEnadlePtzAndPlayDevice.this);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
			handler.sendEmptyMessage(0);
		}
	};
}
