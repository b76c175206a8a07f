/*
 * Sorts device responses by getIsonline in ascending order, so the lower value comes first; any
 * other element type fails the cast.
 */
package com.zentalix.zb.supereye.util;

import com.zentalix.zb.http.vo.DevicelistResp;

import java.util.Comparator;

public class ComparatorDeviceInfo implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		DevicelistResp info1=(DevicelistResp)lhs;
		DevicelistResp info2=(DevicelistResp)rhs;
		return info1.getIsonline()>info2.getIsonline()?1:(info1.getIsonline()==info2.getIsonline()?0:-1);
	}
	

}
