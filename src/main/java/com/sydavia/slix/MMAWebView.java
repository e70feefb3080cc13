package com.sydavia.slix;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site's web view. Its page hands the page list to the bridge "Android" (setPages), which
 * keeps and caches it for MainActivity's menu.
 */
public class MMAWebView extends WebView {

    private static final String TAG = "MMAWebView";
    private static final String PREF_PAGES = "pages";

    public boolean isMenuLoaded;
    public boolean hasMenuCache;

    private JSONArray mPages;

    public MMAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "Android");

        // A list cached by an earlier start gives the menu at once, before the page hands it over.
        String cached = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PAGES, null);
        hasMenuCache = cached != null && keepPages(cached);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setTryAgainVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ((MainActivity) getContext()).hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                setTryAgainVisibility(View.VISIBLE);
            }
        });
    }

    private void setTryAgainVisibility(int visibility) {
        ((View) getParent()).findViewById(R.id.button_try_again).setVisibility(visibility);
    }

    private boolean keepPages(String json) {
        try {
            mPages = new JSONArray(json);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /** Called by the site's page with its page list, a JSON array of page objects. */
    @JavascriptInterface
    public void setPages(String json) {
        if (!keepPages(json)) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(PREF_PAGES, json).apply();
        isMenuLoaded = true;

        // The bridge calls in on its own thread; the menu is rebuilt on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getContext()).invalidateOptionsMenu();
            }
        });
    }

    public int getPageCount() {
        return mPages == null ? 0 : mPages.length();
    }

    public JSONObject getPageJson(int index) {
        return mPages == null ? null : mPages.optJSONObject(index);
    }
}
