package com.ss.android.downloadlib.guide.install;

import com.umeng.download.pro.SettingsProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The install guide's limit: its switches, the ROM it runs on, the interval between guides and the daily rate. */
@RunWith(RobolectricTestRunner.class)
public class InstallGuideLimiterTest {

    @Test
    public void guideShowsOnlyWhenSwitchedOnAndPastItsInterval() throws Exception {
        JSONObject guide = new JSONObject().put("enable", 1).put("xiaomi", 1).put("vivo", 1).put("huawei", 1)
                .put("kllk", 1).put("interval_days", 1);
        SettingsProvider.setSource(41, new JSONObject().put("install_guide", guide));
        SettingsProvider.setSource(42, new JSONObject().put("install_guide", new JSONObject(guide.toString()).put("enable", 0)));
        assertTrue(InstallGuideLimiter.canShowGuide(41));
        assertFalse(InstallGuideLimiter.canShowGuide(42));
        // a guide shown now keeps the next one back for the interval's day
        InstallGuideLimiter.recordShowTime();
        assertFalse(InstallGuideLimiter.canShowGuide(41));
    }
}
