/*
 * Sorts a URL into one of five MIME groups by the end of its path, so the query string and
 * fragment never affect the choice. A null URL, a URL with no path, and any unlisted extension all
 * fall to OTHER.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.net.Uri;

/** What a web resource is, told by its URL's file extension, and the MIME type it is answered with. */
public final class ResponseSource {

    public enum MimeProvider {
        HTML("text/html"),
        CSS("text/css"),
        JS("application/javascript"),
        IMAGE("image/*"),
        OTHER("application/octet-stream");

        private final String mimeType;

        MimeProvider(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    private ResponseSource() {
    }

    public static MimeProvider getMimeProvider(String url) {
        // Uri.getPath drops the query and fragment and returns null for an opaque uri such as one
        // with no slashes after the scheme.
        String path = url == null ? null : Uri.parse(url).getPath();
        String name = path == null ? "" : path.toLowerCase();
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return MimeProvider.HTML;
        }
        if (name.endsWith(".css")) {
            return MimeProvider.CSS;
        }
        if (name.endsWith(".js")) {
            return MimeProvider.JS;
        }
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")
                || name.endsWith(".webp")) {
            return MimeProvider.IMAGE;
        }
        // Any path not caught by the tests above, including one with no extension, ends here.
        return MimeProvider.OTHER;
    }
}
