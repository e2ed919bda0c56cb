// Stand-in for the com.android.pc.ioc library (not served by Maven Central): FastHttpHander.
// ajaxGet runs the GET on a background thread, then on the main thread calls the target's
// method annotated @InjectHttp(config.getKey()) with a ResponseEntity (status 0 ok, 1 failed).
package com.android.pc.ioc.internet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.pc.ioc.inject.InjectHttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FastHttpHander {
    private static final String TAG = "FastHttpHander";
    private static final int TIMEOUT_MS = 15000;

    public static void ajaxGet(String url, InternetConfig config, Object target) {
        ajaxGet(url, null, config, target);
    }

    public static void ajaxGet(String url, LinkedHashMap<String, String> params,
            InternetConfig config, final Object target) {
        final String fullUrl = appendParams(url, params);
        final int key = config.getKey();
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseEntity response = get(fullUrl);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(target, key, response);
                    }
                });
            }
        }, "FastHttpHander");
        worker.setDaemon(true);
        worker.start();
    }

    static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static ResponseEntity get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "GET " + url + " answered HTTP " + code);
                return new ResponseEntity(1, null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return new ResponseEntity(0, new String(out.toByteArray(), charsetOf(conn.getContentType())));
        } catch (Exception e) {
            Log.w(TAG, "GET " + url + " failed: " + e);
            return new ResponseEntity(1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (Exception ignored) {
                        // fall through to UTF-8
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static void deliver(Object target, int key, ResponseEntity response) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                InjectHttp mark = m.getAnnotation(InjectHttp.class);
                if (mark != null && mark.value() == key && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    try {
                        m.invoke(target, response);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
        Log.w(TAG, "no @InjectHttp(" + key + ") method on " + target.getClass().getName());
    }
}
