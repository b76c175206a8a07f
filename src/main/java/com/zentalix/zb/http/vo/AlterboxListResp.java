/*
 * Reply VO whose box list starts empty and is public, so it can be read or replaced directly.
 */
package com.zentalix.zb.http.vo;

import com.zentalix.zb.bean.box;
import java.util.ArrayList;
import java.util.List;

public class AlterboxListResp extends Resp {

    public List<box> boxs = new ArrayList<box>();

    public List<box> getBoxs() {
        return boxs;
    }
}
