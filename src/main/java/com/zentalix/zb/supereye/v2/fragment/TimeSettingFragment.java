/*
 * Holds one map per hour in list, with its label, icon and checked flag. newIntance fills the list
 * at once from the '0'/'1' text, onCreate refills it only when a recreated instance finds it
 * empty, and onCreateView binds it to a SimpleAdapter in a grid. Taps flip the flag and icon in
 * place. The host reads the result through getList, so it sees every change without a callback.
 */
package com.zentalix.zb.supereye.v2.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zentalix.zb.supereye.v2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One day's alert hours: 24 cells, one per hour, each toggled by a tap. alerttime holds one
 * '0'/'1' character per hour ("" = none checked).
 */
public class TimeSettingFragment extends Fragment {

    /**
     * Shared by reference with getList callers; initList is the only place that replaces entries,
     * so the maps stay the same objects while the user taps.
     */
    private final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * Null until onCreateView runs, so getAdapter returns null for a page that was never shown.
     */
    private SimpleAdapter adapter;

    public static TimeSettingFragment newIntance(String alerttime) {
        TimeSettingFragment fragment = new TimeSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("alerttime", alerttime);
        fragment.setArguments(bundle);
        // Filled at once: the host reads every created page's list, shown yet or not.
        fragment.initList(alerttime);
        return fragment;
    }

    private void initList(String alerttime) {
        list.clear();
        for (int i = 0; i < 24; i++) {
            // Missing or short text leaves the remaining hours unchecked, and any character other
            // than '1' counts as unchecked: "1100" checks only 00:00 and 01:00.
            boolean checked = alerttime != null && alerttime.length() > i && alerttime.charAt(i) == '1';
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", String.format("%02d:00", i));
            // A null image marks an unchecked cell; the view binder in onCreateView clears the
            // icon for it.
            map.put("image", checked ? R.drawable.item_checked : null);
            map.put("checked", checked);
            list.add(map);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system is a new object with an empty list, so it is rebuilt
        // from the saved argument; a list already filled by newIntance is left alone.
        if (list.isEmpty() && getArguments() != null) {
            initList(getArguments().getString("alerttime"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_setting_fragment, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.list_time_setting);
        adapter = new SimpleAdapter(getActivity(), list, android.R.layout.activity_list_item,
                new String[] { "image", "text" }, new int[] { android.R.id.icon, android.R.id.text1 });
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Handles only an ImageView with null data, by clearing its icon; returning false
                // for everything else leaves SimpleAdapter's default binding to set the text or
                // load the drawable id.
                if (view instanceof ImageView && data == null) {
                    ((ImageView) view).setImageDrawable(null);
                    return true;
                }
                return false;
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Map<String, Object> map = list.get(position);
                // initList always stores a Boolean under "checked", so the unboxing cast holds for
                // every cell.
                boolean checked = !(Boolean) map.get("checked");
                map.put("checked", checked);
                map.put("image", checked ? R.drawable.item_checked : null);
                // Redraws the grid so the changed icon appears.
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    public List<Map<String, Object>> getList() {
        return list;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }
}
