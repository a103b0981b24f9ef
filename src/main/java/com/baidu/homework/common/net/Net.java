/*
 * Each call builds one OkHttp request from the input and enqueues it on the shared client. The
 * reply or failure then comes back on an OkHttp thread, where it is checked in order: transport,
 * HTTP status, errNo envelope, then gson parsing. The first problem found becomes a NetError. The
 * outcome is posted to the main-thread handler, so listeners never run on the network thread.
 */
package com.baidu.homework.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.homework.common.net.model.v1.common.InputBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import config.HostConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's network layer: sends a request model's params to its host and path with the method it
 * names (0 GET as query, 1 POST as form, multipart when files go with it), reads the {errNo, errstr, data} reply, parses data into
 * the model's __aClass with gson (a String class gets the whole reply text) and calls one of the
 * listeners on the main thread.
 */
public class Net {

    /**
     * One client, one gson and one main-thread handler are shared by all requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract static class SuccessListener<T> {
        public abstract void onResponse(T response);

        /**
         * Has an empty default; request here only calls onResponse.
         */
        public void onCacheResponse(T response) {
        }
    }

    public abstract static class ErrorListener {
        public abstract void onErrorResponse(NetError error);
    }

    public static <T> void request(Context context, InputBase input, SuccessListener<T> success, ErrorListener error) {
        // Without files the request comes from build, so its method follows input.__method.
        request(context, input, null, null, null, success, error);
    }

    /**
     * Posts the params with files as multipart form data: part i is named fileNames[i] and holds
     * files[i], or fileBytes[i] where there is no file.
     */
    public static <T> void request(Context context, InputBase input, List<String> fileNames, List<File> files,
                                   List<byte[]> fileBytes, SuccessListener<T> success, ErrorListener error) {
        Request request;
        try {
            // Any non-null fileNames list, even an empty one, selects multipart, which is always a
            // POST.
            request = fileNames == null ? build(input) : buildMultipart(input, fileNames, files, fileBytes);
        } catch (IllegalArgumentException e) {
            // HttpUrl.get throws IllegalArgumentException when host plus path is not a valid URL;
            // this becomes a NETWORK_ERROR, and nothing is sent.
            deliverError(error, new NetError(NetError.NETWORK_ERROR, "bad url: " + e.getMessage()));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellations arrive here as IOException.
                deliverError(error, new NetError(NetError.NETWORK_ERROR, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read before the status check so that finally can close the
                    // response on every path.
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(error, new NetError(NetError.NETWORK_ERROR, String.valueOf(e.getMessage())));
                    return;
                } finally {
                    response.close();
                }
                // A non-2xx status is an error whatever the body says: a 500 whose JSON has errNo
                // 0 still reaches the error listener as SERVER_ERROR.
                if (!response.isSuccessful()) {
                    deliverError(error, new NetError(NetError.SERVER_ERROR, "HTTP " + response.code()));
                    return;
                }
                Object result;
                try {
                    result = parse(body, input.__aClass);
                } catch (NetError e) {
                    deliverError(error, e);
                    return;
                } catch (RuntimeException e) {
                    deliverError(error, new NetError(NetError.PARSE_ERROR, String.valueOf(e.getMessage())));
                    return;
                }
                // The cast checks nothing at run time because of erasure; the listener must expect
                // __aClass.
                @SuppressWarnings("unchecked") T typed = (T) result;
                MAIN.post(() -> success.onResponse(typed));
            }
        });
    }

    private static Request build(InputBase input) {
        // The URL is the host for __pid followed directly by __url, with nothing inserted between
        // them.
        HttpUrl url = HttpUrl.get(HostConfig.getHost(input.__pid) + input.__url);
        Map<String, Object> params = input.getParams();
        // Method 0 sends a GET with the params in the query; any other value sends a POST form.
        if (input.__method == 0) {
            HttpUrl.Builder builder = url.newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> p : params.entrySet()) {
                    // Null values are dropped, and the rest go through String.valueOf, so an
                    // Integer 3 is sent as "3".
                    if (p.getValue() != null) builder.addQueryParameter(p.getKey(), String.valueOf(p.getValue()));
                }
            }
            return new Request.Builder().url(builder.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> p : params.entrySet()) {
                if (p.getValue() != null) form.add(p.getKey(), String.valueOf(p.getValue()));
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    private static Request buildMultipart(InputBase input, List<String> fileNames, List<File> files, List<byte[]> fileBytes) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, Object> params = input.getParams();
        if (params != null) {
            for (Map.Entry<String, Object> p : params.entrySet()) {
                if (p.getValue() != null) body.addFormDataPart(p.getKey(), String.valueOf(p.getValue()));
            }
        }
        MediaType octet = MediaType.get("application/octet-stream");
        for (int i = 0; i < fileNames.size(); i++) {
            // When index i has neither a file nor bytes, or both lists are shorter than fileNames,
            // no part is added for that name.
            File file = files != null && i < files.size() ? files.get(i) : null;
            byte[] bytes = fileBytes != null && i < fileBytes.size() ? fileBytes.get(i) : null;
            if (file != null) {
                // A file part uses the file's own name as its filename, while a bytes part reuses
                // the field name.
                body.addFormDataPart(fileNames.get(i), file.getName(), RequestBody.create(file, octet));
            } else if (bytes != null) {
                body.addFormDataPart(fileNames.get(i), fileNames.get(i), RequestBody.create(bytes, octet));
            }
        }
        HttpUrl url = HttpUrl.get(HostConfig.getHost(input.__pid) + input.__url);
        return new Request.Builder().url(url).post(body.build()).build();
    }

    private static Object parse(String body, Class<?> aClass) throws NetError {
        // A String class returns the raw text without checking errNo.
        if (aClass == String.class) return body;
        JsonElement root = JsonParser.parseString(body);
        if (!root.isJsonObject() || !root.getAsJsonObject().has("errNo")) {
            throw new NetError(NetError.PARSE_ERROR, "no errNo in reply");
        }
        JsonObject object = root.getAsJsonObject();
        // getAsInt accepts a number or a numeric string; any other value throws and becomes
        // PARSE_ERROR in the caller.
        int errNo = object.get("errNo").getAsInt();
        if (errNo != 0) {
            JsonElement errstr = object.get("errstr");
            // A nonzero errNo becomes the NetError code itself: errNo 3 with errstr "x" gives
            // NetError(3, "x"), and a missing or null errstr gives "".
            throw new NetError(errNo, errstr == null || errstr.isJsonNull() ? "" : errstr.getAsString());
        }
        // A missing data field makes gson return null, which reaches onResponse as null.
        return GSON.fromJson(object.get("data"), aClass);
    }

    private static void deliverError(ErrorListener error, NetError e) {
        // Errors are posted to the main thread too, like successes.
        MAIN.post(() -> error.onErrorResponse(e));
    }
}
