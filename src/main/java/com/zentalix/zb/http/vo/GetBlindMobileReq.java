/*
 * Request VO for the bound mobile, adding no fields to Req.
 */
package com.zentalix.zb.http.vo;

public class GetBlindMobileReq extends Req {
}
