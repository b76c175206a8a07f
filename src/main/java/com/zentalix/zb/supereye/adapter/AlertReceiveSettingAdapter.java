/*
 * Shows a list of bound mobile numbers and email addresses, each row a text with a button that
 * carries a delete image when the row allows it. Tapping the button opens a confirmation dialog
 * chosen by the row type, 1 for a mobile number and 2 for an email. Confirming builds a delete
 * request for that value, and a successful reply shows the server's message and removes that row
 * object from the list this adapter shares with its creator.
 */
package com.zentalix.zb.supereye.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.DelBlindEmailReq;
import com.zentalix.zb.http.vo.DelBlindMobileReq;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.supereye.adapter.model.AdapterModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.abs.SuperActivity;

import java.util.List;

public class AlertReceiveSettingAdapter extends BaseAdapter {
	private List<AdapterModel> list;
	private LayoutInflater layoutInflater;
	private Context context;

	public AlertReceiveSettingAdapter(Context context,
			List<AdapterModel> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		// A recycled row keeps its Holder as the tag, so views are looked up only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.text_button_adapter,
					null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.button = (Button) convertView
					.findViewById(R.id.button1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final AdapterModel model = list.get(position);
		holder.textView.setText(model.getText1());
		if(model.isRightVisible())
		{
			holder.button.setBackgroundResource(R.drawable.delete);
		}
		else
		{
			// Resource 0 clears the background, which a recycled row needs because it may still
			// show the delete image of the row it displayed before.
			holder.button.setBackgroundResource(0);
		}
		// The listener is replaced on every bind and captures this row's model, so a recycled view
		// never acts on an earlier row; it is set even without the delete image, and a row of a
		// type other than 1 or 2 does nothing on tap.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(model.getType() == 1)
				{
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delBlindMobile(model.getText1(),model);
						}
					};

					SuperActivity.getInstance().showConfirmDialog("删除绑定手机", "确定要删除绑定手机"+model.getText1()+"?", onClickListener, context);
				}
				else if(model.getType() == 2)
				{
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delBlindEmail(model.getText1(),model);
						}
					};

					SuperActivity.getInstance().showConfirmDialog("删除绑定邮箱", "确定要删除绑定邮箱"+model.getText1()+"?", onClickListener, context);
				}
			}
		});
		return convertView;
	}
	
	
	/**
	 * Builds the request with the number and attaches the listener; only the success path is
	 * handled, so the row stays in the list unless onSuccessCallBack runs.
	 */
	public void delBlindMobile(String mobile,final AdapterModel row){
		DelBlindMobileReq vo = new DelBlindMobileReq();
		vo.setMobile(mobile);
		ReqService rs = new ReqService(vo, HttpCmd.callBackInfo.getValue(),
				context,null);
		rs.setOnCallBackListener(new ReqService.CallBackListener() {

			@Override
			public void onSuccessCallBack(List datas) {
				// The first element of the reply list is taken as the Resp whose info text is
				// shown.
				Resp result = (Resp) datas.get(0);
				SuperActivity.getInstance().showToolTipText(result.getInfo());
				// The tapped row itself: its bound position may have shifted by an earlier removal.
				list.remove(row);
				notifyDataSetChanged();
			}

		});
	}
	
	/**
	 * Same flow as delBlindMobile, with an email request in place of the mobile one.
	 */
	public void delBlindEmail(String email,final AdapterModel row){
		DelBlindEmailReq vo = new DelBlindEmailReq();
		vo.setEmail(email);
		ReqService rs = new ReqService(vo, HttpCmd.callBackInfo.getValue(),
				context,null);
		rs.setOnCallBackListener(new ReqService.CallBackListener() {

			@Override
			public void onSuccessCallBack(List datas) {
				Resp result = (Resp) datas.get(0);
				SuperActivity.getInstance().showToolTipText(result.getInfo());
				list.remove(row);
				notifyDataSetChanged();
			}

		});
	}
	
	/**
	 * Caches the row's text and button as the convertView's tag.
	 */
	public class Holder {
		private TextView textView;
		private Button button;

	}
}
