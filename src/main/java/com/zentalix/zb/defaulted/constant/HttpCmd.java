package com.zentalix.zb.defaulted.constant;

/**
 * Platform commands. The wire name (func) of each command is the constant's own name.
 */
public enum HttpCmd {
    accountlist, accountuser, addSafeEvent, alterboxList, alterboxalarminfo, alterboxipcamcfg,
    alterboxipcamget, alterboxparamcfg, alterboxparamget, alterboxresponsecfg, alterboxresponseget,
    alterboxupdate, callBackInfo, deviceAlertinfo, devicelist, editpwd, findpwdv2, getBlindEmail,
    getBlindMobile, getFtpFile, grouplist, login, mediaserverList, setautopayment, syreguser, userinfo,
    validcode, validcodelogin, wzfproductlist,
    getHistoryAlert, reportactiveuser, getbaseinfo, getSafeEvent, addDevice;

    public String getValue() {
        return name();
    }
}
