/*
 * Shows one alert's details: the device id, name, time, type and capture modes, up to three
 * snapshot thumbnails and a play button for the alert's recording. The alert record arrives
 * through the fragment arguments set by newInstance and is read back in onCreate. onCreateView
 * binds the views, then fills them and attaches listeners. Thumbnails load through Volley's
 * ImageLoader, and a tapped thumbnail opens in one reused zoomable dialog. The recording is
 * downloaded on a background thread, and the Handler field takes the result and opens the player
 * or shows an error toast.
 */
package com.zentalix.zb.supereye.v2.fragment;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.vo.AlertFile;
import com.zentalix.zb.http.vo.HistoryAlertResp;
import com.zentalix.zb.supereye.listener.ScalingListener;
import com.zentalix.zb.supereye.service.AlertInfoService;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.subview.PlayRecordActivity;
import com.zentalix.zb.util.ActivityUtil;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.StringUtil;

import java.util.List;

public class AlertInfoFragment extends BaseV4Fragment {
	
	private TextView text_deviceid;
	
	private TextView text_deviceosd;
	
	private TextView text_alerttype;
	
	private TextView text_alerttime;
	
	/**
	 * Thumbnail slots, filled by a file's position in the alert's file list rather than by how
	 * many images came before it.
	 */
	private ImageView[] imageViews = new ImageView[3];
	
	private Button playVideo;
	
	private LinearLayout linearLayoutImage;
	
	private LinearLayout linearLayoutVideo;
	
	/**
	 * Set from the last file with model 1. It stays null when there is none, which hides the video
	 * row and makes the play button show a toast.
	 */
	private String videoUrl;
	
	/**
	 * Only set from the "resp" argument in onCreate. initView reads it unguarded, so the fragment
	 * has to be created through newInstance.
	 */
	private HistoryAlertResp resp;

	private ImageView imageView;
	
	private TextView text_model;
	
	//屏幕的宽度
	private int srcWidth;
	//屏幕的高度
	private int srcHeight;
	
	/**
	 * Built on the first thumbnail tap and reused afterwards, so the image view and touch listener
	 * inside it are set up only once.
	 */
	private AlertDialog dialog;
	
