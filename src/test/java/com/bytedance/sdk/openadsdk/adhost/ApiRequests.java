package com.bytedance.sdk.openadsdk.adhost;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.util.concurrent.TimeUnit;

/** A test server's requests to one path, past those that other parts of the SDK send meanwhile (held reports, log uploads). */
public final class ApiRequests {

    private ApiRequests() {
    }

    /** @return the next request to the path within the time, or null */
    public static RecordedRequest next(MockWebServer server, String path, long millis) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(millis, TimeUnit.MILLISECONDS);
        } while (request != null && !path.equals(request.getPath()));
        return request;
    }
}
