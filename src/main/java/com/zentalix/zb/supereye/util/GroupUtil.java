/*
 * Makes a flat list of GroupModel rows act as an expandable tree. Clicking a device row opens the
 * playback screen with that device's response, unless its status is 2 or 3. Clicking an expanded
 * group removes the deeper rows under it, and clicking a collapsed "group" row inserts its devices
 * and direct subgroups right after it. The datas list is changed in place and the adapter is
 * refreshed after each click, so the adapter must read that same list.
 */
package com.zentalix.zb.supereye.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.GrouplistResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.supereye.adapter.model.GroupModel;
import com.zentalix.zb.supereye.v2.NewEnadlePtzAndPlayDevice;
import com.zentalix.zb.util.IntentUtil;

import java.util.List;

public class GroupUtil implements ListenerInter {

	@Override
	public void groupListListener(ListView list, final List<GroupModel> datas,
			final List<Resp> group, final List<Resp> device,final Context activity,final BaseAdapter base) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					GroupModel model=datas.get(position);
					String type=model.getType();
					boolean isExpand=model.isExpand();
					int level=model.getLevel();
					String groupId=model.getID();
					String shortName=model.getGroupName();
					if(type.equals("device")){
						// Status 2 or 3 shows a toast and stops before opening or refreshing
						// anything.
						if(model.getStatus()==2 || model.getStatus()==3){
							Toast.makeText(RockApplication.getContext(), "设备已欠费，请续费后再进行观看！",Toast.LENGTH_LONG).show();
							return;
						}
						GroupModel groupModel=datas.get(position);
						DevicelistResp resp=(DevicelistResp)groupModel.getResp();
						Bundle bundle = new Bundle();
						// The device travels as a Serializable extra under this exact key.
						bundle.putSerializable("bunble1", resp);
						IntentUtil.switchIntent((Activity) activity, NewEnadlePtzAndPlayDevice.class,bundle);
						
					}else{
						if(isExpand){
							model.setExpand(false);
							datas.set(position, model);
							// remove the deeper-level rows that follow this group
							if(position+1<datas.size()){
								int nextLevel=datas.get(position+1).getLevel();
								// Removal stops at the list end or the first row whose level is no
								// deeper than the clicked one; with levels [1,2,3,2,1] and index 0
								// clicked, rows 1 to 3 go and the final level 1 stays.
								while(true){
									if(level<nextLevel){
										datas.remove(position+1);
										if(position+1>=datas.size()){
											break;
										}
										nextLevel=datas.get(position+1).getLevel();
									}else{
										break;
									}
								}
							}
						}else if(type.equals("group")){
							// num is the offset after the clicked row, keeping devices in the
							// order of the device list.
							int num=1;
							for(int i=0;i<device.size();i++){
								DevicelistResp resp=(DevicelistResp)device.get(i);
								if(resp.getGroupid().equals(groupId)){
									GroupModel groupModel=new GroupModel();
									groupModel.setExpand(false);
									groupModel.setLevel(level+1);
									groupModel.setType("device");
									groupModel.setGroupName(resp.getName());
									groupModel.setID(resp.getDeviceid());
									groupModel.setShowable(resp.getStatus());
									groupModel.setResp(resp);
									groupModel.setIsonline(resp.getIsonline());
									groupModel.setOrderNo(resp.getOrderno());
									groupModel.setDeviceAlertControl(model.isDeviceAlertControl());
									groupModel.setCh(resp.getCh());
									groupModel.setStatus(resp.getStatus());
									datas.add(position+num, groupModel);
									num++;
								}
							}
							model.setExpand(true);
							datas.set(position, model);
							// Because num restarts at 1, subgroups go in at position+1 onward and
							// end up above the devices just added.
							num=1;
							for(int i=0;i<group.size();i++){
								GrouplistResp resp=(GrouplistResp)group.get(i);
								// A direct subgroup id starts with the parent id and is exactly
								// two characters longer: for parent "01", "0103" qualifies, while
								// "010305" and "0201" do not.
								if(resp.getGroupid().indexOf(groupId)==0 && !resp.getGroupid().equals(groupId)
										&& groupId.length()==resp.getGroupid().length()-2){
									GroupModel groupModel=new GroupModel();
									groupModel.setExpand(false);
									groupModel.setLevel(level+1);
									groupModel.setType("group");
									groupModel.setDeviceAlertControl(model.isDeviceAlertControl());
									groupModel.setGroupName(resp.getName());
									groupModel.setID(resp.getGroupid());
									datas.add(position+num, groupModel);
									num++;
								}
							}
						}
					}
					// Runs after every click that isn't blocked, including device clicks that
					// leave the list unchanged.
					base.notifyDataSetChanged();
			}

		});
		}

		
	

}
