/*
 * Request VO for the group list, adding no fields to Req.
 */
package com.zentalix.zb.http.vo;

public class GrouplistReq extends Req {
}
