package com.dordato.ipclibrary.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ivyio.sdk.Event;
import com.ivyio.sdk.IvyIoSdkJni;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKResponse;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One IP camera, reached through the SDK by its uid and account; modelled on IvyNVR. Each command
 * runs on Global.es, logs in first unless the handle is online, and posts its callback to the main
 * thread. The SDK's events reach the observers as Messages, what set to the event id and obj to
 * the data string.
 */
public class IvyCamera extends Observable {
    public String uid = "";
    public String usrName = "admin";
    public String password = "";

    private EventMessageThread eventMessageThread;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Gson gson = new Gson();

    /**
     * -1 before the first login, 0 after destroy; either way the next login creates a new one.
     */
    private int handle = -1;

    //超时时长（单位：毫秒）
    private int timeOutMS = 30 * 1000;

    /**
     * Polls the SDK's events for whatever handle the field holds at the time, and pauses 20 ms
     * when there is none.
     */
    class EventMessageThread extends Thread {
        private Event eventData = new Event();

        @Override
        public void run() {
            while (true) {
                if (0 == IvyIoSdkJni.getEvent(handle, eventData)) {
                    Message message = new Message();
                    message.what = eventData.id;
                    message.obj = eventData.data;
                    // Observers' update() runs on this thread.
                    setChanged();
                    notifyObservers(message);
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * The first observer starts the event thread.
     */
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        if (countObservers() == 1) {
            eventMessageThread = new EventMessageThread();
            eventMessageThread.start();
        }
    }

    public int getHandle() {
        return handle;
    }

    // 创建SDK句柄
    public synchronized int create() {
        // uid, usrName and password are read only here.
        if (handle <= 0) {
            handle = IvyIoSdkJni.createEx1(null, uid, null, usrName, password, 2, 0, 0);
            Logs.d("IPC create handle=" + handle + ",uid=" + uid);
            IvyIoSdkJni.setCPUCount(handle, 1);
        }
        return handle;
    }

    /**
     * Logs in unless the handle is online already (state 2 or 11), blocking for up to timeOutMS;
     * returns the SDK's login result, 0 on success.
     */
    public int login() {
        create();
        int handleState = IvyIoSdkJni.checkHandle(handle);
        if (2 == handleState || 11 == handleState) {
            return 0;
        }
        int loginResult = IvyIoSdkJni.login(handle, timeOutMS);
        Logs.d("login end.handle=" + handle + ",result=" + loginResult);
        return loginResult;
    }

    /**
     * The handle's state in the SDK: 2 is online.
     */
    public int checkHandle() {
        int handleState = IvyIoSdkJni.checkHandle(handle);
        Logs.d("checkHandle=" + handleState);
        return handleState;
    }

    /**
     * Keeps the handle, so a later login reuses it.
     */
    public void logout() {
        if (handle <= 0) {
            Logs.e("logout(exception): handle=" + handle);
            return;
        }
        IvyIoSdkJni.logout(handle);
    }

    /**
     * Destroys the handle on the calling thread.
     */
    public void destroy(ISdkCallback<Void> callback) {
        IvyIoSdkJni.destroy(handle);
        handle = 0;
        postSuccess(callback, null);
    }

    public void getDevInfo(ISdkCallback<DevInfo> callback) {
        execute(callback, () -> CmdHelper.sendCmd(handle, 20001, ""), json -> parse(json, DevInfo.class));
    }

    public void getDevAbility(ISdkCallback<DevAbility> callback) {
        execute(callback, () -> CmdHelper.sendCmd(handle, 20003, ""), json -> parse(json, DevAbility.class));
    }

    public void getSDInfo(ISdkCallback<DevSDInfo> callback) {
        execute(callback, () -> CmdHelper.sendCmd(handle, 20005, ""), json -> parse(json, DevSDInfo.class));
    }

    public void getWiFiSetting(ISdkCallback<DevWiFiDetail> callback) {
        execute(callback, () -> CmdHelper.sendCmd(handle, 20007, ""), json -> parse(json, DevWiFiDetail.class));
    }

    /**
     * Starts the camera's audio stream; AudioThread plays it.
     */
    public void openAudio(ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.openAudio(handle, timeOutMS)), json -> null);
    }

