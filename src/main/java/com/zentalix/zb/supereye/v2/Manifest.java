/*
 * Holds the name of the app's custom push-message permission as a constant.
 */
package com.zentalix.zb.supereye.v2;

public final  class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zentalix.zb.supereye.v2.permission.JPUSH_MESSAGE";
    }
}
