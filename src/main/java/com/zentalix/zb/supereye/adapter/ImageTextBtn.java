/*
 * Binds ImageTextBtnModel items to rows holding an image, a text and a button, and recycles views
 * through the Holer stored as the view tag.
 */
package com.zentalix.zb.supereye.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalix.zb.supereye.adapter.model.ImageTextBtnModel;
import com.zentalix.zb.supereye.v2.R;

import java.util.List;

public class ImageTextBtn extends BaseAdapter {

	private Context context;
	private List<ImageTextBtnModel> list;
	private LayoutInflater listContainer;
	private Activity activity;
	
	public ImageTextBtn(Context context, List<ImageTextBtnModel> list, Activity a) {
		super();
		this.context = context;
		this.list = list;
		this.listContainer = LayoutInflater.from(context);
		this.activity = a;
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Views are inflated once and then reused; every field is set from the model on each bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Holer holer;
		if (convertView == null) {
			holer = new Holer();
			convertView = listContainer.inflate(R.layout.adapter_image_text_btn,
					null);
			holer.image = (ImageView) convertView
					.findViewById(R.id.image_adapter_itb);
			holer.text = (TextView) convertView
					.findViewById(R.id.text_adapter_itb);
			holer.btn = (Button) convertView
					.findViewById(R.id.btn_adapter_itb);
			convertView.setTag(holer);
		} else {
			holer = (Holer) convertView.getTag();
		}

		ImageTextBtnModel model = list.get(position);
		// A non-zero resource ID takes precedence and is set as the background, while the bitmap
		// is set as the image; if neither is set, the image view is left as it was.
		if (model.getImage1() != 0) {
			holer.image.setBackgroundResource(model.getImage1());
		} else if (model.getImage2() != null) {
			holer.image.setImageBitmap(model.getImage2());
		}
		holer.text.setText(model.getText());
		// getButton is applied as a color value, not as a drawable resource ID.
		holer.btn.setBackgroundColor(model.getButton());
		return convertView;
	}

	public class Holer {

		private ImageView image;

		private TextView text;

		private Button btn;
	}
}
