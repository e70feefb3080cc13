/*
 * Hosts an MMAWebView that opens a home URL given to the factory and reports page progress in a
 * progress bar. It exposes page count, page navigation and menu state to callers. Creating the
 * view asks MainActivity to show its loading indicator, and the try-again button reloads the
 * current page. WebView history goes into and comes back from the fragment's state bundle, while
 * the home URL lives only in a field.
 */
package com.sydavia.slix.fragments;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sydavia.slix.MMAWebView;
import com.sydavia.slix.MainActivity;
import com.sydavia.slix.R;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "WebFragment";

    /**
     * Set only by the factory and never saved; it is read only when there is no saved state to
     * restore.
     */
    private String mHomeUrl;
    /**
     * Assigned in onCreateView, so the page and menu methods below dereference null if called
     * before the view exists.
     */
    public MMAWebView webView;

    public WebFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WebFragment.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        fragment.mHomeUrl = url;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setWebContentsDebuggingEnabled exists from API 19, and it is switched on only when the
        // app carries the debuggable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                // The setting is static and applies to every WebView in the app process, not only
                // this one.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getContext()).showLoading();

        View view = inflater.inflate(R.layout.fragment_web, container, false);

        webView = view.findViewById(R.id.webview);
        Button tryAgain = view.findViewById(R.id.button_try_again);
        tryAgain.setOnClickListener(this);

        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is made visible on each progress update and hidden only at exactly 100,
                // so a load that stops earlier leaves it showing.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A fresh fragment opens the home URL, while a recreated one restores the WebView's
        // back/forward list and current page instead of starting over.
        if (savedInstanceState == null) {
            webView.loadUrl(mHomeUrl);
        } else {
            webView.restoreState(savedInstanceState);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public int getPageCount() {
        return webView.getPageCount();
    }

    public void navigateToPage(int pageId) {
        try {
            // A page object without a "url" key makes getString throw JSONException, which is
            // logged below and also hides the loading indicator.
            JSONObject pageObj = webView.getPageJson(pageId);
            if (pageObj != null) {
                webView.loadUrl(pageObj.getString("url"));

                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            ((MainActivity)getActivity()).hideLoading();
        }
    }

    public boolean isMenuLoaded() {
        return webView.isMenuLoaded;
    }

    public boolean hasMenuCached() {
        return webView.hasMenuCache;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity)getActivity()).showLoading();
        // The try-again button is the only view registered with this listener, so every click
        // re-shows loading and reloads.
        webView.reload();
    }
}
