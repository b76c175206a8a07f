/*
 * Request with no fields of its own, so its envelope has no child elements.
 */
package com.zentalix.zb.http.vo;

public class UserInfoReq extends Req {
}
