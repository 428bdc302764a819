// Stand-in for Fast Android Networking (not served here): its entry point for multipart uploads.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static void initialize(Context context) {
        // nothing to set up: requests go through HttpURLConnection, which needs no context
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
