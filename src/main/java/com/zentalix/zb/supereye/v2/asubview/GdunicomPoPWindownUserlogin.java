/*
 * Shows the login page's saved logins as a popup list under the username field. The list is
 * fetched from the host once, in the constructor. The adapter and the delete clicks work on that
 * same list, so a removal shows at once without rereading the database. Tapping a row copies its
 * ACCOUNT and PASSWORD into the page's fields and closes the popup.
 */
package com.zentalix.zb.supereye.v2.asubview;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentalix.zb.common.sqllite.DBUtil;
import com.zentalix.zb.supereye.v2.GdUnicomLoginPage;
import com.zentalix.zb.supereye.v2.R;
import com.zentalix.zb.util.MapUtil;

import java.util.List;
import java.util.Map;

/**
 * Drop-down under the account field listing the saved logins: a tap fills the login form, the
 * delete icon forgets that login.
 */
public class GdunicomPoPWindownUserlogin {

    private final GdUnicomLoginPage host;

    private final List<Map<String, Object>> users;

    private PopupWindow popupWindow;

    public GdunicomPoPWindownUserlogin(GdUnicomLoginPage host) {
        this.host = host;
        this.users = host.getDbLoginedUserList();
    }

    public void showPopWindows() {
        // No popup opens for a null or empty list.
        if (users == null || users.isEmpty()) {
            return;
        }
        View view = host.getLayoutInflater().inflate(R.layout.pop_show_userlogin, null);
        ListView listView = (ListView) view.findViewById(R.id.userlogin_list);
        listView.setAdapter(new UserAdapter());
        View anchor = host.getUsername_edit();
        // The popup is as wide as the account field. The last argument makes it focusable, so it
        // takes touches and the back key.
        popupWindow = new PopupWindow(view, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older Android versions, setOutsideTouchable closes the popup on an outside touch only
        // when a background drawable is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift after a delete.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, but the listeners are attached again on every bind,
            // so they capture the current position and user.
            if (convertView == null) {
                convertView = host.getLayoutInflater().inflate(R.layout.pop_show_userlogin_item, parent, false);
            }
            final Map<String, Object> user = users.get(position);
            final String account = MapUtil.getString(user, "ACCOUNT");
            ((TextView) convertView.findViewById(R.id.ItemTextAccount)).setText(account);
            convertView.findViewById(R.id.LinearLayout_pop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.getUsername_edit().setText(account);
                    host.getPassword_edit().setText(MapUtil.getString(user, "PASSWORD"));
                    popupWindow.dismiss();
                }
            });
            convertView.findViewById(R.id.ItemDeleteImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every USERLOGIN row with this account is deleted, while the in-memory list
                    // drops only the entry at this position.
                    DBUtil.bopDB(host).delete("USERLOGIN", "ACCOUNT = ?", new String[] { account });
                    // Removing by position works because notifyDataSetChanged rebinds each visible
                    // row with its new position.
                    users.remove(position);
                    notifyDataSetChanged();
                    // Closing after the last entry is removed leaves no empty popup on screen.
                    if (users.isEmpty()) {
                        popupWindow.dismiss();
                    }
                }
            });
            return convertView;
        }
    }
}
