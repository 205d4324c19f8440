package com.umeng.download.pro;

import org.json.JSONArray;
import org.json.JSONObject;

/** The state of the app's activities that ReportBuilder.putPair puts into a report. */
public interface ActivityTracker {

    JSONObject toJson();

    JSONArray getRunningTasks();
}
