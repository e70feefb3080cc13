/*
 * Makes one HTTP request on AsyncTask's background thread from the name and value pairs given to
 * execute, then hands the reply body and the request code to the listener on the main thread, so
 * one listener can tell its requests apart. GET puts the pairs in the URL's query string; JSON
 * sends them as a JSON object in the request body. Any exception, an error status included, gives
 * an empty string, so a listener cannot tell a failure from an empty reply.
 */
package com.sydavia.slix;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * One request to the site's server, off the main thread; the reply, or "" on failure, goes to the
 * {@link Listener}.
 */
public class WebService extends AsyncTask<NameValuePair, Void, String> {

    private static final String TAG = "WebService";

    public interface Listener {
        void onData(String data, RequestCode requestCode);
    }

    /** GET sends the pairs in the query string, JSON posts them as one JSON object. */
    public enum HttpMethod {GET, JSON}

    public enum RequestCode {GetConfig, UpdateAlertSettings, GCM_Register, GCM_Unregister}

    private final String mUrl;
    private final Listener mListener;
    private final HttpMethod mMethod;
    private final RequestCode mRequestCode;

    /**
     * The context is not kept.
     */
    public WebService(Context context, String url, Listener listener, HttpMethod method, RequestCode requestCode) {
        mUrl = url;
        mListener = listener;
        mMethod = method;
        mRequestCode = requestCode;
    }

    @Override
    protected String doInBackground(NameValuePair... params) {
        try {
            HttpURLConnection connection;
            if (mMethod == HttpMethod.GET) {
                StringBuilder query = new StringBuilder();
                for (NameValuePair pair : params) {
                    String value = pair.getValue() == null ? "" : pair.getValue();
                    // Pairs a=1 and b=x y give ?a=1&b=x+y; a null value is sent as a= with nothing
                    // after it.
                    query.append(query.length() == 0 ? '?' : '&')
                            .append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
                connection = (HttpURLConnection) new URL(mUrl + query).openConnection();
            } else {
                // A name given more than once, such as "groups", becomes an array.
                JSONObject json = new JSONObject();
                for (NameValuePair pair : params) {
                    // accumulate turns groups=A plus groups=B into {"groups":["A","B"]}, while a
                    // name given once stays a plain string.
                    json.accumulate(pair.getName(), pair.getValue());
                }
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                // Enabling output makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(json.toString().getBytes("UTF-8"));
                out.close();
            }

            // The \A delimiter reads the whole stream as one token; an empty body has no token,
            // hence the "" fallback.
            Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = reply.hasNext() ? reply.next() : "";
            reply.close();
            return body;
        } catch (Exception e) {
            Log.e(TAG, mRequestCode + ": " + e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String data) {
        mListener.onData(data, mRequestCode);
    }
}
