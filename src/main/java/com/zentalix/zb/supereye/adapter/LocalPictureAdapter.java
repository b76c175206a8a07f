/*
 * Lists saved pictures as rows with a thumbnail decoded from the file, the file name and a delete
 * checkbox. Checking a box writes the flag back into that row's model, so the caller can later
 * collect the models marked for deletion from the same list.
 */
package com.zentalix.zb.supereye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalix.zb.supereye.adapter.model.ImageTextTextAdapterModel;
import com.zentalix.zb.supereye.v2.R;

import java.util.List;

public class LocalPictureAdapter extends BaseAdapter {

	private List<ImageTextTextAdapterModel> list;

	private Context context;

	private LayoutInflater listContainer;

	/**
	 * Shared decode options, reused for every thumbnail.
	 */
	private BitmapFactory.Options options;

	public LocalPictureAdapter(Context context, List<ImageTextTextAdapterModel> list) {
		super();
		this.list = list;
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		options = new BitmapFactory.Options();
		// inSampleSize above 1 makes the decoder return a subsampled image instead of a full-size
		// one, which keeps thumbnail memory small.
		options.inSampleSize = 10;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holer holer = null;
		if (convertView == null) {
			holer = new Holer();
			convertView = listContainer.inflate(R.layout.adapter_image_text_text, null);
			holer.image = (ImageView) convertView.findViewById(R.id.adapter_image_itt);
			holer.text1 = (TextView) convertView.findViewById(R.id.adapter_text1_itt);
			holer.checkBoxDelete = (CheckBox) convertView.findViewById(R.id.checkbox_delete);
			convertView.setTag(holer);
		} else {
			holer = (Holer) convertView.getTag();
		}

		ImageTextTextAdapterModel model = list.get(position);
		// The thumbnail is decoded again on every bind; no decoded bitmap is cached.
		Bitmap bm = BitmapFactory.decodeFile(model.getImage(), options);
		// decodeFile returns null when the file is missing or not an image. The view is then
		// cleared, so a reused row shows no other file's thumbnail.
		if (bm != null) {
			holer.image.setImageBitmap(bm);
		} else {
			holer.image.setImageDrawable(null);
		}

		String text = "";
		String filePath = model.getFilePath();
		if (filePath != null) {

			// The label is the name after the last slash. If there is no slash (-1) or the slash
			// is the first character (0), the whole path is shown: /a.jpg stays /a.jpg, while
			// /sd/a.jpg shows a.jpg.
			int index = filePath.lastIndexOf("/");
			if (index <= 0) {
				text = filePath;
			} else {
				text = filePath.substring(index + 1);
			}
		}
		holer.text1.setText(text);

		// The listener must be replaced before setChecked. With the old listener still attached,
		// restoring the box would write this row's state into the row the view showed before.
		initListener(holer, filePath, position);
		holer.checkBoxDelete.setChecked(model.isDelete());

		return convertView;
	}

	public void initListener(Holer holer, String path, final int location) {

		holer.checkBoxDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				list.get(location).setDelete(isChecked);
			}
		});
	}

	public class Holer {

		private ImageView image;

		private TextView text1;

		private CheckBox checkBoxDelete;
	}

}
