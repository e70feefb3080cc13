/*
 * Drives MainActivity under Robolectric against a local HTTP server (SiteServer) started before
 * and stopped after each test, with AsyncTask work run inline. Helpers launch the activity, feed a
 * page list through the web view's "Android" bridge and pick a menu item, then drain the main
 * looper so posted work such as the menu rebuild and map callbacks runs. Tests cover the home
 * load, the loading view and try-again button, the cached menu, map placement, alert selections
 * and saving, and push registration.
 */
package com.sydavia.slix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydavia.slix.gcm.RegistrationIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.SiteServer;

/** What the app does, run from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * One alerts page, so picking index 0 opens the alert settings with categories A, B and C.
     */
    private static final String ALERTS = "[{\"title\":\"Alerts\",\"categories\":[\"A\",\"B\",\"C\"]}]";

    private SiteServer mServer;
    private ActivityController<MainActivity> mController;
    private final SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final String mTokenKey = RuntimeEnvironment.getApplication().getString(R.string.pref_gcm_token);

    /** A geocoder that knows one place (Robolectric's gives no answer). */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        /**
         * Only "1 Main Street" resolves, to 51.5, -0.12; any other name gives an empty list, which
         * the tests use as the no-match case.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address place = new Address(Locale.US);
            place.setLatitude(51.5);
            place.setLongitude(-0.12);
            return name.equals("1 Main Street") ? Arrays.asList(place) : new ArrayList<>();
        }
    }

    @Before
    public void startServer() throws Exception {
        mServer = new SiteServer(SiteServer.PORT);
        // Inline execution runs each task's background work at once on the calling thread instead
        // of a pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private MainActivity launch() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        return mController.get();
    }

    /** Hands the bridge a page list, as the site does, and picks a page from the menu. */
    private MainActivity pick(String pagesJson, int index) {
        MainActivity activity = launch();
        MMAWebView webView = activity.findViewById(R.id.webview);
        ((MMAWebView) shadowOf(webView).getJavascriptInterface("Android")).setPages(pagesJson);
        // setPages posts the menu rebuild to the main looper, so the looper must be idled before
        // the menu has items.
        idle();
        // A menu item's id is its page index, so this picks that page.
        shadowOf(activity).clickMenuItem(index);
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int loading(MainActivity activity) {
        return activity.findViewById(R.id.loading).getVisibility();
    }

    private static String mapText(MainActivity activity) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView())
                .getText().toString();
    }

    private static String ourLocation(String at) {
        // The two lines the map writes for a marker titled Our location and a camera at zoom 17
        // over the same point.
        return "Marker \"Our location\" at " + at + "\nCamera at " + at + ", zoom 17.0\n";
    }

    private void register() {
        // Takes the service intent started by a fresh launch and handles it on this thread; idle()
        // then runs whatever it posted.
        Robolectric.buildIntentService(RegistrationIntentService.class,
                shadowOf(launch().getApplication()).getNextStartedService()).create().handleIntent();
        idle();
    }

    @Test
    public void startLoadsHomeAndStartsRegistration() {
        MainActivity activity = launch();
        MMAWebView webView = activity.findViewById(R.id.webview);
        String home = activity.getString(R.string.home_url);
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading(activity));

        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(Config.appId, service.getStringExtra("appId"));

        // Recreated, as after a rotation, the web view gets its page back.
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        webView = mController.recreate().get().findViewById(R.id.webview);
        assertEquals(home, webView.copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void pageLoadHidesLoadingAndFailureOffersTryAgain() {
        MainActivity activity = launch();
        MMAWebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View tryAgain = activity.findViewById(R.id.button_try_again);
        // Error first, then page finished: the try-again button stays visible because only
        // onPageStarted hides it.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", webView.getUrl());
        client.onPageFinished(webView, webView.getUrl());
        assertEquals(View.GONE, loading(activity));
        assertEquals(View.VISIBLE, tryAgain.getVisibility());

        tryAgain.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, loading(activity));
    }

    @Test
    public void bridgePagesMakeTheCachedMenu() {
        // Page 0 has a url and no map or category keys, so the web fragment loads it; page 1 has
        // no url either.
        MainActivity activity = pick("[{\"title\":\"News\",\"url\":\"news.html\"},{\"title\":\"No url\"}]", 0);
        assertEquals("No url", shadowOf(activity).getOptionsMenu().getItem(1).getTitle());
        MMAWebView webView = activity.findViewById(R.id.webview);
        assertEquals("news.html", shadowOf(webView).getLastLoadedUrl());

        // A page without a url loads nothing and hides loading.
        shadowOf(activity).clickMenuItem(1);
        assertEquals("news.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, loading(activity));

        // A second launch reads the list setPages cached, so its menu has both items before any
        // bridge call.
        MainActivity next = launch();
        assertTrue(((MMAWebView) next.findViewById(R.id.webview)).hasMenuCache);
        assertEquals(2, shadowOf(next).getOptionsMenu().size());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowPlaceGeocoder.class)
    public void mapShowsOurLocationAtCoordinatesOrGeocodedAddress() {
        // Index 0 has coordinates, index 1 an address the geocoder knows, index 2 one it does not.
        MainActivity activity = pick("[{\"latitude\":\"48.85\",\"longitude\":\"2.35\"},"
                + "{\"address\":\"1 Main Street\"},{\"address\":\"Nowhere\"}]", 0);
        assertEquals(ourLocation("48.85, 2.35"), mapText(activity));
        assertEquals(View.GONE, loading(activity));
        // Recreated, as after a rotation, it shows the same place.
        activity = mController.recreate().get();
        idle();
        assertEquals(ourLocation("48.85, 2.35"), mapText(activity));

        shadowOf(activity).clickMenuItem(1);
        idle();
        assertEquals(ourLocation("51.5, -0.12"), mapText(activity));

        // No match: nothing is drawn and loading hides.
        shadowOf(activity).clickMenuItem(2);
        idle();
        assertEquals("", mapText(activity));
        assertEquals(View.GONE, loading(activity));
    }

    @Test
    public void alertsShowServerSelectionAndSaveChecked() {
        Config.gcm_token = "device-1";
        // The server keys a device as "applicationId token", here "slix device-1", and starts with
        // B selected, so only the second row is checked.
        mServer.groups.put(Config.appId + " device-1", new ArrayList<>(Arrays.asList("B")));
        MainActivity activity = pick(ALERTS, 0);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 1, ((CheckBox) list.getChildAt(i)).isChecked());
        }

        // Checking A appends it after B, so the saved list keeps selection order.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.save).performClick();
        idle();
        assertEquals(Arrays.asList("B", "A"), mServer.groups.get(Config.appId + " device-1"));
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());

        // Left before the server replies.
        List<Runnable> requests = new ArrayList<>();
        // Requests are now queued instead of run, so the reply comes after back is pressed; the
        // test passes if nothing throws.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        shadowOf(activity).clickMenuItem(0);
        idle();
        activity.onBackPressed();
        requests.get(0).run();
        idle();
    }

    @Test
    public void withoutServerAlertsShowErrorAndNoTokenIsStored() {
        // With the server down every request fails and WebService hands back "", so saving ends in
        // the error toast.
        mServer.stop();
        MainActivity activity = pick(ALERTS, 0);
        activity.findViewById(R.id.save).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_alert_settings), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading(activity));

        register();
        assertNull(mPreferences.getString(mTokenKey, null));
    }

    @Test
    public void registersAChangedTokenOnce() {
        // A stored token that differs from the new one is expected to be unregistered, and the new
        // one registered and stored.
        mPreferences.edit().putString(mTokenKey, "old").commit();
        mServer.devices.put(Config.appId + " old", "Android GCM");
        register();
        assertNull(mServer.devices.get(Config.appId + " old"));
        assertEquals("Android GCM", mServer.devices.get(Config.appId + " " + Config.gcm_token));
        assertEquals(Config.gcm_token, mPreferences.getString(mTokenKey, null));

        // The same token again sends nothing.
        mServer.devices.clear();
        register();
        assertTrue(mServer.devices.isEmpty());
    }
}
