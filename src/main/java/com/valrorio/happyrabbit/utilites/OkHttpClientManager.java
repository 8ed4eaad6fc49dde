/*
 * Sends POST requests through one shared OkHttp client: form fields from Param pairs or a map,
 * optionally with headers, or one file as a multipart form. Each URL first passes through
 * serverUrl, and each call goes through enqueue, which reads a successful body as text and posts
 * that text or the error to the main looper. A non-2xx status reaches onError just like a network
 * failure.
 */
package com.valrorio.happyrabbit.utilites;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Posts forms and files with OkHttp and hands each answer to its callback on the main thread.
 * The system property "happyrabbit.server" (for example http://127.0.0.1:8080) sends every
 * request to that server instead of the host in the URL; path and query stay.
 */
public class OkHttpClientManager {
    public static final String SERVER_PROPERTY = "happyrabbit.server";
    /**
     * Shared by all requests, so they reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread OkHttp answers
     * on.
     */
    private static final Handler DELIVERY = new Handler(Looper.getMainLooper());

    private OkHttpClientManager() {
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Gets the answer's body as text, or the failure, on the main thread.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public static void postAsyn(String url, ResultCallback<String> callback, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Fields are form-encoded in the order given; a repeated key is sent once for each Param.
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        enqueue(new Request.Builder().url(serverUrl(url)).post(builder.build()).build(), callback);
    }

    public static void postAsyn(String url, ResultCallback<String> callback, Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(serverUrl(url)).post(builder.build()).build(), callback);
    }

    /**
     * Uploads the file as the multipart part fileKey.
     */
    public static void postAsyn(String url, ResultCallback<String> callback, File file, String fileKey) throws IOException {
        // A missing file throws to the caller right away, before any request is queued.
        if (!file.exists()) {
            throw new IOException("no such file: " + file);
        }
        // The single part carries the file's own name and a generic binary media type.
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart(fileKey, file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        enqueue(new Request.Builder().url(serverUrl(url)).post(body).build(), callback);
    }

    public static void postAsynWithHeaders(String url, ResultCallback<String> callback, Map<String, String> headers, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        // Headers.of turns the map into the request's whole header set.
        enqueue(new Request.Builder().url(serverUrl(url)).headers(Headers.of(headers))
                .post(builder.build()).build(), callback);
    }

    /**
     * Keeps the URL's path and query and swaps in the property's scheme, host and port; e.g. with
     * the property naming a server on port 8080, /api/list?page=2 goes to that server's port 8080
     * with the same path and query. An unset or empty property returns the URL unchanged, and a
     * property without a port takes the scheme's default, since HttpUrl.port() reports it.
     */
    static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server);
        return HttpUrl.parse(url).newBuilder().scheme(target.scheme()).host(target.host())
                .port(target.port()).build().toString();
    }

    private static void enqueue(final Request request, final ResultCallback<String> callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request failed, final IOException e) {
                deliverError(callback, failed, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Turning a bad status into an IOException sends it down the same catch as a
                    // failed body read; e.g. a 404 reaches onError as "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Read on OkHttp's thread, so the main thread only receives the finished
                    // string.
                    final String body = response.body().string();
                    DELIVERY.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    deliverError(callback, request, e);
                }
            }
        });
    }

    private static void deliverError(final ResultCallback<String> callback, final Request request, final Exception e) {
        DELIVERY.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