    public void closeAudio(ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.closeAudio(handle, timeOutMS)), json -> null);
    }

    /**
     * Opens talk to the camera's speaker; TalkThread sends the microphone to it.
     */
    public void openTalk(ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.openTalk(handle, timeOutMS)), json -> null);
    }

    public void closeTalk(ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.closeTalk(handle, timeOutMS)), json -> null);
    }

    /**
     * Starts the camera's video stream; VideoSurfaceView shows it.
     */
    public void openVideo(ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.openVideo(handle, timeOutMS)), json -> null);
    }

    public void closeVideo(ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.closeVideo(handle, timeOutMS)), json -> null);
    }

    /**
     * Moves the camera; the callback gets the command back.
     */
    public void ptzControl(final int command, ISdkCallback<Integer> callback) {
        execute(callback, () -> CmdHelper.sendCmd(handle, 24001, "{\"cmd\":" + command + "}"), json -> command);
    }

    /**
     * Mirror and flip share one command, each sending only its own key; the callback gets the
     * requested value, not one read back.
     */
    public void setMirror(final int mirror, ISdkCallback<Integer> callback) {
        execute(callback, () -> CmdHelper.sendCmd(handle, 24035, "{\"mirror\":" + mirror + "}"), json -> mirror);
    }

    public void setFlip(final int flip, ISdkCallback<Integer> callback) {
        execute(callback, () -> CmdHelper.sendCmd(handle, 24035, "{\"flip\":" + flip + "}"), json -> flip);
    }

    /**
     * 获取翻转 Arr[0] 镜像  Arr[1] 翻转
     */
    public void getMirrorAndFlip(ISdkCallback<Integer[]> callback) {
        execute(callback, () -> CmdHelper.sendCmd(handle, 24037, ""),
                json -> json == null ? null : new Integer[] {json.getInt("mirror"), json.getInt("flip")});
    }

    /**
     * 开始录像: records the live video to recordPath until stopRecord.
     */
    public void startRecord(final String recordPath, ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.startRecord(handle, 1, recordPath, 0, 0)), json -> null);
    }

    public void stopRecord(ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.stopRecord(handle, 0)), json -> null);
    }

    /**
     * Lists the SD card's recordings from startTime to endTime (seconds) whose type matches
     * recordType, asking 40 at a time until the camera's total is reached; the callback gets them
     * all at once. An error on a later page ends the list there.
     */
    public void getPBList(final int startTime, final int endTime, final int recordType,
                          ISdkCallback<ArrayList<PlaybackRecordInfo>> callback) {
        final ArrayList<PlaybackRecordInfo> records = new ArrayList<>();
        execute(callback, () -> {
            SDKResponse response;
            JSONArray page;
            do {
                response = CmdHelper.sendCmd(handle, 28001, "{\"sTime\":" + startTime + ",\"eTime\":" + endTime
                        + ",\"type\":" + recordType + ",\"startNo\":" + records.size() + ",\"cnt\":40}");
                if (response.result != 0 || response.json == null) {
                    return records.isEmpty() ? response : result(0);
                }
                page = response.json.getJSONArray("list");
                for (int i = 0; i < page.length(); i++) {
                    PlaybackRecordListInfoArgsType1 record = new PlaybackRecordListInfoArgsType1();
                    record.recordPath = page.getJSONObject(i).getString("recordPath");
                    records.add(record);
                }
            } while (page.length() > 0 && records.size() < response.json.getInt("totalCnt"));
            return response;
        }, json -> records);
    }

    /**
     * Downloads a recording to savePath. The observers get its progress as event 2063, with data
     * {"progress":n}; the callback only says the SDK took the download.
     */
    public void downloadSDCardRecord(final PlaybackRecordListInfoArgsType1 record, final String savePath,
                                     ISdkCallback<Void> callback) {
        execute(callback, () -> result(IvyIoSdkJni.downloadRecord(handle, record.recordPath, savePath, timeOutMS)),
                json -> null);
    }

    /** One SDK call, made once logged in. */
    private interface SdkCall {
        SDKResponse call() throws JSONException;
    }

    /** What a successful call gives the callback, made from the device's JSON reply. */
    private interface Reply<T> {
        T parse(JSONObject json) throws JSONException;
    }

    /**
     * Runs call on Global.es after logging in. A failed login goes to onLoginError, a non-zero
     * result to onError, and a reply that does not parse to onError(-1).
     */
    private <T> void execute(final ISdkCallback<T> callback, final SdkCall call, final Reply<T> reply) {
        Global.es.execute(() -> {
            int loginResult = login();
            if (loginResult != 0) {
                postLoginError(callback, loginResult);
                return;
            }
            try {
                SDKResponse response = call.call();
                if (response.result == 0) {
                    postSuccess(callback, reply.parse(response.json));
                } else {
                    postError(callback, response.result);
                }
            } catch (JSONException | JsonParseException e) {
                Logs.e("unexpected reply: " + e);
                postError(callback, -1);
            }
        });
    }

    private static SDKResponse result(int result) {
        SDKResponse response = new SDKResponse();
        response.result = result;
        return response;
    }

    /** Null when the reply has no JSON, as in IvyNVR. */
    private <T> T parse(JSONObject json, Class<T> type) {
        return json == null ? null : gson.fromJson(json.toString(), type);
    }

    private <T> void postSuccess(final ISdkCallback<T> callback, final T returnData) {
        mainHandler.post(() -> callback.onSuccess(returnData));
    }

    private void postError(final ISdkCallback<?> callback, final int errorCode) {
        mainHandler.post(() -> callback.onError(errorCode));
    }

    /**
     * Any login error except 15 also destroys the handle, so the next login creates a fresh one
     * with the current uid and account.
     */
    private void postLoginError(final ISdkCallback<?> callback, final int errorCode) {
        if (15 != errorCode) {
            IvyIoSdkJni.destroy(handle);
            handle = 0;
        }
        mainHandler.post(() -> callback.onLoginError(errorCode));
    }
}
