/*
 * Fetches the log of one device and reports it as a list of LogEntry objects. execute sends the
 * device id to the log endpoint. On completion the callback parses each element of the logs array
 * with SdkUtils.parseLogEntry and keeps the entries whose logType is neither 0 nor 21. A JSON
 * failure reports no error: the entries gathered before the failure are still passed to
 * notifySuccess, so a malformed reply can yield an empty or partial list.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.log.LogEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceLogsHotspotRequest extends HotspotRequest<List<LogEntry>>
{
    private static final String TAG = "GetDeviceLogsHotspotRequest";

    private final String deviceId;

    public GetDeviceLogsHotspotRequest(String deviceId)
    {
        this.deviceId = deviceId;
    }

    @Override
    public void execute()
    {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("deviceId", deviceId);
        String requestBody = jsonBuilder.toString();

        final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                Logger.d(TAG, "onProcessError() ");
                notifyError(errorCode);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);
                // The list is created outside the try so that it survives a parse failure and is
                // always delivered.
                final List<LogEntry> logEntries = new ArrayList<LogEntry>();
                try
                {
                    JSONObject response = new JSONObject(output);
                    JSONArray logsJSON = response.getJSONArray("logs");

                    for (int i = 0; i < logsJSON.length(); i++)
                    {
                        // add each log entry, skipping log types 0 and 21
                        JSONObject logJSON = logsJSON.getJSONObject(i);
                        LogEntry logEntry = SdkUtils.parseLogEntry(logJSON);

                        // Example: a reply whose entries have the types 0, 5, 21 and 7 yields a
                        // two-entry list holding the types 5 and 7, in the order the hub sent
                        // them.
                        if (logEntry.logType != 0 &&
                            logEntry.logType != 21)
                        {
                            logEntries.add(logEntry);
                        }
                    }
                }
                catch (JSONException e)
                {

                }
                notifySuccess(logEntries);
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/log", requestBody));
    }
}
