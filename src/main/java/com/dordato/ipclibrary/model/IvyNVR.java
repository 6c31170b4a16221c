/*
 * Wraps one NVR connection held by the ivyio native SDK as an integer handle and exposes its
 * functions as asynchronous calls. Each public operation runs on the Global.es executor. It first
 * calls login(), which creates the handle on first use, then sends a request through IvyIoSdkJni
 * or CmdHelper and posts the outcome to the callback on the main looper. A login failure with any
 * code other than 15 destroys the handle, so the next call builds a fresh one. Registering the
 * first Observer starts a thread that polls SDK events, refreshes the cached channel camera list
 * and forwards each event to the observers.
 */
package com.dordato.ipclibrary.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.ivyio.sdk.Event;
import com.ivyio.sdk.GetPlaybackListArgsType0;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.PlaybackRecordListArgsArrayType0;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKResponse;
import com.dordato.ipclibrary.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so that SDK events can reach several listeners. The Message handed to each
 * observer's update() carries the event id in what and the raw event text in obj.
 */
public class IvyNVR extends Observable implements Serializable {
    public static final String DEVICE_SIGN = "@##@##@";

    /**
     * Device id and credentials are read only by create() when it builds the handle. Changing them
     * while a positive handle exists has no effect until the handle is destroyed and created
     * again.
     */
    public String uid = "";
    public String usrName = "admin";
    public String password = "";


    public NVRAbilityInitModel mNVRAbilityInitModel = null;

    /**
     * The event thread replaces this list with a new one rather than changing it in place. A
     * caller that holds an older reference keeps the old contents.
     */
    private List<NVRIPCInfo> nvripcInfos = new ArrayList<>();

    /**
     * Exists only while at least one observer is registered. addObserver sets it and
     * deleteObserver clears it.
     */
    private EventMessageThread eventMessageThread;

    /**
     * Every callback is posted through this handler, so onSuccess, onError and onLoginError run on
     * the main thread even though the work runs on the executor.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds -1 before the first create(), 0 after either destroy method, and the value returned by
     * the SDK otherwise. create() builds a new handle whenever this is zero or below.
     */
    private int nvrSDKHandler = -1;

    //超时时长（单位：毫秒）
    private int timeOutMS = 30 * 1000;

    public IvyNVR() {

    }

    public IvyNVR(String uid, String usrName, String password) {
        this.uid = uid;
        this.usrName = usrName;
        this.password = password;
    }

    /**
     * Polls the SDK event queue for this handle until stopRunnable() is called, and turns each
     * event into a Message for the observers.
     */
    class EventMessageThread extends Thread {
        /**
         * A single Event is reused. getEvent fills it on each pass, and its id and data are read
         * at once, before the next call overwrites them.
         */
        private Event eventData = new Event();
        /**
         * Volatile so that a stopRunnable() call from another thread is seen by the loop on its
         * next check.
         */
        private volatile boolean runEnable = true;

        @Override
        public void run() {
            super.run();
            while (runEnable) {
                // Reads nvrSDKHandler on every pass, so a handle created or destroyed after the
                // thread starts is used from the next poll on. A return of 0 means eventData now
                // holds an event.
                int ret = IvyIoSdkJni.getEvent(nvrSDKHandler, eventData);
                if (0 == ret) {
                    String msg = eventData.data;
                    Logs.d("event msg id:" + eventData.id + " msg:" + msg);
                    // The Message carries the event id in what and the event text in obj, which is
                    // all an observer receives.
                    Message message = new Message();
                    message.what = eventData.id;
                    message.obj = msg;
                    // 处理IPC变化
                    if (message.what == 42020) {
                        setNvripcInfos(procIPCListChg(msg));
                    }
                    // setChanged() must come first, or Observable's notifyObservers() returns
                    // without calling anyone. Observers run on this polling thread, not on the
                    // main thread.
                    setChanged();
                    notifyObservers(message);
                } else {
                    // When no event is waiting, the thread sleeps 20 ms so the loop does not spin
                    // on the CPU.
                    SystemClock.sleep(20);
                }
            }
        }

        /**
         * Only clears the flag. The thread exits after its current getEvent call returns, and the
         * caller does not wait for it.
         */
        void stopRunnable() {
            runEnable = false;
        }
    }

