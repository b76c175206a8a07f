/*
 * Gives a screen the shared top title bar. The subclass must call setContentView before initTop,
 * because the bar's views are looked up by id in that layout. Subclasses supply the centre and
 * right click handlers. It also logs the installed version and flags data for reload after a
 * login.
 */
package com.zentalix.zb.supereye.v2.abs;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentalix.zb.supereye.v2.R;

/**
 * Screen with the title bar of layout include_top_title: back button (finishes), title (centre
 * listener) and right button (right listener). An empty text hides a button.
 */
public abstract class SuperTopTitleActivity extends SuperActivity implements View.OnClickListener {
    protected TextView text_top_show;

    public abstract void centerClikListener();

    public abstract void rightClikListener();

    public void initTop(String left, String center, String right) {
        // Views missing from the layout are skipped, so screens without one of the buttons still
        // work.
        Button back = (Button) findViewById(R.id.back_text);
        if (back != null) {
            back.setText(left);
            // INVISIBLE keeps the button's space in the layout. Text that is null or only spaces
            // counts as empty.
            back.setVisibility(isEmpty(left) ? View.INVISIBLE : View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        setTopShowText(center);
        if (text_top_show != null) {
            text_top_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    centerClikListener();
                }
            });
        }
        Button btnRight = (Button) findViewById(R.id.btn_right);
        if (btnRight != null) {
            btnRight.setText(right);
            btnRight.setVisibility(isEmpty(right) ? View.INVISIBLE : View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightClikListener();
                }
            });
        }
    }

    public void setTopShowText(String text) {
        // The title view is looked up only once. If the layout lacks it, the lookup is repeated on
        // each call and the text is dropped.
        if (text_top_show == null) {
            text_top_show = (TextView) findViewById(R.id.text_top_show);
        }
        if (text_top_show != null) {
            text_top_show.setText(text);
        }
    }

    /**
     * The bar's buttons use their own listeners, so this does nothing unless a subclass overrides
     * it.
     */
    @Override
    public void onClick(View v) {
    }

    /** There is no update server: only logs the installed version. */
    public void checkSoftVersion() {
        try {
            // versionName comes from the installed package.
            info("version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            info("version unknown");
        }
    }

    /** After a login: the screens reload their data from the platform. */
    public void initCache() {
        getApp().getAppDatas().setNeedFresh(true);
    }

    private static boolean isEmpty(String s) {
        // Null, empty and spaces-only text all count as empty.
        return s == null || s.trim().length() == 0;
    }
}
