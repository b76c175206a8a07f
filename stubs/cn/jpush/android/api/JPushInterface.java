// Stand-in for the JPush SDK: keeps the alias and tags the app sets in static fields; nothing leaves the machine.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static volatile String alias;
    public static volatile Set<String> tags;

    public static void init(Context context) {
    }

    /** Records alias and tags and answers the callback with code 0 (success). */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
