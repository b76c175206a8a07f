/*
 * Reply VO holding a Paramcfg list that starts empty; the getter returns it uncopied.
 */
package com.zentalix.zb.http.vo;

import com.zentalix.zb.bean.Paramcfg;
import java.util.ArrayList;
import java.util.List;

public class AlterboxParamGetResp extends Resp {

    private List<Paramcfg> paramcfgs = new ArrayList<Paramcfg>();

    public List<Paramcfg> getParamcfgs() {
        return paramcfgs;
    }
}
