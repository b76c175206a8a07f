/*
 * Declares one method that wires a ListView's item clicks to a flat tree of group and device rows
 * and its adapter.
 */
package com.zentalix.zb.supereye.util;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.supereye.adapter.model.GroupModel;

import java.util.List;

public interface ListenerInter {
	void groupListListener(ListView list,List<GroupModel> data,List<Resp> group,List<Resp> device,Context activity,BaseAdapter base);
}
