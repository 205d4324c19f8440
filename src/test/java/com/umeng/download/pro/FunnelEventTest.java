/*
 * Installs a recording EventLogger in AdConfig, then builds a session from three parts: an ad
 * model, an action callback whose provider is embeded_ad, and a default download callback. It
 * reports one session event and checks that exactly one payload arrives, named after the provider
 * tag rather than the event name passed in. The logger is a process-wide setting, so it is reset
 * to null after each test.
 */
package com.umeng.download.pro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The funnel events of an ad's download reach the host's event logger with the ad's event tag. */
@RunWith(RobolectricTestRunner.class)
public class FunnelEventTest {

    @After
    public void tearDown() {
        AdConfig.setEventLogger(null);
    }

    @Test
    public void sessionEventReachesTheHostLogger() {
        List<Payload> events = new ArrayList<>();
        // Both logging paths add to the same list, so the count of 1 holds whichever path the
        // reporter takes.
        AdConfig.setEventLogger(new EventLogger() {
            @Override
            public void onEvent(Payload payload) {
                events.add(payload);
            }

            @Override
            public void onV3Event(Payload payload) {
                events.add(payload);
            }
        });
        MutableDownloadError model = new MutableDownloadError.Builder().setId(42).setPackageName("com.ad.app")
                .setDownloadUrl("https://ads.test/app.apk").build();
        ActionCallback config = new DefaultActionCallback.Builder().setProvider("embeded_ad").build();
        SessionInfo2 session = new SessionInfo2(model, config, new DefaultDownloadCallback.Builder().build());

        DownloadEventReporter.getInstance().reportSessionEvent("download_finish", session);

        assertEquals(1, events.size());
        assertEquals("embeded_ad", events.get(0).getEventName());
    }
}
