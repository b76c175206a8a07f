package com.zentalix.zb.http.vo;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * Base of the reply records; stored records are saved through LitePal.
 */
public class Resp extends DataSupport implements Serializable {

    private String info;

    public String getInfo() {
        return info;
    }
}
