/*
 * Request VO for the account list; it adds no fields to Req.
 */
package com.zentalix.zb.http.vo;

public class AccountListReq extends Req {
}
