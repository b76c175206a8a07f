// Stand-in for the Baidu push SDK: keeps the tags the app sets in a static set; nothing leaves the machine.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
    public static final Set<String> TAGS = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void setTags(Context context, List<String> tags) {
        TAGS.addAll(tags);
    }

    /** The real SDK answers through a receiver; here the tags are only logged. */
    public static void listTags(Context context) {
        android.util.Log.i("PushManager", "tags " + TAGS);
    }

    public static void delTags(Context context, List<String> tags) {
        TAGS.removeAll(tags);
    }
}
