/*
 * Onresume reads the phone's current Wi-Fi into the SSID view and apBssid. The confirm button then
 * builds an EsptouchTask from those values, the typed password, the hidden-SSID switch and the
 * chosen result count. The task runs on a plain background thread while a non-cancelable progress
 * dialog is shown, and the dialog's Cancel button interrupts it. When executeForResults returns,
 * the dialog is dismissed on the UI thread and showResults reports either the joined boxes or a
 * failure message.
 */
package com.zentalix.zb.supereye.v2.esptouch.demo_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.zentalix.zb.supereye.v2.R;

import java.util.List;

/**
 * Alarm-box Wi-Fi provisioning: sends the phone's current Wi-Fi name and the typed password to
 * boxes in pairing mode and lists the boxes that joined.
 */
public class EsptouchDemoActivity extends Activity {

    /**
     * Holds the SSID that is sent to the boxes; startTask reads it from here, so it is empty when
     * onResume found no connection.
     */
    private TextView tvApSsid;

    private TextView tvApSssidConnected;

    private EditText edtApPassword;

    private Switch switchIsSsidHidden;

    private Spinner spinnerTaskResultCount;

    /**
     * BSSID of the access point, kept in step with tvApSsid by onResume; empty when not connected
     * or when Android reports none.
     */
    private String apBssid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esptouch_demo_activity);
        tvApSsid = (TextView) findViewById(R.id.tvApSsid);
        tvApSssidConnected = (TextView) findViewById(R.id.tvApSssidConnected);
        edtApPassword = (EditText) findViewById(R.id.edtApPassword);
        switchIsSsidHidden = (Switch) findViewById(R.id.switchIsSsidHidden);
        spinnerTaskResultCount = (Spinner) findViewById(R.id.spinnerTaskResultCount);
        // Every item of taskResultCount must be integer text, because startTask parses the
        // selected item with Integer.parseInt.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.taskResultCount));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTaskResultCount.setAdapter(adapter);
        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTask();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone's Wi-Fi may have changed while the screen was away.
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Either the Wi-Fi service or its connection info may be missing, and both lead to the
        // not-connected branch below.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Android reports a UTF-8 SSID wrapped in double quotes, so a quoted HomeNet becomes plain
        // HomeNet; every quote character is removed.
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        // A network id of -1 means no configured network is joined, so any SSID reported then is
        // treated as absent.
        if (info != null && info.getNetworkId() != -1 && ssid.length() > 0) {
            tvApSsid.setText(ssid);
            apBssid = info.getBSSID() == null ? "" : info.getBSSID();
            tvApSssidConnected.setText("已连接 " + apBssid);
        } else {
            // Clears both values so that a network seen on an earlier resume is never sent.
            tvApSsid.setText("");
            apBssid = "";
            tvApSssidConnected.setText("手机未连接Wi-Fi");
        }
    }

    private void startTask() {
        // The values are read as shown at the moment of the tap; a later Wi-Fi change does not
        // reach a task that is already running.
        final EsptouchTask task = new EsptouchTask(tvApSsid.getText().toString(), apBssid,
                edtApPassword.getText().toString(), switchIsSsidHidden.isChecked(), this);
        final int expectCount = Integer.parseInt(spinnerTaskResultCount.getSelectedItem().toString());
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在配置报警盒，请稍候...");
        // Back presses and outside taps cannot close the dialog; only the result hop or the Cancel
        // button ends it.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btnCancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Stops the task; the worker thread still goes on to dismiss the dialog
                        // and hand the results to showResults.
                        task.interrupt();
                    }
                });
        dialog.show();
        // executeForResults blocks until boxes answer or the task ends, so it must run off the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IEsptouchResult> results = task.executeForResults(expectCount);
                // Dialogs and views may only be touched on the UI thread, hence the hop back
                // before dismissing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showResults(results);
                    }
                });
            }
        }).start();
    }

    private void showResults(List<IEsptouchResult> results) {
        IEsptouchResult first = results.get(0);
        // The first result decides both cancel and success; after a cancel, or once the screen is
        // closing, no dialog is shown.
        if (first.isCancelled() || isFinishing()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (first.isSuc()) {
            sb.append("配置成功：");
            // On success every result is listed with its BSSID and IP address, and a missing
            // address prints as empty text.
            for (IEsptouchResult r : results) {
                sb.append("\nBSSID = ").append(r.getBssid()).append("，地址 = ")
                        .append(r.getInetAddress() == null ? "" : r.getInetAddress().getHostAddress());
            }
        } else {
            sb.append("配置失败，请确认报警盒处于配网状态且密码正确");
        }
        new AlertDialog.Builder(this).setMessage(sb.toString()).setPositiveButton("确定", null).show();
    }
}
