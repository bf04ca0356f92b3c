/*
 * Wraps HTTP text requests and the intents that open links, apps and files and share files or
 * text. getURL chooses the thread: off the main thread it calls readURL directly, and on the main
 * thread a worker thread makes the request. The file intents all take their type from getMimeType
 * and their URI from getUri, then go through start, which adds the read grant and an optional
 * chooser. The request and intent code catches its exceptions and logs them under Arb codes
 * instead of throwing.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ArbInternet {

    /**
     * The body of a URL as text, "" on any failure. isPost sends data as the request body, else a
     * GET is made. Called on the main thread, the request runs on a worker thread that is waited for.
     */
    public static String getURL(final String url, final String data, final int timeOut, final boolean isPost) {
        // Off the main thread, the request runs on the caller's own thread.
        if (Looper.myLooper() != Looper.getMainLooper())
            return readURL(url, data, timeOut, isPost);
        final String[] result = {""};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = readURL(url, data, timeOut, isPost);
            }
        });
        thread.start();
        try {
            // Waits at most twice the timeout, which covers the connect and the read; if the
            // worker is still running by then, "" is returned. A timeOut of 0 waits with no limit,
            // matching HttpURLConnection, where 0 means no timeout.
            thread.join(timeOut > 0 ? timeOut * 2L : 0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    private static String readURL(String url, String data, int timeOut, boolean isPost) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each get the full timeOut, in milliseconds.
            con.setConnectTimeout(timeOut);
            con.setReadTimeout(timeOut);
            if (isPost) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                // A null data posts an empty body.
                out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Any status other than 200 gives an empty string without reading the body.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            InputStream in = con.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) > 0)
                buffer.write(bytes, 0, n);
            in.close();
            // The bytes are collected in full and decoded once, so a multibyte UTF-8 character
            // split across two reads still decodes correctly.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ArbGlobal.addError("Arb008", e);
        } finally {
            // disconnect runs on every path, including the early return for a non-200 status.
            if (con != null) con.disconnect();
        }
        return "";
    }

    public static void openURL(Activity act, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            act.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Arb009", e);
        }
    }

    // Starts the app when it is installed, else opens its page in the store.
    public static void openApp(Activity act, String packageName) {
        try {
            // getLaunchIntentForPackage gives null when the package is not installed or has no
            // launcher activity.
            Intent launch = act.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                act.startActivity(launch);
                return;
            }
            try {
                // The market: scheme opens an installed store app; when there is none,
                // ActivityNotFoundException sends the user to the store's web page instead.
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                openURL(act, "https://play.google.com/store/apps/details?id=" + packageName);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Arb010", e);
        }
    }

    private static String getMimeType(String extension) {
        String ext = extension == null ? "" : extension.trim();
        if (ext.startsWith("."))
            ext = ext.substring(1);
        // A value that already contains a slash is taken as a full MIME type, so openFile accepts
        // either "pdf" or "application/pdf".
        if (ext.contains("/"))
            return ext;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (mime == null)
            mime = ext.equals("") ? "*/*" : "application/" + ext.toLowerCase();
        return mime;
    }

    // The app has no FileProvider, so file:// URIs are handed on as they are.
    private static Uri getUri(File file) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        return Uri.fromFile(file);
    }

    private static void start(Activity act, Intent intent, boolean isChooser, String title) {
        // Lets the receiving app read the URI the intent carries.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isChooser)
            act.startActivity(Intent.createChooser(intent, title));
        else
            act.startActivity(intent);
    }

    public static void shareFile(Activity act, File file, String extension) {
        // Shares through a chooser with no text; the chooser title is the file name.
        shareFile(act, file.getParentFile(), file.getName(), extension, "", true);
    }

    public static void shareFile(Activity act, File dir, String fileName, String extension, String text, boolean isChooser) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(getMimeType(extension));
            intent.putExtra(Intent.EXTRA_STREAM, getUri(new File(dir, fileName)));
            if (text != null && !text.equals(""))
                intent.putExtra(Intent.EXTRA_TEXT, text);
            start(act, intent, isChooser, fileName);
        } catch (Exception e) {
            ArbGlobal.addError("Arb011", e);
        }
    }

    public static void openFile(Activity act, File dir, String fileName, String mimeType, boolean isChooser) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getUri(new File(dir, fileName)), getMimeType(mimeType));
            start(act, intent, isChooser, fileName);
        } catch (Exception e) {
            ArbGlobal.addError("Arb012", e);
        }
    }

    public static void shareText(Activity act, String subject, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (subject != null && !subject.equals(""))
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // A chooser is always shown, titled with the subject, or with an empty title when
            // there is no subject.
            start(act, intent, true, subject == null ? "" : subject);
        } catch (Exception e) {
            ArbGlobal.addError("Arb013", e);
        }
    }
}
