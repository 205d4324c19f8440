package com.umeng.download.pro;

/** A listener that the caller's thread waits on for the answer of a request. */
public class ResponseFuture<T> implements HttpResponse.ResponseListener<T> {

    private HttpResponse<T> response;

    public static <T> ResponseFuture<T> create() {
        return new ResponseFuture<>();
    }

    /** Waits for the request to end; not for the main thread. */
    public synchronized HttpResponse<T> get() throws InterruptedException {
        while (response == null) {
            wait();
        }
        return response;
    }

    @Override
    public synchronized void onSuccess(HttpResponse<T> response) {
        this.response = response;
        notifyAll();
    }

    @Override
    public synchronized void onFailure(HttpResponse<T> response) {
        this.response = response;
        notifyAll();
    }
}