	public static AlertInfoFragment newInstance(HistoryAlertResp resp) {
		AlertInfoFragment newFragment = new AlertInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resp", resp);
        newFragment.setArguments(bundle);
        return newFragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
        if (args != null) {
        	resp = (HistoryAlertResp) args.getSerializable("resp");
        }
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.activity_alert_detail_page, container, false); 
        text_deviceid=(TextView) view.findViewById(R.id.text_deviceid);
		text_deviceosd=(TextView) view.findViewById(R.id.text_deviceosd);
		text_alerttype=(TextView) view.findViewById(R.id.text_alerttype);
		text_alerttime=(TextView) view.findViewById(R.id.text_alerttime);
		playVideo = (Button) view.findViewById(R.id.play_video);
		imageViews[0] = (ImageView) view.findViewById(R.id.image0);
		imageViews[1] = (ImageView) view.findViewById(R.id.image1);
		imageViews[2] = (ImageView) view.findViewById(R.id.image2);
		text_model = (TextView) view.findViewById(R.id.text_alertmodle);
		linearLayoutImage = (LinearLayout) view.findViewById(R.id.linearlayout_image);
		linearLayoutVideo = (LinearLayout) view.findViewById(R.id.linearlayout_video);
        // The screen size is read before initView runs, because loadImage uses srcWidth as its
        // size bound and the zoom dialog uses srcHeight.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        srcWidth = dm.widthPixels;
        srcHeight = dm.heightPixels;
        initView();
        initListener();
		return view; 
	}
	
	public void initView() {
		text_deviceid.setText(resp.getDeviceid());
		text_deviceosd.setText(resp.getDevicename());
		text_alerttime.setText(resp.getStime());
		text_alerttype.setText(resp.getAlerttypeText());
		loadImageToView();
	}
	
	public void initListener() {
		playVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(videoUrl)) {
					Toast.makeText(getActivity(), "抱歉，未找到录像资源", Toast.LENGTH_LONG).show();
				} else {
					// progressDialog comes from the base class. The download runs on a worker
					// thread, and its result comes back only through the handler field below.
					progressDialog.setMessage("正在加载录像资源，请稍后...");
					progressDialog.show();
					new Thread(new Runnable() {
						public void run() {
							AlertInfoService alertInfoService = new AlertInfoService();
							alertInfoService.downVideoFile(videoUrl, handler);
						}
					}).start();
				}
			}
		});
		for(int i=0; i < imageViews.length; i++) {
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialog == null) {
						dialog = new AlertDialog.Builder(getActivity()).create();
						dialog.show();
						Window window = dialog.getWindow();
						window.setContentView(R.layout.show_big_picture);
						imageView = (ImageView) window.findViewById(R.id.big_picture);
						window.findViewById(R.id.btn_last).setVisibility(View.GONE);
						window.findViewById(R.id.btn_next).setVisibility(View.GONE);
						Matrix matrix = new Matrix();
		                // Moves the image down by half the screen minus half the tapped thumbnail,
		                // e.g. 1920/2 - 300/2 = 810 px. It is computed only on the first tap, from
		                // that thumbnail's height.
		                matrix.postTranslate(0, srcHeight/2 - v.getHeight()/2);
						imageView.setImageMatrix(matrix);
                        imageView.setOnTouchListener(new ScalingListener(matrix, dialog));
					} else if(!dialog.isShowing()) {
						dialog.show();
					}
					// Runs on every tap, so the reused dialog always shows the drawable currently
					// in the tapped thumbnail, which may still be the placeholder.
					imageView.setImageDrawable(((ImageView) v).getDrawable());
				}
			});
		}
	}
	
	public void loadImageToView() {
		List<AlertFile> alertFiles = resp.getAlertFile();
		StringBuilder sb = new StringBuilder();
		boolean havaImage = false;
		for(int i = 0; i < alertFiles.size(); i++) {
			AlertFile file = alertFiles.get(i);
			// Each mode label is added once, found by a substring match. After "A " has been
			// added, a second "A" is skipped.
			if(sb.indexOf(file.getModelText()) == -1) {
				sb.append(file.getModelText() + " ");
			}
			// i is the position in the file list. An image at position 3 or later is never shown,
			// even if an earlier slot is still empty.
			if(file.getModel() == 0 && i < 3 && !StringUtil.isEmpty(file.getUrl())) {
				loadImage(file.getUrl(), i);
				havaImage = true;
			} else if(file.getModel() == 1) {
				videoUrl = file.getUrl();
			}
		}
		text_model.setText(sb.toString());
		if(StringUtil.isEmpty(videoUrl)) {
			linearLayoutVideo.setVisibility(View.GONE);
		}
		// The image row is hidden only when no image load was started at all. A load that later
		// fails still keeps the row, showing the fail drawable.
		if(!havaImage) {
			linearLayoutImage.setVisibility(View.GONE);
		}
	}
	
	public void loadImage(String url, int i){
		// A new loader with its own BitmapCache is made for each image, so no cache is shared
		// between calls.
		ImageLoader imageLoader = new ImageLoader(RockApplication.getInstance().getRequestQueue(), new BitmapCache());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageViews[i],R.drawable.loading_picture, R.drawable.loading_picture_fail);
		// srcWidth bounds both the maximum width and the maximum height of the decoded bitmap.
		imageLoader.get(url, listener, srcWidth, srcWidth); 
	}
	
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the activity check, so it closes even when the result
			// cannot be shown.
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(ActivityUtil.isRunning(getActivity())) {
				LogUtil.info(AlertInfoFragment.class, "what:"+msg.what);
				Bundle bundle = new Bundle();
				switch (msg.what) {
				// Codes 200 and 201 are handled the same way: msg.obj is the local file path that
				// PlayRecordActivity receives as "path". Other codes besides 400 are ignored.
				case 200:
					bundle.putString("path", (String)msg.obj);
					IntentUtil.switchIntent(getActivity(), PlayRecordActivity.class, bundle);
					break;
				case 201:
					bundle.putString("path", (String)msg.obj);
					IntentUtil.switchIntent(getActivity(), PlayRecordActivity.class, bundle);
					break;
				case 400:
					Toast.makeText(getActivity(), "录像加载失败，请稍后...", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};

}