    // 销毁SDK句柄
    public void destroy() {
        // Destroys the handle on the executor and returns at once. After the SDK call the handle
        // is set to 0, so the next create() builds a new one.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("void destroy start.handle=" + nvrSDKHandler);
                IvyIoSdkJni.destroy(nvrSDKHandler);
                Logs.d("void destroy end.handle=" + nvrSDKHandler);
                nvrSDKHandler = 0;
            }
        });
    }

    // 直接同步执行
    public void destroyBySyn() {
        // Does the same work as destroy() but on the caller's thread. postLoginError uses it so
        // that the handle is gone before the error callback is posted.
        Logs.d("destroyBySyn destroy start.handle=" + nvrSDKHandler);
        IvyIoSdkJni.destroy(nvrSDKHandler);
        Logs.d("destroyBySyn destroy end.handle=" + nvrSDKHandler);
        nvrSDKHandler = 0;
    }


    // 登陆NVR 返回错误码
    public int login() {
        // Every login starts with create(). That call returns the existing handle when it is
        // positive and builds one otherwise, so login() also works right after a destroy.
        nvrSDKHandler = create();

        Logs.d("login start." + "handle=" + nvrSDKHandler);
        int handleState = IvyIoSdkJni.checkHandle(getSDKHandler());
        Logs.d("login check." + "handleState=" + handleState);

        // States 2 and 11 are the same ones checkHandle() treats as logged in. Here they skip the
        // SDK login and fall through to return 0.
        if (2 == handleState || 11 == handleState) {
            Logs.d("已经登录不需要重复登录");
        } else if (4 == handleState) {
            Logs.d("超过最大用户数");
            return 8;
        } else if (6 == handleState) {
            Logs.e("用户名或者密码错误");
            return 3;
        } else {
            // For any other state the SDK login blocks for up to timeOutMS, and its result is
            // returned unchanged. A nonzero result reaches callers as a login error.
            int loginResult = IvyIoSdkJni.login(nvrSDKHandler, timeOutMS);
            Logs.d("login end." + "handle=" + nvrSDKHandler + ",result=" + loginResult);
            return loginResult;
        }
        return 0;
    }

    // 异步-登陆NVR
    public void loginDevice(final ISdkCallback callback) {
        // Runs login() on the executor. A result of 0 posts onSuccess with null, and any other
        // code goes through postLoginError.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult == 0) {
                    postSuccess(callback, null);
                } else {
                    postLoginError(callback, loginResult);
                }
            }
        });
    }

    /**
     * Does nothing when the callback is null, though the device work has already been done.
     * Otherwise returnData reaches onSuccess on the main thread.
     */
    private <T> void postSuccess(final ISdkCallback<T> callback, final T returnData) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(returnData);
                }
            });
        }
    }

    private void postError(final ISdkCallback callback, final int errorCode) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorCode);
                }
            });
        }
    }

    /**
     * Code 15 keeps the handle. Any other code destroys it on the current worker thread before the
     * callback is posted, so the next login() creates a fresh handle. For example, code 3 destroys
     * the handle and code 15 leaves it in place.
     */
    private void postLoginError(final ISdkCallback callback, final int errorCode) {
        if (15 != errorCode) {
            destroyBySyn();
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoginError(errorCode);
                }
            });
        }
    }


    // 退出连接
    public void logout() {
        // Returns without calling the SDK when there is no handle, for example after a destroy.
        if (getSDKHandler() <= 0) {
            Logs.e("logout(exception): " + ",handlerNO = " + getSDKHandler());
            return;
        }

        Logs.d("logout start: " + " ，handlerNO:" + getSDKHandler());
        // The handle is neither destroyed nor reset. A later login() reuses it, rechecks its state
        // and logs in again when the state requires it.
        IvyIoSdkJni.logout(getSDKHandler());
        Logs.d("logout end.");
    }


    // 创建SDK句柄
    public int create() {
        // This fast path returns an existing positive handle without taking the lock.
        if (nvrSDKHandler > 0) {
            return nvrSDKHandler;
        }

        // Locks on this, the same monitor that the synchronized observer methods use. The second
        // check lets a thread that waited for the lock return the handle the first thread created
        // instead of creating another one.
        synchronized (this) {
            if (nvrSDKHandler > 0) {
                return nvrSDKHandler;
            }
            // The arguments after the credentials are passed as given. The password is masked in
            // the log that follows.
            nvrSDKHandler = IvyIoSdkJni.createEx1(null, uid, null, usrName, password, 2, 1001, 0);
            Logs.d("\n=================== IPC create info ===================\n"
                    + "===== handler        = " + nvrSDKHandler + "\n"
                    + "===== uid            = " + uid + "\n"
                    + "===== usrName        = " + usrName + "\n"
                    + "===== password       = ******\n"
                    + "=======================================================\n");
            // Each newly created handle gets setCPUCount(1) right after creation. A reused handle
            // skips this step.
            IvyIoSdkJni.setCPUCount(nvrSDKHandler, 1);
        }
        return nvrSDKHandler;
    }

    // 检查句柄状态
    public boolean checkHandle() {
        // Returns true only for states 2 and 11, the same states login() treats as already logged
        // in.
        int handleState = IvyIoSdkJni.checkHandle(getSDKHandler());
        Logs.d("checkHandler=" + handleState);
        return (2 == handleState || 11 == handleState);
    }


    public List<NVRIPCInfo> getNvripcInfos() {
        // Returns the live field, which is null after a 42020 event whose message body was null.
        return nvripcInfos;
    }

    public void setNvripcInfos(List<NVRIPCInfo> nvripcInfos) {
        this.nvripcInfos = nvripcInfos;
    }

    public int getSDKHandler() {
        return nvrSDKHandler;
    }

    /**
     * Synchronized, so adding and removing observers cannot interleave. The polling thread starts
     * when this add brings the count to exactly one, which happens on the first registration.
     */
    public synchronized void addObserver(Observer observer) {
        Logs.e("addObserver");
        super.addObserver(observer);
        if (countObservers() == 1) {
            eventMessageThread = new EventMessageThread();
            eventMessageThread.start();
        }
    }

    /**
     * When the last observer leaves, the polling thread is told to stop and its reference is
     * dropped. A later addObserver starts a new thread.
     */
    public synchronized void deleteObserver(Observer o) {
        Logs.e("deleteObserver");
        super.deleteObserver(o);
        if (countObservers() == 0) {
            if (eventMessageThread != null) {
                eventMessageThread.stopRunnable();
            }
            eventMessageThread = null;
        }
    }


    /**
     * Builds a new list of channel cameras from event JSON. The JSON can come in one of two
     * layouts.
     */
    private ArrayList<NVRIPCInfo> procIPCListChg(String data) {
        // A null message body returns null, not an empty list.
        if (data == null) return null;
        ArrayList<NVRIPCInfo> ipcInfoList = new ArrayList<>();


        try {
            JSONObject dataJson = new JSONObject(data);
            // The "ipcListInfo" layout takes priority. "rows" is read only when "ipcListInfo" is
            // absent or null.
            if (!dataJson.isNull("ipcListInfo")) {
                JSONArray ipcListInfo = dataJson.getJSONArray("ipcListInfo");

                for (int i = 0; i < ipcListInfo.length(); i++) {
                    JSONObject ipcInfoJsonObject = ipcListInfo.getJSONObject(i);
                    NVRIPCInfo nvripcInfo = new NVRIPCInfo();

                    // In this layout the fields are read without checks, so a missing key throws
                    // JSONException. The catch then returns only the entries already added. For
                    // example, if the third entry lacks "ip", the list holds the first two
                    // entries.
                    nvripcInfo.channel = ipcInfoJsonObject.getInt("channel");
                    nvripcInfo.ip = ipcInfoJsonObject.getString("ip");
                    nvripcInfo.appVer = ipcInfoJsonObject.getString("appVer");
                    nvripcInfo.sysVer = ipcInfoJsonObject.getString("sysVer");
                    nvripcInfo.macAddr = ipcInfoJsonObject.getString("macAddr");
                    // An entry whose macAddr is empty or equals "unknow" is skipped before devName
                    // and isOnLine are read.
                    if (TextUtils.isEmpty(nvripcInfo.macAddr) || "unknow".equals(nvripcInfo.macAddr)) {
                        continue;
                    }
                    // devName arrives Base64 encoded. It is decoded and turned into a String with
                    // the platform's default charset.
                    nvripcInfo.devName = new String(Base64.decode(ipcInfoJsonObject.getString("devName"), Base64.DEFAULT));
                    // This layout reads the key "isOnLine", while the rows layout below reads
                    // "isOnline".
                    nvripcInfo.isOnline = ipcInfoJsonObject.getInt("isOnLine");
                    ipcInfoList.add(nvripcInfo);
                }
            } else if (!dataJson.isNull("rows")) {
                // In the rows layout every field is optional, and a missing key leaves that field
                // as NVRIPCInfo sets it. This layout does not read ip or devName and does not
                // filter on macAddr.
                JSONArray rows = dataJson.getJSONArray("rows");

                for (int i = 0; i < rows.length(); i++) {
                    JSONObject ipcInfoJsonObject = rows.getJSONObject(i);
                    NVRIPCInfo nvripcInfo = new NVRIPCInfo();

                    if (!ipcInfoJsonObject.isNull("channel")) {
                        nvripcInfo.channel = ipcInfoJsonObject.getInt("channel");
                    }
                    if (!ipcInfoJsonObject.isNull("appVer")) {
                        nvripcInfo.appVer = ipcInfoJsonObject.getString("appVer");
                    }
                    if (!ipcInfoJsonObject.isNull("sysVer")) {
                        nvripcInfo.sysVer = ipcInfoJsonObject.getString("sysVer");
                    }
                    if (!ipcInfoJsonObject.isNull("macAddr")) {
                        nvripcInfo.macAddr = ipcInfoJsonObject.getString("macAddr");
                    }
                    if (!ipcInfoJsonObject.isNull("channel")) {
                        nvripcInfo.channel = ipcInfoJsonObject.getInt("channel");
                    }
                    if (!ipcInfoJsonObject.isNull("isOnline")) {
                        nvripcInfo.isOnline = ipcInfoJsonObject.getInt("isOnline");
                    }
                    if (!ipcInfoJsonObject.isNull("batteryLevel")) {
                        nvripcInfo.batteryLevel = ipcInfoJsonObject.getInt("batteryLevel");
                    }
                    if (!ipcInfoJsonObject.isNull("powerStatus")) {
                        nvripcInfo.powerStatus = ipcInfoJsonObject.getInt("powerStatus");
                    }
                    if (!ipcInfoJsonObject.isNull("protocol")) {
                        nvripcInfo.protocol = ipcInfoJsonObject.getInt("protocol");
                    }
                    if (!ipcInfoJsonObject.isNull("temperature")) {
                        nvripcInfo.temperature = ipcInfoJsonObject.getInt("temperature");
                    }
                    if (!ipcInfoJsonObject.isNull("workState")) {
                        nvripcInfo.workState = ipcInfoJsonObject.getInt("workState");
                    }
                    if (!ipcInfoJsonObject.isNull("wifiLevel")) {
                        nvripcInfo.wifiLevel = ipcInfoJsonObject.getInt("wifiLevel");
                    }
                    ipcInfoList.add(nvripcInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the JSON has neither key, the result is an empty list. A parse error partway through
        // returns the entries gathered so far.
        return ipcInfoList;
    }

    /**
     * 开始录像
     *
     * @param recordPath 录像文件路径
     * @param channel    通道
     */
    public void startRecord(final String recordPath, final int channel, final ISdkCallback callback) {
        // Like every command below, this first runs login(). That call skips the SDK login when
        // the handle is already logged in, and it reports a failure through onLoginError.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                Logs.d("startRecord start." + "handle=" + nvrSDKHandler);
                // The values 1 and 0 are passed to the SDK as given. A result of 0 counts as
                // success, and any other value is passed to onError unchanged.
                int result = IvyIoSdkJni.startRecord(nvrSDKHandler, 1, recordPath, 0, channel);
                Logs.d("startRecord end." + "handle=" + nvrSDKHandler + ",result=" + result);

                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 结束录像
     *
     * @param channel  通道
     */
    public void stopRecord(final int channel, final ISdkCallback callback) {
        // Logs in if needed, then stops recording on the given channel. The SDK result code is
        // passed to onError when it is not 0.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                Logs.d("stopRecord start." + "handle=" + nvrSDKHandler);
                int result = IvyIoSdkJni.stopRecord(nvrSDKHandler, channel);
                Logs.d("stopRecord end." + "handle=" + nvrSDKHandler + ",result=" + result);

                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }


    /**
     * 设置翻转
     *
     * @param flip     翻转开关
     */
    public void setFlip(final int flip, final int channel, final ISdkCallback<Integer> callback) {
        // Sends only the channel and the flip value. On success the callback receives the
        // requested flip value, not a value read back from the device.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", channel);
                    jsonObject.put("flip", flip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shares command 24035 with setMirror. This payload carries the key "flip" and no
                // "mirror".
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 24035, jsonObject.toString());
                if (result.result == 0) {
                    postSuccess(callback, flip);
                } else {
                    postError(callback, result.result);
                }
            }
        });
    }

    /**
     * 设置镜像
     *
     * @param mirror   镜像开关
     */
    public void setMirror(final int mirror, final int channel, final ISdkCallback<Integer> callback) {
        // Sends the channel and the mirror value with command 24035. On success the callback
        // receives the requested mirror value.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", channel);
                    jsonObject.put("mirror", mirror);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 24035, jsonObject.toString());
                if (result.result == 0) {
                    postSuccess(callback, mirror);
                } else {
                    postError(callback, result.result);
                }
            }
        });
    }


    /**
     * 获取翻转 Arr[0] 镜像  Arr[1] 翻转
     */
    public void getMirrorAndFlip(final int channel, final ISdkCallback<Integer[]> callback) {
        // The callback receives a two-slot array, with mirror in slot 0 and flip in slot 1.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                // The payload is built by string concatenation. For example, channel 3 gives
                // {"channel":3}.
                String jsonStr = "{\"channel\":" + channel + "}";
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 24037, jsonStr);
                if (result.result == 0) {
                    // The array stays null when the response has no JSON, and a slot stays null
                    // when its key is missing. For example, the response {"mirror":1} yields [1,
                    // null].
                    Integer Arr[] = null;
                    if (result.json != null) {
                        Arr = new Integer[2];
                        try {
                            if (!result.json.isNull("mirror")) {
                                Arr[0] = result.json.getInt("mirror");
                            }
                            if (!result.json.isNull("flip")) {
                                Arr[1] = result.json.getInt("flip");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, Arr);
                } else {
                    postError(callback, result.result);
                }
            }
        });
    }

    /**
     * 设置-在线升级
     */
    public void setOnlineUpgrade(final int channel, final String url, final ISdkCallback callback) {
        // Command 26035 with the extra field "type" set to 1.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    // The channel goes into "bitCh" exactly as passed. getPBList, by contrast,
                    // converts its channel with CommonUtil.channelBit.
                    jsonObject.put("bitCh", channel);
                    // The URL is encoded with the platform default charset and sent as Base64
                    // without line breaks.
                    jsonObject.put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
                    jsonObject.put("type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logs.d("setOnlineUpgrade start.");
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 26035, jsonObject.toString());
                if (result.result == 0) {
                    Logs.d("setOnlineUpgrade success, result=" + result.json);
                    postSuccess(callback, null);
                } else {
                    postError(callback, result.result);
                }
            }
        });
    }


    /**
     * 设置IPC升级
     */
    public void setIPCOnlineUpgrade(final int channel, final String url, final ISdkCallback callback) {
        // Sends the same command 26035 as setOnlineUpgrade with the same "bitCh" and "url" fields,
        // but without the "type" key.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bitCh", channel);
                    jsonObject.put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logs.d("setOnlineUpgrade start.");
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 26035, jsonObject.toString());
                if (result.result == 0) {
                    Logs.d("setOnlineUpgrade success, result=" + result.json);
                    postSuccess(callback, null);
                } else {
                    postError(callback, result.result);
                }
            }
        });
    }


    /**
     * 获取硬盘信息
     */
    public void getDiskInfo(final ISdkCallback<DiskInfo> callback) {
        // Command 26031 is sent with an empty payload, and the reply is mapped into a DiskInfo.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                Logs.d("getDiskInfo start.");
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 26031, "");
                Logs.d("getDiskInfo end.");

                if (result.result == 0) {
                    // diskInfo stays null when the response has no JSON. A missing key leaves that
                    // field as DiskInfo initialises it, and a JSONException stops parsing but
                    // still posts the partly filled object.
                    DiskInfo diskInfo = null;
                    if (result.json != null) {
                        diskInfo = new DiskInfo();
                        try {
                            if (!result.json.isNull("name")) {
                                diskInfo.name = result.json.getString("name");
                            }
                            if (!result.json.isNull("busId")) {
                                diskInfo.busId = result.json.getInt("busId");
                            }
                            if (!result.json.isNull("index")) {
                                diskInfo.index = result.json.getInt("index");
                            }
                            if (!result.json.isNull("busType")) {
                                diskInfo.busType = result.json.getInt("busType");
                            }
                            if (!result.json.isNull("state")) {
                                diskInfo.state = result.json.getInt("state");
                            }
                            if (!result.json.isNull("busy")) {
                                diskInfo.busy = result.json.getInt("busy");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, diskInfo);
                } else {
                    postError(callback, result.result);
                }
            }
        });
    }

    /**
     * 获取存储配置
     */
    public void getStorageConfig(final ISdkCallback<StorageConfigModel> callback) {
        // Command 28047 with an empty payload. The three known fields are copied into a
        // StorageConfigModel when present.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                Logs.d("getStorageConfig start.");
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 28047, "");
                Logs.d("getStorageConfig end.");

                if (result.result == 0) {
                    StorageConfigModel storageConfigModel = null;
                    if (result.json != null) {
                        storageConfigModel = new StorageConfigModel();
                        try {
                            if (!result.json.isNull("diskRewrite")) {
                                storageConfigModel.diskRewrite = result.json.getInt("diskRewrite");
                            }
                            if (!result.json.isNull("previewTime")) {
                                storageConfigModel.previewTime = result.json.getInt("previewTime");
                            }
                            if (!result.json.isNull("smartMode")) {
                                storageConfigModel.smartMode = result.json.getInt("smartMode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, storageConfigModel);
                } else {
                    postError(callback, result.result);
                }

            }
        });
    }


    /**
     * 设置存储配置
     *
     * @param storageConfig 存储配置信息
     */
    public void setStorageConfig(final StorageConfigModel storageConfig, final ISdkCallback callback) {
        // Command 28045. diskRewrite, previewTime and smartMode are always sent, so the model
        // passed in must be non-null and carry all three.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }


                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("diskRewrite", storageConfig.diskRewrite);
                    jsonObject.put("previewTime", storageConfig.previewTime);
                    jsonObject.put("smartMode", storageConfig.smartMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logs.d("setStorageConfig start.");
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 28045, jsonObject.toString());
                Logs.d("setStorageConfig end.");

                if (result.result == 0) {
                    // The callback receives a model parsed from the response, not the one passed
                    // in. It receives null when the response carries no JSON.
                    StorageConfigModel storageConfigModel = null;
                    if (result.json != null) {
                        storageConfigModel = new StorageConfigModel();
                        try {
                            if (!result.json.isNull("diskRewrite")) {
                                storageConfigModel.diskRewrite = result.json.getInt("diskRewrite");
                            }
                            if (!result.json.isNull("previewTime")) {
                                storageConfigModel.previewTime = result.json.getInt("previewTime");
                            }
                            if (!result.json.isNull("smartMode")) {
                                storageConfigModel.smartMode = result.json.getInt("smartMode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, storageConfigModel);
                } else {
                    postError(callback, result.result);
                }

            }
        });
    }

    /**
     * 格式化硬盘
     *
     * @param diskId   硬盘序列
     */
    public void formatHardDisk(final int diskId, final ISdkCallback callback) {
        // Command 26033 with only the disk id. Success posts null.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("diskId", diskId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logs.d("formatHardDisk start.");
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 26033, jsonObject.toString());
                Logs.d("formatHardDisk end.");

                if (result.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result.result);
                }

            }
        });
    }

    /**
     * 获取移动侦测配置
     */
    public void getMotionDetectConfig(final ISdkCallback<NVRMotionDetect> callback) {
        // Reads the motion detection settings with command 24033. Every key in the reply is
        // optional.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    // The channel is sent as the fixed value 0xFF rather than a caller-supplied
                    // channel.
                    jsonObject.put("channel", 0xFF);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 24033, jsonObject.toString());
                if (result.result == 0) {
                    NVRMotionDetect nvrMotionDetect = null;
                    if (result.json != null) {
                        nvrMotionDetect = new NVRMotionDetect();
                        try {
                            if (!result.json.isNull("channel")) {
                                nvrMotionDetect.channel = result.json.getInt("channel");
                            }
                            if (!result.json.isNull("enable")) {
                                nvrMotionDetect.enable = result.json.getInt("enable");
                            }
                            if (!result.json.isNull("linkage")) {
                                nvrMotionDetect.linkage = result.json.getInt("linkage");
                            }
                            if (!result.json.isNull("snapInterval")) {
                                nvrMotionDetect.snapInterval = result.json.getInt("snapInterval");
                            }
                            if (!result.json.isNull("triggerInterval")) {
                                nvrMotionDetect.triggerInterval = result.json.getInt("triggerInterval");
                            }
                            if (!result.json.isNull("moveAlarmEnable")) {
                                nvrMotionDetect.moveAlarmEnable = result.json.getInt("moveAlarmEnable");
                            }
                            if (!result.json.isNull("pirAlarmEnable")) {
                                nvrMotionDetect.pirAlarmEnable = result.json.getInt("pirAlarmEnable");
                            }
                            if (!result.json.isNull("sensitivity")) {
                                nvrMotionDetect.sensitivity = result.json.getInt("sensitivity");
                            }
                            if (!result.json.isNull("schedule")) {
                                JSONArray schedule = result.json.getJSONArray("schedule");
                                // The schedule array is copied element by element into a long[] of
                                // the same length.
                                nvrMotionDetect.schedule = new long[schedule.length()];
                                for (int i = 0; i < schedule.length(); i++) {
                                    nvrMotionDetect.schedule[i] = schedule.getLong(i);
                                }
                            }
                            if (!result.json.isNull("area")) {
                                JSONArray area = result.json.getJSONArray("area");
                                // area is filled only when the first element is not a JSONObject.
                                // For example, [1,0,1] becomes int[3], while an array of objects
                                // leaves area unset. An empty array makes get(0) throw, and the
                                // catch then leaves area unset.
                                if (!area.get(0).getClass().equals(JSONObject.class)) {
                                    nvrMotionDetect.area = new int[area.length()];
                                    for (int i = 0; i < area.length(); i++) {
                                        nvrMotionDetect.area[i] = area.getInt(i);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Because area is parsed last, an exception here leaves the earlier
                            // fields filled, and the object is still posted as a success.
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, nvrMotionDetect);
                } else {
                    postError(callback, result.result);
                }
            }
        });
    }


    /**
     * 设置/开启移动侦测
     *
     * @param nvrMotionDetect 移动侦测配置
     */
    public void setMotionDetectConfig(final NVRMotionDetect nvrMotionDetect, final ISdkCallback<NVRMotionDetect> callback) {
        // Writes the motion detection settings with command 24031. On success the same object
        // passed in is returned through the callback.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }


                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", nvrMotionDetect.channel);
                    jsonObject.put("enable", nvrMotionDetect.enable);
                    jsonObject.put("linkage", nvrMotionDetect.linkage);
                    jsonObject.put("snapInterval", nvrMotionDetect.snapInterval);
                    jsonObject.put("triggerInterval", nvrMotionDetect.triggerInterval);
                    jsonObject.put("moveAlarmEnable", nvrMotionDetect.moveAlarmEnable);
                    jsonObject.put("pirAlarmEnable", nvrMotionDetect.pirAlarmEnable);
                    jsonObject.put("sensitivity", nvrMotionDetect.sensitivity);

                    // schedule is read without a null check, so it must be set. area may be null
                    // and is then sent as an empty array.
                    JSONArray schedule = new JSONArray();
                    for (int i = 0; i < nvrMotionDetect.schedule.length; i++) {
                        schedule.put(nvrMotionDetect.schedule[i]);
                    }
                    jsonObject.put("schedule", schedule);

                    JSONArray areaArray = new JSONArray();
                    if (nvrMotionDetect.area != null) {
                        for (int i = 0; i < nvrMotionDetect.area.length; i++) {
                            areaArray.put(nvrMotionDetect.area[i]);
                        }
                    }
                    jsonObject.put("area", areaArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 24031, jsonObject.toString());
                if (response.result == 0) {
                    postSuccess(callback, nvrMotionDetect);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 重启设备
     */
    public void rebootDevice(final ISdkCallback callback) {
        // Command 26023 with channel 0. Success is reported from the command's reply alone.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logs.d("rebootDevice start.");
                SDKResponse result = CmdHelper.sendCmd(nvrSDKHandler, 26023, jsonObject.toString());
                Logs.d("rebootDevice end.");

                if (result.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result.result);
                }

            }
        });
    }


    // 获取回放列表
    public void getPBList(final int recordType, final long startTime, final long endTime, final int channel, final ISdkCallback<ArrayList<PlaybackRecordInfo>> callback) {
        // Fetches the playback records between startTime and endTime in pages of 40. onSuccess is
        // called again with the growing list after each page.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int loginResult = login();
                if (loginResult != 0) {
                    postLoginError(callback, loginResult);
                    return;
                }

                ArrayList<PlaybackRecordInfo> playbackRecordInfos = new ArrayList<>();
                // The caller's channel is converted by CommonUtil.channelBit, and the search uses
                // the converted value.
                int searchChannel = CommonUtil.channelBit(channel);
                Logs.d("getNVRPlaybackRecodeList before" + ", StartTime=" + startTime +
                        ",endTime:" + endTime + ",searchChannel:" + searchChannel + ",recodeType:" + recordType);

                Logs.d("getNVRPlaybackRecodeList before" + ",StartTime=" + startTime +
                        ",endTime:" + endTime + ",searchChannel:" + searchChannel + ",recodeType:" + recordType);

                // The first request starts at record 0 and asks for up to 40 records. totalCnt is
                // learned from that first reply.
                int firstPageNum = 0;
                int perPageVol = 40;
                int totalCnt = 0;
                GetPlaybackListArgsType0 getPlaybackListArgsType0 = new GetPlaybackListArgsType0();
                getPlaybackListArgsType0.startNo = firstPageNum;
                getPlaybackListArgsType0.sTime = startTime;
                getPlaybackListArgsType0.eTime = endTime;
                getPlaybackListArgsType0.cnt = perPageVol;
                getPlaybackListArgsType0.type = recordType;

                PlaybackRecordListArgsArrayType0 playbackRecordListArgsArrayType0 = new PlaybackRecordListArgsArrayType0();
                // The same args and out objects are reused for every page, and each call
                // overwrites the out array.
                int result = IvyIoSdkJni.getPlaybackRecordList(nvrSDKHandler, getPlaybackListArgsType0, playbackRecordListArgsArrayType0, timeOutMS, searchChannel);
                Logs.d("getNVRPlaybackRecodeList after,result=" + result);
                if (result == 0) {
                    // A failed first request, or a reply missing the list or its first entry, ends
                    // with onError(-1). The SDK's own result code is not passed on.
                    if (playbackRecordListArgsArrayType0.list != null && playbackRecordListArgsArrayType0.list.length > 0) {
                        if (playbackRecordListArgsArrayType0.list[0] != null) {
                            // totalCnt is the total number of matches the device reports, and
                            // curCnt is the number of records in this page.
                            totalCnt = playbackRecordListArgsArrayType0.list[0].totalCnt;
                            int currCnt = playbackRecordListArgsArrayType0.list[0].curCnt;
                            for (int i = 0; i < currCnt; i++) {
                                PlaybackRecordListInfoArgsType0 tmpRecord = new PlaybackRecordListInfoArgsType0();
                                com.ivyio.sdk.PlaybackRecordListInfoArgsType0 sdkRecord = playbackRecordListArgsArrayType0.list[0].list[i];
                                tmpRecord.channel = sdkRecord.channel;
                                tmpRecord.recordType = sdkRecord.recordType;
                                tmpRecord.eTime = sdkRecord.eTime;
                                tmpRecord.sTime = sdkRecord.sTime;

                                // Only records starting strictly after startTime are kept, so a
                                // record beginning exactly at startTime is dropped. The offset
                                // counts every returned record, dropped ones included, so later
                                // pages still start in the right place.
                                if (tmpRecord.sTime > startTime) {
                                    playbackRecordInfos.add(tmpRecord);
                                }
                            }

                            // A total of zero is reported as onError(-1) rather than as an empty
                            // success.
                            if (totalCnt > 0) {
                                // 第一次把有的数据返回
                                postSuccess(callback, new ArrayList<>(playbackRecordInfos));

                                // For example, with a total of 95: the first page returns 40 and
                                // is posted. The request at offset 40 returns 40, giving a count
                                // of 80. The request at offset 80 returns 15, the count reaches 95
                                // and the loop stops, so onSuccess fires three times. If the first
                                // page already holds everything, one more request is still sent
                                // before the loop stops.
                                while (true) {
                                    // The next request starts at the number of records received so
                                    // far, so the pages line up one after another.
                                    getPlaybackListArgsType0.startNo = currCnt;
                                    getPlaybackListArgsType0.sTime = startTime;
                                    getPlaybackListArgsType0.eTime = endTime;
                                    getPlaybackListArgsType0.cnt = perPageVol;
                                    getPlaybackListArgsType0.type = recordType;
                                    result = IvyIoSdkJni.getPlaybackRecordList(nvrSDKHandler, getPlaybackListArgsType0, playbackRecordListArgsArrayType0, timeOutMS, searchChannel);
                                    if (result == 0) {
                                        int tmpCurrCnt = playbackRecordListArgsArrayType0.list[0].curCnt;

                                        ArrayList<PlaybackRecordListInfoArgsType0> playbackRecordInfoList = new ArrayList<>();
                                        for (int i = 0; i < tmpCurrCnt; i++) {
                                            PlaybackRecordListInfoArgsType0 tmpRecord = new PlaybackRecordListInfoArgsType0();
                                            com.ivyio.sdk.PlaybackRecordListInfoArgsType0 sdkRecord = playbackRecordListArgsArrayType0.list[0].list[i];
                                            tmpRecord.channel = sdkRecord.channel;
                                            tmpRecord.recordType = sdkRecord.recordType;
                                            tmpRecord.eTime = sdkRecord.eTime;
                                            tmpRecord.sTime = sdkRecord.sTime;
                                            if (tmpRecord.sTime > startTime) {
                                                playbackRecordInfoList.add(tmpRecord);
                                            }
                                        }
                                        currCnt = currCnt + tmpCurrCnt;

                                        playbackRecordInfos.addAll(playbackRecordInfoList);
                                        // onSuccess fires once for the first page and again after
                                        // every later page. Each call passes a copy of the list,
                                        // which this worker thread keeps appending to.
                                        postSuccess(callback, new ArrayList<>(playbackRecordInfos));

                                        // The loop ends when every record has been fetched, when a
                                        // page comes back empty or when a page request fails.
                                        // Records already posted stay with the caller.
                                        if (currCnt >= totalCnt || tmpCurrCnt == 0) {
                                            break;
                                        }
                                    } else {
                                        // A failed page request ends the loop without calling
                                        // onError, so the caller only sees the pages already
                                        // posted.
                                        break;
                                    }
                                }
                            } else {
                                // The first page reported a total of zero, so onError gets -1.
                                postError(callback, -1);
                            }
                        } else {
                            // The first entry of the result list was null, so onError gets -1.
                            postError(callback, -1);
                        }
                    } else {
                        // The result list was null or empty, so onError gets -1.
                        postError(callback, -1);
                    }
                } else {
                    // The first page request failed. onError gets -1 rather than the SDK result
                    // code.
                    postError(callback, -1);
                }

            }
        });
    }

}
