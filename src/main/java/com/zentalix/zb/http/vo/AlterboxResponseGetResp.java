/*
 * Reply VO holding a Rspcfg list that starts empty; the getter returns it uncopied.
 */
package com.zentalix.zb.http.vo;

import com.zentalix.zb.bean.Rspcfg;
import java.util.ArrayList;
import java.util.List;

public class AlterboxResponseGetResp extends Resp {

    private List<Rspcfg> rspcfgs = new ArrayList<Rspcfg>();

    public List<Rspcfg> getRspcfgs() {
        return rspcfgs;
    }
}
