/*
 * Request VO for the account user call, adding no fields to Req.
 */
package com.zentalix.zb.http.vo;

public class AccountUserReq extends Req {
}
