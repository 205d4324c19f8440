package com.umeng.download.pro;

import org.json.JSONObject;

import java.util.Map;

/**
 * The ad's event settings for a download: the event tag (provider), its extra tag (region), whether the events carry
 * the details (newUser), the labels of each event and what the events carry besides.
 */
public interface ActionCallback {

    String getProvider();

    String getRegion();

    boolean isNewUser();

    String getClickTag();

    String getClickLabel();

    String getStartLabel();

    String getPauseLabel();

    String getContinueLabel();

    String getFinishLabel();

    String getInstallLabel();

    String getRefer();

    Object getExtraObject();

    Map<String, Object> getExtraParams();

    JSONObject getParamsJson();

    boolean isEnableClickEvent();
}
