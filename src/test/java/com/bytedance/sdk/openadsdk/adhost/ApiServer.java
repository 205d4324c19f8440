package com.bytedance.sdk.openadsdk.adhost;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The ad SDK's API server in a test: a MockWebServer that the setting adhost.api.host points at until the test ends.
 * Its requests are read by path, past those that other parts of the SDK send meanwhile (held reports, log uploads).
 */
public final class ApiServer extends ExternalResource {

    public final MockWebServer server = new MockWebServer();

    /** Starts the server with the answers queued and points adhost.api.host at its base path. */
    public void start(String basePath, MockResponse... answers) throws IOException {
        for (MockResponse answer : answers) {
            server.enqueue(answer);
        }
        server.start();
        System.setProperty("adhost.api.host", server.url(basePath).toString());
    }

    /** @return the next request to the path within the time, or null */
    public RecordedRequest next(String path, long millis) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(millis, TimeUnit.MILLISECONDS);
        } while (request != null && !path.equals(request.getPath()));
        return request;
    }

    @Override
    protected void after() {
        System.clearProperty("adhost.api.host");
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }
}
