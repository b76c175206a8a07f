/*
 * Reply record with no fields of its own; only the inherited info field can be set from a reply.
 */
package com.zentalix.zb.http.vo;

public class ValidcodeResp extends Resp {
}
