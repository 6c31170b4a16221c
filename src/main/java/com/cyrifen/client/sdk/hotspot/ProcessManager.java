package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registry of pending processes. It routes each server response entry to a process by processId,
 * or dispatches it by type when no process id is present.
 */
public class ProcessManager {
	private static final String TAG = "ProcessManager";
    private static final int TYPE_DEVICE_DATA = 1;
    private static final int TYPE_RESERVED_2 = 2;
    private static final int TYPE_RESERVED_3 = 3;
    private static final int TYPE_RESERVED_4 = 4;
    private static final int TYPE_RESERVED_5 = 5;
    private static final int TYPE_RESERVED_6 = 6;
    private static final int TYPE_RESERVED_7 = 7;
    private static final int TYPE_BASESTATION_ONLINE = 10;
    private static final int TYPE_BASESTATION_ERROR = 20;
    private static final int TYPE_IGNORED_30 = 30;
    private static final int TYPE_IGNORED_50 = 50;

    private static final long CLEANUP_PERIOD_MS = 13000L;

	/**
	 * Process timeouts and the cleanup task all run on this single timer thread.
	 */
	public static Timer timer = new Timer("ProcessManagerTimer");

    private static ProcessManager instance;
    private static List<SdkProcess> processes = new ArrayList<SdkProcess>();

