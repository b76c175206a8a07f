/*
 * Renders a tree of groups and devices as a flat list, where each GroupModel row carries a type,
 * ID, level and expanded state. Group rows count their devices and direct subgroups from the
 * device and group lists given to the constructor, then append those counts to the label. Device
 * rows show online or offline icons, an arrears suffix and buttons for device info and alert
 * settings. Rows are indented by level. The info and alert buttons pass the row's response object
 * to DeviceInfo or AlertConfig under the bundle key "bunble1".
 */
package com.zentalix.zb.supereye.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.GrouplistResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.supereye.adapter.model.GroupModel;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.supereye.v2.subview.AlertConfig;
import com.zentalix.zb.supereye.v2.subview.DeviceInfo;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

	/**
	 * Icons for an expanded or collapsed group and for an online or offline camera.
	 */
	final private  int groupBgExpand=R.drawable.group_expand;
	final private  int groupBgNomal=R.drawable.group_nomal;
	final private  int cameraBgOnline=R.drawable.icon_camera;
	final private  int cameraBgOffline=R.drawable.icon_camera_offline;
	
    private List<GroupModel> mAppList = new ArrayList<GroupModel>();
    private LayoutInflater listContainer;
    private Context context;
    private Activity activity;
    private int isChange=0;
    
    public void setIsChange(int i) {
    	isChange=i;
    }
    public int  getIsChange() {
    	return isChange;
    }
    /**
     * The model list is kept by reference, so clear and remove change the caller's list. getView
     * casts groups items to GrouplistResp and devices items to DevicelistResp, so the lists must
     * hold those types.
     */
    public GroupAdapter(Context c, List<GroupModel> appList, List<Resp> groups, List<Resp> devices, Activity a) {
        mAppList = appList;
        listContainer = LayoutInflater.from(c);
        context = c;
        activity = a;
        this.groups = groups;
        this.devices = devices;
    }

    public void clear() {
        if(mAppList != null)
            mAppList.clear();
    }

    public int getCount() {
        return mAppList.size();
    }

    public Object getItem(int position) {
        return mAppList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Full group and device lists, used only for the child counts shown on group rows.
     */
    List<Resp> groups;
    List<Resp> devices;
    public View getView(final int position, View convertView, ViewGroup parent) {
    	RecentViewHolder holder;
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.activity_device_list_item, null);
            holder= new RecentViewHolder();
            holder.itemTitle =(TextView) convertView.findViewById(R.id.ItemTitle);
            holder.itemImage =(ImageView) convertView.findViewById(R.id.ItemImage);
            holder.alert_set=(ImageView)convertView.findViewById(R.id.alert_set);
            holder.info_set=(ImageView)convertView.findViewById(R.id.info_set);
            convertView.setTag(holder);
        } else {
            holder = (RecentViewHolder) convertView.getTag();
            
        }
        GroupModel appInfo = mAppList.get(position);
        String deviceTitle = "";
        String type = appInfo.getType();
        String id = appInfo.getID();
        if(appInfo != null) {
            String labelName = appInfo.getGroupName();
            if (appInfo.isExpand()) {
            	holder.itemImage.setImageResource(groupBgExpand);
			}else{
				holder.itemImage.setImageResource(groupBgNomal);
			}
            if(labelName != null)
                holder.itemTitle.setText(labelName);
            // Level arrives as a string and is parsed; a non-numeric value throws
            // NumberFormatException. It later sets left padding of 20 px per level, so level 2
            // gives 40.
            int level = Integer.valueOf(appInfo.getLevel());
            // Any type other than "group" is treated as a device row.
            if (type.equals("group")) {
            	int k = 0, j = 0;
            	// k counts devices whose group ID equals this group's ID exactly.
            	for(int i = 0; i < devices.size(); i++) {
            		DevicelistResp resp = (DevicelistResp) devices.get(i);
            		if (resp.getGroupid().equals(id)) {
            			k++;
            		}
            	}
            	// j counts direct subgroups: IDs that start with this ID and are exactly two
            	// characters longer. For ID 01, 0101 counts, but 010101 and 02 do not.
            	for(int i = 0; i < groups.size(); i++) {
            		GrouplistResp resp = (GrouplistResp) groups.get(i);
            		if (resp.getGroupid().indexOf(id)==0 &&  !resp.getGroupid().equals(id) && (id.length() == resp.getGroupid().length()-2))
            			j++;
            	}
            	// The suffix names only the non-zero counts; for example, j 2 with k 0 shows just
            	// the group count.
            	if (j==0 && k==0) 
            		holder.itemTitle.setText(labelName);
            	else if(j==0) 
            		holder.itemTitle.setText(labelName + "(共" + k + "个设备)");
            	else if(k==0) 
            		holder.itemTitle.setText(labelName + "(共" + j + "个分组)");
            	else	
            		holder.itemTitle.setText(labelName + "(共" + j + "个分组," + k + "个设备)");
            	// Each branch sets text size, color and button visibility, because a recycled view
            	// may last have shown the other row type.
            	holder.itemTitle.setTextColor(context.getResources().getColor(R.color.black));
            	holder.itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            	holder.alert_set.setVisibility(View.GONE);
            	holder.info_set.setVisibility(View.GONE);
            } else {
            	deviceTitle = labelName;
            	holder.itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            	if (appInfo.isDeviceAlertControl()) {
            		holder.alert_set.setVisibility(View.VISIBLE);
            	} else {
            		holder.alert_set.setVisibility(View.GONE);
            	}
            	holder.info_set.setVisibility(View.VISIBLE);
            	// Status 2 or 3 adds the arrears suffix to the device name.
            	if (appInfo.getStatus() == 2 || appInfo.getStatus() == 3) {
            		deviceTitle = labelName + "(设备已欠费)";
            	}
                holder.itemTitle.setText(deviceTitle);
                // Only isonline equal to 1 counts as online; any other value gets the offline icon
                // and gray text.
                if (appInfo.getIsonline() == 1) {
                	holder.itemImage.setImageResource(cameraBgOnline);
                	holder.itemTitle.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                	holder.itemImage.setImageResource(cameraBgOffline);
                	holder.itemTitle.setTextColor(context.getResources().getColor(R.color.gray));
                }
            }
            holder.itemImage.setPadding(level * 20, 0, 0, 0);
        }
        // Listeners are reattached on every bind so both buttons act on this row's position.
        initListener(holder, position);
        return convertView;
    }

    private class RecentViewHolder {
        TextView itemTitle;
        ImageView itemImage;
        ImageView alert_set;
        ImageView info_set;
    }

    /**
     * Removes the item from the shared list and redraws straight away.
     */
    public void remove(int position) {
        mAppList.remove(position);
        notifyDataSetChanged();
    }
    /**
     * The model is looked up when the button is clicked rather than when it is bound, and both
     * targets receive the same serializable response object.
     */
    public void initListener(RecentViewHolder holder, final int position) {
    	holder.info_set.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				GroupModel appInfo = mAppList.get(position);
				Bundle b=new Bundle();
				b.putSerializable("bunble1", appInfo.getResp());
  				IntentUtil.switchIntent(activity, DeviceInfo.class, b);
			}
		});
    	holder.alert_set.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				GroupModel appInfo = mAppList.get(position);
				Bundle b=new Bundle();
				b.putSerializable("bunble1", appInfo.getResp());
  				IntentUtil.switchIntent(activity, AlertConfig.class, b);
			}
		});
    }
}
