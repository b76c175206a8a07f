/*
 * Shows one alert's box id, time and details, plus the box name found by id in the supplied box
 * list. newInstance stores both objects as Serializable arguments, onCreate reads them back, and
 * onCreateView fills the views from them. The fragment must therefore be created through
 * newInstance.
 */
package com.zentalix.zb.supereye.v2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentalix.zb.bean.AlarmInfo;
import com.zentalix.zb.bean.box;
import com.zentalix.zb.http.vo.AlterboxListResp;
import com.zentalix.zb.supereye.v2.R;

/**
 * One alarm-box alert: the box id and name (looked up in the box list), the time and the details.
 */
public class AlarmBoxAlertInfoFragment extends BaseV4Fragment {

    private AlarmInfo alarmInfo;

    private AlterboxListResp boxList;

    /**
     * Keeping the data in the arguments, not only in fields, lets it come back when the system
     * recreates the fragment.
     */
    public static AlarmBoxAlertInfoFragment newInstance(AlarmInfo alarmInfo, AlterboxListResp boxList) {
        AlarmBoxAlertInfoFragment fragment = new AlarmBoxAlertInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmInfo", alarmInfo);
        bundle.putSerializable("boxList", boxList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and onCreateView then fails when it reads
        // alarmInfo.
        if (args != null) {
            alarmInfo = (AlarmInfo) args.getSerializable("alarmInfo");
            boxList = (AlterboxListResp) args.getSerializable("boxList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_alertbox_detail_page, container, false);
        // alarmInfo is read without a null check; a null box id only gives an empty name from
        // getBoxName.
        String boxId = alarmInfo.getBox_id();
        ((TextView) view.findViewById(R.id.tv_box_id)).setText(boxId);
        ((TextView) view.findViewById(R.id.tv_box_name)).setText(getBoxName(boxId));
        ((TextView) view.findViewById(R.id.tv_box_time)).setText(alarmInfo.getAlter_time());
        ((TextView) view.findViewById(R.id.tv_box_details)).setText(alarmInfo.getAlert_content());
        // Shown only when the alert is linked to a camera alarm.
        view.findViewById(R.id.alertInfo).setVisibility(
                alarmInfo.getIpcamAlarmInfo() == null ? View.GONE : View.VISIBLE);
        return view;
    }

    private String getBoxName(String boxId) {
        // Linear search in which the first box whose id equals boxId wins; a missing list, no
        // match or a null boxId all give an empty name.
        if (boxList != null && boxList.getBoxs() != null) {
            for (box b : boxList.getBoxs()) {
                if (b.getBox_id() != null && b.getBox_id().equals(boxId)) {
                    return b.getBox_name();
                }
            }
        }
        return "";
    }
}
