// Stand-in for Fast Android Networking (not served here): a multipart/form-data POST sent with HttpURLConnection on its own thread, answered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class ANRequest {
    private final String url;
    private final Map<String, String> params;

    private ANRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String name, String value) {
            params.put(name, value);
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            return this; // tags only serve cancelling, which nothing does
        }

        /**
         * Priority is ignored and each request gets its own thread; the real library orders queued
         * requests on an executor by priority.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, params);
        }
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String boundary = UUID.randomUUID().toString();
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> p : params.entrySet())
                    body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                            .append(p.getKey()).append("\"\r\n\r\n").append(p.getValue()).append("\r\n");
                body.append("--").append(boundary).append("--\r\n");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    JSONObject response = new JSONObject(in.useDelimiter("\\A").next());
                    main.post(() -> listener.onResponse(response));
                }
            } catch (Exception e) {
                // Any failure, HTTP error statuses included, arrives only as a wrapped exception,
                // lacking the error code and body the real ANError carries.
                main.post(() -> listener.onError(new ANError(e)));
            }
        }).start();
    }
}
