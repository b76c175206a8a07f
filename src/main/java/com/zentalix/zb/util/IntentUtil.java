/*
 * Starts activities with an Intent whose extras carry the caller's class name under "from". The
 * overloads differ only in the extras they pass, whether they finish the caller, and whether they
 * set the reorder flag.
 */
package com.zentalix.zb.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Starts screens; the extras always carry "from" = the caller's class name. */
public class IntentUtil {
    public static void switchIntent(Activity from, Class<?> to) {
        from.startActivity(intent(from, to, null));
    }

    public static void switchIntent(Activity from, Class<?> to, Bundle bundle) {
        from.startActivity(intent(from, to, bundle));
    }

    /** finish = true also closes the caller. */
    public static void switchIntent(Activity from, Class<?> to, boolean finish) {
        from.startActivity(intent(from, to, null));
        if (finish) {
            from.finish();
        }
    }

    public static void switchIntentReorderFromFront(Activity from, Class<?> to) {
        Intent intent = intent(from, to, null);
        // An instance of the target already in the task is brought to the front instead of a new
        // one being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        from.startActivity(intent);
    }

    private static Intent intent(Activity from, Class<?> to, Bundle bundle) {
        // Copies the bundle so that adding "from" never changes the caller's own Bundle.
        Bundle extras = bundle == null ? new Bundle() : new Bundle(bundle);
        // A "from" already present in the given bundle is kept, not replaced.
        if (!extras.containsKey("from")) {
            extras.putString("from", from.getClass().getName());
        }
        Intent intent = new Intent(from, to);
        intent.putExtras(extras);
        return intent;
    }
}
