/*
 * Reply VO holding an Ipcam_sensor list that starts empty; getIpcam returns that same list.
 */
package com.zentalix.zb.http.vo;

import com.zentalix.zb.bean.Ipcam_sensor;
import java.util.ArrayList;
import java.util.List;

public class AlterboxIpcamGetResp extends Resp {

    private List<Ipcam_sensor> ipcam = new ArrayList<Ipcam_sensor>();

    public List<Ipcam_sensor> getIpcam() {
        return ipcam;
    }
}
