/*
 * Reply VO holding an AlarmInfo list that starts empty; the getter hands out that same list, not a
 * copy.
 */
package com.zentalix.zb.http.vo;

import com.zentalix.zb.bean.AlarmInfo;
import java.util.ArrayList;
import java.util.List;

public class AlterboxAlarminfoResp extends Resp {

    private List<AlarmInfo> alarmInfos = new ArrayList<AlarmInfo>();

    public List<AlarmInfo> getAlarmInfos() {
        return alarmInfos;
    }
}
