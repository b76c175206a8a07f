/*
 * Request VO for the bound email, adding no fields to Req.
 */
package com.zentalix.zb.http.vo;

public class GetBlindEmailReq extends Req {
}