    static {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Locks the same list used by register, find and unregister. Finished entries are
                // collected first and removed afterward, so the list is not modified while being
                // iterated.
                synchronized (ProcessManager.getProcesses()) {
                    // Keep track of the processes to clean out
                    List<SdkProcess> expiredProcesses = null;

                    // Loop through to find the finished ones
                    for (SdkProcess process : ProcessManager.getProcesses()) {
                        if (process.isFinished()) {
                            // Create the list to track the finished processes only
                            // if you need to
                            if (expiredProcesses == null) {
                                expiredProcesses = new ArrayList<SdkProcess>();
                            }

                            expiredProcesses.add(process);
                        }
                    }

                    if (expiredProcesses != null) {
                        ProcessManager.getProcesses().removeAll(expiredProcesses);
                    }
                }
            }
        }, CLEANUP_PERIOD_MS, CLEANUP_PERIOD_MS);
    }

	private ProcessManager() {
    }

	/**
	 * Create a process that handles the delegate provided and registers it.
	 *
	 * @param callback
	 *            the delegation handler
	 * @return the process that was registered
	 */
	public static SdkProcess createProcess(SdkProcess.ProcessCallback callback) {
		SdkProcess process = new SdkProcess(callback);
		registerProcess(process);
		return process;
	}

    /**
     * Linear scan under the lock. Returns null for an unknown or already removed id.
     */
    private static SdkProcess findProcess(String id) {
        synchronized (processes) {
            for (SdkProcess process : processes) {
                if (process.matchesId(id)) {
                    return process;
                }
            }
        }
        return null;
    }

	/**
	 * Adds the process to the manager
	 * @param process the process to register
	 */
	public static void registerProcess(SdkProcess process) {
		synchronized (processes) {
			processes.add(process);
		}
	}

	/**
	 * Fail a process and remove it from the queue
	 * @param proc the process to fail
	 * @param errorCode the error code that was detected
	 */
	public static void failProcess(SdkProcess proc, int errorCode) {
		if (proc != null) {
			try {
				proc.fail(errorCode);
				unregisterProcess(proc);
			} catch (Exception e) {
			    Logger.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Fail a process and remove it from the queue
	 * @param id the id of the process to fail
	 * @param errorCode the error code that was detected
	 */
	public static void failProcessById(String id, int errorCode) {
	    SdkProcess proc = findProcess(id);
		failProcess(proc, errorCode);
	}

	/**
	 * Dispatch messages that do not belong to a process.
	 * @param sessionName the session this message is for
	 * @param type the type of the message
	 * @param rawData the message data
	 */
	private static void dispatchMessage(String sessionName, int type, String rawData) {
	    switch(type) {
            case TYPE_RESERVED_2:
                break;
            case TYPE_RESERVED_3:
                break;
            case TYPE_RESERVED_4:
                break;
            case TYPE_RESERVED_5:
                break;
            case TYPE_RESERVED_6:
                break;
            case TYPE_RESERVED_7:
                break;
            case TYPE_BASESTATION_ONLINE:
                try {
                    boolean isBasestationOnline;
                    JSONObject object = new JSONObject(rawData);
                    isBasestationOnline = object.getBoolean("isBasestationOnline");
                    Session session = SessionManager.getSession(sessionName);
                    // A missing session or field throws and is swallowed, so the message is
                    // dropped.
                    session.onForegroundChanged(isBasestationOnline);
                } catch (Exception e) {
                    // do nothing
                }
                break;
            case TYPE_BASESTATION_ERROR:
                boolean isAdmin;
                String hubName;
                try {
                    JSONObject object = new JSONObject(rawData);
                    isAdmin = object.getBoolean("isAdmin");
                    hubName = object.getString("hubName");
                } catch (Exception e) {
                    Logger.d(TAG, "Basestation online error: " + e.toString());
                    break;
                }
                break;
            case TYPE_IGNORED_30:
                break;
            case TYPE_IGNORED_50:
                break;
            case TYPE_DEVICE_DATA: {
                try {
                    // data for the connected hotspot session goes to the hotspot connection
                    if ((SessionManager.getHotspotSession() != null) && (SessionManager.getHotspotSession().isConnected())) {
                        if (SessionManager.getHotspotSession().matchesKey(sessionName)) {
                            NetworkHotspotConnection hc = (NetworkHotspotConnection) SddSdk.getInstance().getHotspotConnection();
                            hc.onDeviceData(rawData);
                            // Leaves the switch from inside the try, so the hub connection is
                            // skipped.
                            break;
                        }
                    }
                    LegacyHubConnection hc = (LegacyHubConnection) SddSdk.getInstance().getHubConnectionLegacy(sessionName);
                    hc.onDeviceData(rawData);
                } catch (Exception e) {
                    Logger.d(TAG, "TYPE_DEVICE_DATA exception: " + e.toString());
                    e.printStackTrace();
                }
            } break;
            default:
                Logger.d(TAG, "Unhandled message type: " + type + ":" + rawData);
        }
    }

    /**
     * Take a response from the server and decipher what should be handled as data and what should be delegated
     * to an open process.
     *
     * @param sessionName the session name that this response came with
     * @param response the JSON array response
     */
	public static void dispatchResponse(String sessionName, String response) {
	    try {
	        JSONArray responseData = new JSONArray(response);
	        for (int i = 0; i < responseData.length(); i++) {
	            JSONObject jsonObject;
	            try {
	                jsonObject = responseData.getJSONObject(i);
	                String id = jsonObject.optString("processId", null);
	                int state = jsonObject.optInt("processState", 0);
                    String rawData = jsonObject.optString("data", null);
                    long time = jsonObject.optLong("time", 0);
                    boolean isEncrypted = jsonObject.optBoolean("isEncrypted", false);
                    // Encrypted data is decrypted with the entry's time passed as decimal text,
                    // e.g. time 1700 gives "1700". The default time is 0.
                    String data = isEncrypted ? SessionManager.getSession(sessionName).decrypt(rawData, Long.toString(time)) : rawData;
	                int type = jsonObject.optInt("type", 0);
	                // A missing appTimeout reads as 0, which leaves the process timeout unchanged.
	                int timeoutSeconds = jsonObject.optInt("appTimeout");
	                // A processId takes precedence over type. Type 0 means no type.
	                if (id != null) {
	                    handleProcessMessage(sessionName, id, state, data, timeoutSeconds);
		            } else if (type != 0) {
	                    dispatchMessage(sessionName, type, data);
		            } else {
	                    // Nothing to process. Print out the response
	                    Logger.d(TAG, "No type or process identifier for data: " + data);
	                }

	            } catch (Exception ex) {
                    Logger.d(TAG, "ProcessManager parse error 1:" + ex.getMessage());
                }
	        }
	    } catch (Exception ex) {
            Logger.d(TAG, "ProcessManager parse error 2:" + ex.getMessage());
        }
	}

    /**
     * Handle a message addressed to a process
     *
     * @param id the identifier associated with the message
     * @param state the current process state
     * @param data the data for post processing
     */
    private static void handleProcessMessage(String sessionName, String id, int state, String data, int timeoutSeconds) {
        try {
            SdkProcess proc = findProcess(id);
            if(proc != null) {
                switch(state) {
                    case SdkProcess.STATUS_COMPLETE:
                        proc.complete(sessionName, data);
                        break;
                    case SdkProcess.STATUS_FAILED: {
                        int code;
                        try {
                            // Data without an integer "code" field falls back to code 4.
                            code = new JSONObject(data).getInt("code");
                        } catch (JSONException e) {
                            // data wasn't an error code
                            code = 4;
                        }

                        proc.fail(code);
                    } break;
                    case SdkProcess.STATUS_TIMED_OUT: {
                        // don't do anything with this -- let the timer handle it
                    } break;
                    case SdkProcess.STATUS_PROGRESS:
                    default:
                        proc.progress(sessionName, data, state, id);
                        if (timeoutSeconds != 0) {
                            proc.setTimeoutSeconds(timeoutSeconds);
                        }
                        // Skips the unregister call so the process keeps receiving messages.
                        return; // early return only for progress
                }
                // Only the terminal states reach this line.
                unregisterProcess(proc);
            } else {
                Logger.d(TAG, "Message received for unknown process: " +
                        id + ":" + state + ":" + data);
            }
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

	/**
	 * Raw list shared with the cleanup task. Callers must synchronize on it while iterating.
	 */
	static List<SdkProcess> getProcesses() {
	    return processes;
    }

	/**
	 * Unregister a process
	 * @param proc the process to remove
	 */
	public static void unregisterProcess(SdkProcess proc) {
		try {
			synchronized (processes) {
				if (proc != null) {
					processes.remove(proc);
				}
			}
			proc.dispose();
		} catch (Exception e) {
		    Logger.d(TAG, e.toString());
		}
	}

	/**
     * Unregister a process by id
     * @param id the id of the process to remove
     */
	private static void unregisterProcessById(String id) {
	    unregisterProcess(findProcess(id));
    }

    /**
     * The cleanup task is scheduled when the class loads.
     */
    public ProcessManager getInstance() {
		if (ProcessManager.instance == null) {
			ProcessManager.instance = new ProcessManager();
		}

		return ProcessManager.instance;
	}
}
