/*
 * Asks a remote endpoint whether an ad switch is on for this package name, version code and
 * channel, and reports the answer as a boolean. getSwitchAD starts a RequestSwitchAD background
 * task, which runs requestSwitch off the main thread. requestSwitch builds the query URL, fetches
 * the response body through get and readString, and parses it as JSON. The result is stored in
 * switchAD on the main thread and passed to the Callback, if one has been set.
 */
package com.zalvivel;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.quamevo.libs.LibConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Switch {
    /**
     * Written only in onPostExecute, so it stays false until the first request completes.
     */
    private boolean switchAD;
    Callback callback;
    String pkgName;
    int versionCode;
    String channel;
    public Switch(String pkgName, int versionCode, String channel){
        this.pkgName=pkgName;
        this.versionCode=versionCode;
        this.channel=channel;
    }
    public boolean getSwitchAD(){
        // The task runs asynchronously, so the value returned here comes from an earlier completed
        // request, not from the one just started.
        new RequestSwitchAD().execute();
        return switchAD;
    }
    public void setCallback(Callback callback){
        this.callback=callback;
    }

    public boolean requestSwitch(){
        String sw=null;
        try {
            String host = LibConfig.INSTANCE.getConfigValue("SWITCH_HOST");
            // The query values are concatenated without URL encoding, and the built-in host is
            // used when the config returns no SWITCH_HOST.
            URL url = new URL((host != null ? host : "https://api.switch-host.example") + "/admin/api/applist_switch?pkgname="+ pkgName +"&versioncode="+versionCode+"&channel="+channel);
            String response = get(url);
            JSONObject jsonObjectSw = new JSONObject(response);
            // optString gives an empty string when "sw" is absent, so a reply without that key
            // counts as off.
            sw = jsonObjectSw.optString("sw");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any exception above leaves sw null, so a failed request, or any value other than exactly
        // "1", yields false.
        return "1".equals(sw);
    }
    private static HttpURLConnection openHttpURLConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "close");
        // 5 seconds to establish the connection
        conn.setConnectTimeout(5000);
        // 25 seconds to read data
        conn.setReadTimeout(25000);
        return conn;
    }
    public static String get(URL url) throws IOException {
        HttpURLConnection conn = openHttpURLConnection(url);
        try {
            InputStream in = conn.getInputStream();
            String result;
            try {
                result = readString(in);
            } catch (Throwable t) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable ignore) {
                    }
                }
                // The stream is closed before the rethrow so a read failure does not leave it
                // open; the finally block still disconnects.
                throw t;
            }
            if (in != null) {
                in.close();
            }
            return result;
        } finally {
            conn.disconnect();
        }
    }
    private static String readString(InputStream in) throws IOException {
        BufferedReader r;
        // StandardCharsets is available only from API 19, so older devices name the charset as a
        // string; both paths decode UTF-8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } else {
            r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        }

        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[1024];
        int size;
        // read returns -1 at end of stream, and the loop stops on any count that is not positive.
        while ((size = r.read(buffer)) > 0) {
            sb.append(buffer, 0, size);
        }
        return sb.toString();
    }

    private class RequestSwitchAD extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return requestSwitch();
        }
        @Override
        protected void onPostExecute(Boolean s) {
            // onPostExecute runs on the main thread, so the callback is also invoked there.
            switchAD=s;
            if (callback!=null)
                callback.callbackResult(switchAD);
        }
    }

    public interface Callback {
        void callbackResult(boolean sw);
    }
}
