package com.bytedance.sdk.openadsdk;

import org.json.JSONException;
import org.json.JSONObject;

/** Where an ad is shown: the host's code id for the slot, the image size it takes and how many ads it asks for. */
public class AdSlot {

    private final String codeId;
    private final int imageWidth;
    private final int imageHeight;
    private final int adCount;

    public AdSlot(String codeId, int imageWidth, int imageHeight, int adCount) {
        this.codeId = codeId;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.adCount = adCount;
    }

    /** @return the width that the host expects the ad's view to take */
    public int getImageWidth() {
        return imageWidth;
    }

    /** @return the height that the host expects the ad's view to take */
    public int getImageHeight() {
        return imageHeight;
    }

    public JSONObject toJsonObj() {
        JSONObject json = new JSONObject();
        try {
            json.put("code_id", codeId);
            json.put("img_width", imageWidth);
            json.put("img_height", imageHeight);
            json.put("ad_count", adCount);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
