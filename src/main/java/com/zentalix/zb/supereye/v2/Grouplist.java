/*
 * Shows the user's camera groups and devices as one flat list and keeps it in step with the server
 * and a per-account local cache. Loading runs as a chain of callbacks. The media server list leads
 * to user info, then groups, then devices, and the screen is built only when the devices arrive.
 * The `models` list is the visible rows. The adapter and the list helper share it with the two
 * full data lists, and the search box, pull-to-refresh, `reFresh` and `onRestart` all rebuild it
 * in place and then notify the adapter.
 */
package com.zentalix.zb.supereye.v2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.SaxXmlRequest;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.services.CallBack;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.DevicelistReq;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.GrouplistReq;
import com.zentalix.zb.http.vo.GrouplistResp;
import com.zentalix.zb.http.vo.MediaServerlistReq;
import com.zentalix.zb.http.vo.MediaServerlistResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.http.vo.UserInfoReq;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.supereye.adapter.GroupAdapter;
import com.zentalix.zb.supereye.adapter.model.GroupModel;
import com.zentalix.zb.supereye.service.DeviceListService;
import com.zentalix.zb.supereye.util.GroupUtil;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.subview.DeviceInfo;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Grouplist extends SuperTopTitleActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView groupList;
    private Button search_device;
    private EditText search_device_text;
    /**
     * Rows read from or saved to the local cache for the current account; when the cache is empty,
     * the server results are added here before saving.
     */
    private List<GrouplistResp> grouplistResps;
    private List<DevicelistResp> devicelistResps;
    /**
     * Holds `GrouplistResp` objects. `initGroupDatas` only appends, so callers such as the refresh
     * listener must clear it before reloading.
     */
    private List allGroupDatas = new ArrayList();   //分组的全部数据
    private GroupUtil listListerner;
    /**
     * Holds `DevicelistResp` objects. `initDeviceDatas` and `reFresh` clear it before filling it.
     */
    private List allDeviceDatas = new ArrayList();  //设备的全部数据
    private GroupAdapter groupadapter;
    /**
     * The rows the adapter draws. The same list object is handed to `GroupAdapter` and
     * `GroupUtil`, so it must be changed in place and never replaced.
     */
    private List<GroupModel> models=new ArrayList<>();
    /**
     * Set from the first user-info record, and copied into each row as it is built, so rows made
     * before user info loads carry false.
     */
    private boolean isDeviceAlertControl = false;
    /**
     * Only set to true by `initUserInfo`; `rightClikListener` lets only such accounts open the
     * device scanner.
     */
    private boolean topUser = false;


    /**
     * Static, so another screen can raise it; `onRestart` applies the pending device edit only
     * when it is non-zero, then resets it to 0.
     */
    public static int isChange = 0;//是否有增删改操作

    /**
     * Records whether the device last edited belongs to a group; `onRestart` then skips reordering
     * the rows.
     */
    private boolean editedDeviceGrouped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_page);
        initTop("", "视频监控", "");
        groupList = (ListView) findViewById(R.id.group_list);
        checkSoftVersion();
        // Starts the load chain; the progress dialog shown there stays up until `initView`
        // dismisses it.
        initsUserMedioServer();
    }

    /**
     * Must run after `initView` has found the search views and created `groupadapter`, otherwise
     * the listeners would be attached to null fields.
     */
    public void initListener() {

        search_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match is a case-sensitive substring test on name or device id; with empty
                // text, `contains("")` is true, so every device is listed flat and no groups are
                // shown.
                String name = search_device_text.getText().toString();
                models.clear();
                for (Iterator iterator = allDeviceDatas.iterator(); iterator.hasNext(); ) {
                    DevicelistResp resp = (DevicelistResp) iterator.next();
                    if (resp.getName().contains(name) || resp.getDeviceid().contains(name)) {
                        GroupModel m = new GroupModel();
                        m.setExpand(false);
                        m.setGroupName(resp.getName());
                        m.setID(resp.getDeviceid());
                        m.setLevel(1);
                        m.setParentID("");
                        m.setType("device");
                        m.setDeviceAlertControl(isDeviceAlertControl);
                        m.setResp(resp);
                        // Devices found by search all become level-1 rows with no parent, whatever
                        // their group, so matches inside groups show up directly.
                        m.setShowable(resp.getStatus());
                        m.setIsonline(resp.getIsonline());
                        m.setCh(resp.getCh());
                        m.setStatus(resp.getStatus());
                        models.add(m);
                    }
                }

                groupadapter.notifyDataSetChanged();
            }
        });
        search_device_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the button, clearing the box restores the normal view of groups plus
                // ungrouped devices instead of listing every device.
                String name = search_device_text.getText().toString();
                if(name==null||name.equals("")){
                    initListData();
                    groupadapter.notifyDataSetChanged();
                }else{
                    models.clear();
                    for (Iterator iterator = allDeviceDatas.iterator(); iterator.hasNext(); ) {
                        DevicelistResp resp = (DevicelistResp) iterator.next();
                        if (resp.getName().contains(name) || resp.getDeviceid().contains(name)) {
                            GroupModel m = new GroupModel();
                            m.setExpand(false);
                            m.setGroupName(resp.getName());
                            m.setID(resp.getDeviceid());
                            m.setLevel(1);
                            m.setParentID("");
                            m.setType("device");
                            m.setResp(resp);
                            m.setDeviceAlertControl(isDeviceAlertControl);
                            m.setShowable(resp.getStatus());
                            m.setIsonline(resp.getIsonline());
                            m.setCh(resp.getCh());
                            m.setStatus(resp.getStatus());
                            models.add(m);
                        }
                    }

                    groupadapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reached only from `initDeviceDatas`, once groups and devices are loaded. Each completed
     * pull-to-refresh calls it again, which builds a new adapter and attaches the listeners again.
     */
    public void initView() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swLv);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing memory and deleting this account's cached rows makes `initGroupDatas`
                // and `initDeviceDatas` find nothing locally, so both fetch from the server.
                allGroupDatas.clear();
                allDeviceDatas.clear();
                DataSupport.deleteAll(GrouplistResp.class, "account = ?", getApp().getAppDatas().getUsername());
                DataSupport.deleteAll(DevicelistResp.class, "account = ?", getApp().getAppDatas().getUsername());
                initGroupDatas();
            }
        });

        search_device = (Button) findViewById(R.id.search_device);
        search_device_text = (EditText) findViewById(R.id.device_search_text);

        initListData();
        // With no groups and no devices, a hint is shown and a dialog offers to open the QR-code
        // capture screen to add a device.
        if (models.size() <= 0) {
            findViewById(R.id.tips).setVisibility(View.VISIBLE);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentUtil.switchIntent(Grouplist.this, MipcaActivityCapture.class);
                }
            };
            showDialog(getString(R.string.reminder2), "暂无设备", listener, null, "添加", "取消");
        } else {
            findViewById(R.id.tips).setVisibility(View.GONE);
        }
        // The adapter and `GroupUtil` get the same list objects, so later in-place changes to
        // `models` and the data lists are visible to both.
        groupadapter = new GroupAdapter(Grouplist.this, models, allGroupDatas, allDeviceDatas,this);
        groupList.setAdapter(groupadapter);
        listListerner = new GroupUtil();
        listListerner.groupListListener(groupList, models, allGroupDatas, allDeviceDatas, Grouplist.this, groupadapter);
        initListener();
        // Picks up a device-list refresh that was requested while the load chain was running.
        reFresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab host shows this same instance again: a device added or changed meanwhile
        // raised the needFresh flag. Before initView has run, the load chain is still going.
        if (groupadapter != null) {
            reFresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //关闭刷新层
        colseSwipeRefreshLayout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        colseSwipeRefreshLayout();
    }

    private void colseSwipeRefreshLayout() {
        //数据加载完成前刷新层尚未初始化
        if (swipeRefreshLayout == null) {
            return;
        }
        boolean refreshing = swipeRefreshLayout.isRefreshing();
        if (refreshing) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Rebuilds `models` from scratch: first the top-level groups in `allGroupDatas` order, then
     * each device whose group is not loaded, in `allDeviceDatas` order.
     */
    public void initListData() {
        models.clear();
        //将组和设备放到一个list里面
        GrouplistResp resp;
        for (Iterator<Resp> iterator = allGroupDatas.iterator(); iterator.hasNext(); ) {
            resp = (GrouplistResp) iterator.next();
            // Only two-character group ids become rows here. For example, "01" is listed, while
            // "0102" is left to the expand logic outside this method.
            if(resp.getGroupid().length()==2){
                GroupModel m = new GroupModel();
                m.setExpand(false);
                m.setGroupName(resp.getName());
                m.setID(resp.getGroupid());
                m.setDeviceAlertControl(isDeviceAlertControl);
                m.setLevel(1);
                m.setParentID("");
                m.setType("group");
                models.add(m);
            }

        }
        DevicelistResp deviceResp;
        for (Iterator<DevicelistResp> iterator = allDeviceDatas.iterator(); iterator.hasNext(); ) {
            deviceResp = iterator.next();
            // A device is skipped here when its group is loaded: it shows when that group is
            // expanded. Devices without a group, or whose group is missing, appear at the top level.
            if (this.hasGroup(deviceResp.getGroupid()) && deviceResp.getGroupid() != null && !deviceResp.getGroupid().equals("")) {
                continue;
            }
            GroupModel m = new GroupModel();
            m.setExpand(false);
            m.setGroupName(deviceResp.getName());
            m.setID(deviceResp.getDeviceid());
            m.setLevel(1);
            m.setParentID("");
            m.setType("device");
            m.setResp(deviceResp);
            m.setShowable(deviceResp.getStatus());
            m.setOrderNo(deviceResp.getOrderno());
            m.setIsonline(deviceResp.getIsonline());
            m.setDeviceAlertControl(isDeviceAlertControl);
            m.setStatus(deviceResp.getStatus());
            models.add(m);
        }
    }

    /**
     * Uses this account's cached groups when any exist; otherwise it asks the server. Either path
     * goes on to `initDeviceDatas`. A non-200 HTTP or XML status is handed to the error handlers
     * and ends the chain, so the screen is never built.
     */
    public void initGroupDatas() {
        progressDialog.setMessage("正在获取设备组信息");
        grouplistResps = DataSupport.where("account = ?", getApp().getAppDatas().getUsername()).find(GrouplistResp.class);

        if (grouplistResps.size() > 0) {
            for (int i = 0; i < grouplistResps.size(); i++) {
                GrouplistResp resp = grouplistResps.get(i);
                allGroupDatas.add(resp);
            }
            initDeviceDatas();
        } else {
            MessageHandler messageHandler = new MessageHandler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (getHttpRespStatus()) {
                        case 200:
                            switch (getXmlRespStatus()) {
                                case 200:
                                    List datas = getDatas();
                                    for (int i = 0; i < datas.size(); i++) {
                                        GrouplistResp resp = (GrouplistResp) datas.get(i);
                                        allGroupDatas.add(resp);
                                        // Each row is stamped with the account, so the `account =
                                        // ?` lookups and deletes find it later.
                                        resp.setAccount(getApp().getAppDatas().getUsername());
                                        grouplistResps.add(resp);
                                    }
                                    DataSupport.saveAll(grouplistResps);
                                    initDeviceDatas();
                                    break;
                                default:
                                    handleXmlNot200(getXmlRespStatus());
                                    return;
                            }
                            break;
                        default:
                            handleHttpNot200(getHttpRespStatus());
                            return;
                    }
                }
            };
            Task task = new Task();
            task.setCmd(HttpCmd.grouplist.getValue());
            GrouplistReq vo = new GrouplistReq();
            vo.setToken(getApp().getAppDatas().getToken());
            vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
            task.setReqVo(vo);
            task.setHttpClient(HttpClient.getInstance());
            task.setHandler(messageHandler);
            // The request is queued; `handleMessage` runs when the response comes back.
            HttpServices.getInstance().tasksQueues.put(task);
        }
    }

    /**
     * 获取流媒体服务器信息
     */
    public void initsUserMedioServer() {
        // The next step, `initUserInfo`, runs whatever the HTTP or XML status, so a failed
        // media-server fetch does not stop loading.
        progressDialog.setMessage("正在获取流媒体服务器，请稍后！");
        progressDialog.show();
        MessageHandler messageHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (getHttpRespStatus()) {
                    case 200:
                        switch (getXmlRespStatus()) {
                            case 200:
                                // The delete has no account condition, so every cached media
                                // server row is replaced by this response; this happens only when
                                // both statuses are 200.
                                DataSupport.deleteAll(MediaServerlistResp.class);
                                DataSupport.saveAll(getDatas());
                                break;
                            default:
                                break;
                        }
                        initUserInfo();
                        break;
                    default:
                        initUserInfo();
                        break;
                }
            }
        };
        Task task = new Task();
        task.setCmd(HttpCmd.mediaserverList.getValue());
        MediaServerlistReq vo = new MediaServerlistReq();
        vo.setToken(getApp().getAppDatas().getToken());
        vo.setAccount(getApp().getAppDatas().getUsername());
        vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(messageHandler);
        HttpServices.getInstance().tasksQueues.put(task);
    }

    /**
     * Clears the device list first, so a repeated call does not duplicate rows. Cached devices go
     * straight to `initView`; otherwise the server list is fetched, stamped with the account,
     * saved, and then shown.
     */
    public void initDeviceDatas() {
        allDeviceDatas.clear();
        devicelistResps = DataSupport.where("account = ?", getApp().getAppDatas().getUsername()).find(DevicelistResp.class);
        if (devicelistResps.size() > 0) {
            for (int i = 0; i < devicelistResps.size(); i++) {
                DevicelistResp resp = devicelistResps.get(i);
                allDeviceDatas.add(resp);
            }
            initView();
        } else {
            DevicelistReq vo = new DevicelistReq();
            // The device-list request uses the username as its opcode.
            vo.setOpcode(getApp().getAppDatas().getUsername());
            progressDialog.setMessage("正在获取设备信息");
            ReqService service = new ReqService(vo, HttpCmd.devicelist.getValue(), this, null);
            service.setOnCallBackListener(new ReqService.CallBackListener() {
                @Override
                public void onSuccessCallBack(List datas) {
                    for (int i = 0; i < datas.size(); i++) {    //将当前数据datas添加到设备数据列表中
                        DevicelistResp resp = (DevicelistResp) datas.get(i);
                        allDeviceDatas.add(resp);
                        resp.setAccount(getApp().getAppDatas().getUsername());
                        devicelistResps.add(resp);
                    }
                    DataSupport.saveAll(devicelistResps);
                    initView();
                }

            });
        }
    }


    /**
     * On return from another screen with `isChange` set, applies the name and order from
     * `DeviceInfo` to the device with the matching seqid. It then reorders devices and rebuilds
     * the rows. Ungrouped devices end up last, online before offline.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isChange != 0) {
            // Ends as the online value of the last device that matches the seqid, or 0 when none
            // matches; only devices with that value are reordered below.
            int state = 0;
            for (int i = 0; i < allDeviceDatas.size(); i++) {
                DevicelistResp resp = (DevicelistResp) allDeviceDatas.get(i);
                if (resp.getSeqid().equals(DeviceInfo.editedSeqid)) {
                    ((DevicelistResp) allDeviceDatas.get(i)).setName(DeviceInfo.editedName);
                    ((DevicelistResp) allDeviceDatas.get(i)).setOrderno(DeviceInfo.editedOrder);
                    state=((DevicelistResp) allDeviceDatas.get(i)).getIsonline();
                    if(!resp.getGroupid().equals("")){
                        editedDeviceGrouped=true;
                    }else{
                        editedDeviceGrouped=false;
                    }
                }
            }
            // For each i, every earlier j is checked and the two are swapped when j has a larger
            // order number. For example, orders [3, 1], both with the matching online value: i=1,
            // j=0 gives 3 > 1, so they are swapped to [1, 3].
            for (int i = 0; i < allDeviceDatas.size(); i++) {
                for (int j = 0; j <= i; j++) {
                    if (((DevicelistResp)allDeviceDatas.get(i)).getIsonline() == state&&((DevicelistResp) allDeviceDatas.get(j)).getOrderno() > ((DevicelistResp) allDeviceDatas.get(i)).getOrderno()) {
                        Collections.swap(allDeviceDatas, i, j);
                    }
                }
            }

            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getResp() != null) {
                    if (models.get(i).getResp().getSeqid() == DeviceInfo.editedSeqid) {
                        models.get(i).setOrderNo(DeviceInfo.editedOrder);
                        models.get(i).setDeviceName(DeviceInfo.editedName);
                    }
                }
            }
            // When the edited device is in a group, the row reordering is skipped and the flag is
            // cleared for the next edit.
            if(editedDeviceGrouped){
                editedDeviceGrouped=false;
            }else{
                for (int i = 0; i < models.size(); i++) {
                    for (int j = 0; j <= i; j++) {
                        if(models.get(j).getResp()!=null&&models.get(i).getResp()!=null){
                            if (models.get(j).getResp().getIsonline() == state && models.get(i).getResp().getIsonline() == state && models.get(j).getResp().getOrderno() > models.get(i).getResp().getOrderno()) {
                                Collections.swap(models, i, j);
                            }
                        }
                    }
                }
            }
            // Rebuilds the rows from `allDeviceDatas`, so ungrouped devices follow the order
            // produced by the swaps above.
            initListData();
            List<GroupModel> onlineModels=new ArrayList<>();
            List<GroupModel> offlineModels=new ArrayList<>();
            // Splits devices with an empty group id by `getIsonline() == 1`; any other value
            // counts as offline.
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getResp() != null && models.get(i).getResp().getGroupid().equals("")) {
                    if (models.get(i).getResp().getIsonline() == 1) {
                        onlineModels.add(models.get(i));
                    } else {
                        offlineModels.add(models.get(i));
                    }
                }
            }
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getResp() != null&&models.get(i).getResp().getGroupid().equals("")) {
                    // Stepping i back after a removal keeps the index on the element that moved
                    // into slot i.
                    models.remove(i);
                    i--;
                }
            }
            // Groups and devices whose group id names a missing group stay in front; the ungrouped
            // online devices follow, then the offline ones.
            models.addAll(onlineModels);
            models.addAll(offlineModels);
            groupadapter.notifyDataSetChanged();
            isChange = 0;
        }
    }

    @Override
    public void centerClikListener() {

    }

    @Override
    public void rightClikListener() {
        // A demo account can never add devices. Otherwise only a top-level account opens the
        // capture screen, with "type" set in the bundle.
        if (getApp().getAppDatas().isDefaultUser()) {//是否是体验账号，如果是，无法直接添加
            showToolTipText("体验账号无法添加设备!");
        } else {
            if (topUser) {//判断是否是顶级账号
                showToolTipText("正在开启摄像头...");
                Bundle bundle = new Bundle();
                bundle.putString("type", "MipcaActivityCapture");
                IntentUtil.switchIntent(this, MipcaActivityCapture.class, bundle);
            } else {
                showToolTipText("只有顶级账号才能注册设备!");
            }
        }
    }

    /**
     * Does nothing unless the app-wide needFresh flag is set. The callback then replaces this
     * account's cached devices with the response, and also deletes its cached groups, so the next
     * `initGroupDatas` fetches groups from the server. It rebuilds the rows from the new devices
     * and clears the flag.
     */
    public void reFresh() {
        if (getApp().getAppDatas().isNeedFresh()) {
            DeviceListService deviceListService = new DeviceListService(getApp().getRequestQueue());
            DevicelistReq vo = new DevicelistReq();
            vo.setOpcode(RockApplication.getInstance().getAppDatas()
                    .getUsername());
            deviceListService.setCallBackListener(new CallBack() {
                @Override
                public void onCallBack(SaxXmlRequest.SaxResponse response) {

                    DataSupport.deleteAll(GrouplistResp.class, "account = ?", getApp().getAppDatas().getUsername());
                    DataSupport.deleteAll(DevicelistResp.class, "account = ?", getApp().getAppDatas().getUsername());
                    DataSupport.saveAll(response.getList());
                    allDeviceDatas.clear();
                    allDeviceDatas.addAll(response.getList());
                    initListData();
                    groupadapter.notifyDataSetChanged();
                    getApp().getAppDatas().setNeedFresh(false);
                }
            });
            deviceListService.execute(vo);
        }
    }

    /**
     * 获取用户信息
     */
    private void initUserInfo() {
        progressDialog.setMessage("正在获取用户信息");
        MessageHandler messageHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (getHttpRespStatus()) {
                    case 200:
                        switch (getXmlRespStatus()) {
                            case 200:
                                DataSupport.deleteAll(UserInfoResp.class);
                                DataSupport.saveAll(getDatas());
                                if (getDatas().size() > 0) {
                                    UserInfoResp userinfo = (UserInfoResp) getDatas().get(0);
                                    if (userinfo.getDeviceAlertControl() == 1)
                                        isDeviceAlertControl = true;
                                    else {
                                        isDeviceAlertControl = false;
                                    }
                                    // `istopaccount` is compared as the string "1"; any other
                                    // value leaves `topUser` unchanged.
                                    if (userinfo.getIstopaccount().equals("1")) {
                                        topUser = true;
                                    }
                                }
                                break;
                            default:
                                handleXmlNot200(getXmlRespStatus());
                                return;
                        }
                        break;
                    default:
                        handleHttpNot200(getHttpRespStatus());
                        return;
                }
                initGroupDatas();

            }
        };
        Task task = new Task();
        task.setCmd(HttpCmd.userinfo.getValue());
        UserInfoReq vo = new UserInfoReq();
        vo.setToken(getApp().getAppDatas().getToken());
        vo.setAccessUrl(getApp().getAppDatas().getMobileUrl());
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(messageHandler);
        HttpServices.getInstance().execTaskByOneThread(task);
    }


    //存在分组id等于parentId的分组时返回true
    private boolean hasGroup(String parentId) {
        for (Iterator<Resp> iterator = allGroupDatas.iterator(); iterator.hasNext(); ) {
            GrouplistResp resp = (GrouplistResp) iterator.next();
            if (resp.getGroupid().equals(parentId))
                return true;
        }
        return false;
    }
}
