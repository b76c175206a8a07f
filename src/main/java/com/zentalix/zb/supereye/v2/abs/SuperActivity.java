/*
 * Base activity that every screen extends. It provides a spinner progress dialog, toasts that can
 * be posted from any thread, alert and confirm dialogs, the SETTING_Infos preferences and
 * registration with ActivityUtil. progressDialog and settings exist only after onCreate, so
 * subclasses must call super.onCreate before using them. onDestroy dismisses a showing dialog and
 * unregisters the screen.
 */
package com.zentalix.zb.supereye.v2.abs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.util.ActivityUtil;

/**
 * Shared base of the screens: progress dialog, toasts, dialogs, settings and the activity stack.
 * Dialogs are built on the parent when the screen runs inside an ActivityGroup (ButtomTabs).
 */
public abstract class SuperActivity extends Activity {
    /**
     * Set to the most recently created or resumed screen. It is not cleared in onDestroy, so it
     * can still refer to a finished screen.
     */
    private static SuperActivity instance;
    /**
     * The runtime subclass name, used by info as the log tag.
     */
    protected String tag = getClass().getSimpleName();
    protected ProgressDialog progressDialog;
    protected SharedPreferences settings;
    protected AlertDialog dialog;

    public static SuperActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ActivityUtil.addActivity(this);
        // Mode 0 is MODE_PRIVATE.
        settings = getSharedPreferences("SETTING_Infos", 0);
        // Built on the topmost parent activity, so it can also be shown from a screen hosted
        // inside an ActivityGroup.
        progressDialog = new ProgressDialog(windowContext(this));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away, so it does not
        // outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ActivityUtil.removeActivity(this);
        super.onDestroy();
    }

    public RockApplication getApp() {
        return (RockApplication) getApplication();
    }

    public void showToolTipText(final String text) {
        // Posted to the UI thread so worker threads can call it. The application context keeps the
        // toast independent of this activity's window.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows a status code (not a resource id) as text. */
    public void showToolTipText(int code) {
        showToolTipText(String.valueOf(code));
    }

    public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener onOk) {
        showConfirmDialog(title, message, onOk, this);
    }

    public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener onOk, Context ctx) {
        showDialog(title, message, onOk, null, "确定", "取消", ctx);
    }

    public void showDialog(String title, String message, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative, String positiveText, String negativeText) {
        showDialog(title, message, positive, negative, positiveText, negativeText, this);
    }

    public void showAlertDialog(String message) {
        // Only an OK button with no listener, so it just closes the dialog.
        showDialog("提示", message, null, null, "确定", null, this);
    }

    public void info(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    private void showDialog(String title, String message, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative, String positiveText, String negativeText, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(windowContext(ctx)).setMessage(message);
        // A null or empty title gives a dialog without a title. A null button text leaves that
        // button out.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positive);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negative);
        }
        builder.show();
    }

    private static Context windowContext(Context ctx) {
        // Climbs through getParent until it reaches an activity with no parent. For example, a tab
        // screen inside ButtomTabs yields ButtomTabs itself. A context that is not an activity is
        // returned unchanged.
        while (ctx instanceof Activity && ((Activity) ctx).getParent() != null) {
            ctx = ((Activity) ctx).getParent();
        }
        return ctx;
    }
}
