/*
 * Request VO for the box list, adding no fields to Req.
 */
package com.zentalix.zb.http.vo;

public class AlterboxListReq extends Req {
}
