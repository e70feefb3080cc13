/*
 * Hosts the site's web fragment in the container view, turns the page list held by its web view
 * into the options menu, and on every onCreate starts the push registration service with the app's
 * id. Picking an item shows loading, then reads the page at that index: an address or coordinates
 * open a map fragment, categories open the alert settings fragment, and any other page is left to
 * the web fragment. Fragments other than the web one are added over it on the back stack.
 * hideLoading is called from outside, for instance by MMAWebView when a page finishes.
 */
package com.sydavia.slix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sydavia.slix.fragments.MapFragment;
import com.sydavia.slix.fragments.WebFragment;
import com.sydavia.slix.fragments.targetedalert.TargetedAlertFragment;
import com.sydavia.slix.gcm.RegistrationIntentService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows the site in a {@link WebFragment}, its pages in the menu, and starts push registration.
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG_WEB = "web";

    private View mLoading;
    private WebFragment mWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLoading = findViewById(R.id.loading);

        // Only on a first start: after a recreation the fragment manager brings the fragment back
        // by itself, so it is found again by its tag instead of a second one being added.
        if (savedInstanceState == null) {
            mWebFragment = WebFragment.newInstance(getString(R.string.home_url));
            getSupportFragmentManager().beginTransaction().add(R.id.container, mWebFragment, TAG_WEB).commit();
        } else {
            mWebFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(TAG_WEB);
        }

        startService(new Intent(this, RegistrationIntentService.class).putExtra("appId", Config.appId));
    }

    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An item's id is its page's index in the site's page list.
        if (mWebFragment.isMenuLoaded() || mWebFragment.hasMenuCached()) {
            for (int i = 0; i < mWebFragment.getPageCount(); i++) {
                menu.add(Menu.NONE, i, i, mWebFragment.webView.getPageJson(i).optString("title"));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showLoading();

        int index = item.getItemId();
        JSONObject page = mWebFragment.webView.getPageJson(index);
        Fragment fragment = null;
        // Keys are tried in this order, so a page with both address and latitude opens the address
        // map.
        if (page.has("address")) {
            fragment = MapFragment.newInstance(page.optString("address"));
        } else if (page.has("latitude")) {
            fragment = MapFragment.newInstance(page.optString("latitude"), page.optString("longitude"));
        } else if (page.has("categories")) {
            JSONArray categories = page.optJSONArray("categories");
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                list.add(categories.optString(i));
            }
            fragment = TargetedAlertFragment.newInstance(Config.appId, list);
        }

        // For example {"title":"News","url":"news.html"} matches no key, so the web fragment
        // handles index 0.
        if (fragment == null) {
            mWebFragment.navigateToPage(index);
        } else {
            // Added over the web fragment, which keeps its view; navigateToPage pops back to it.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment)
                    .addToBackStack(null).commit();
        }
        return true;
    }
}
