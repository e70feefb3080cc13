package com.sydavia.slix.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sydavia.slix.Config;
import com.sydavia.slix.R;
import com.sydavia.slix.WebService;
import com.sydavia.slix.XmlElement;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This {@link IntentService} fetches the GCM token and registers it with the
 * SydaVia server, removing the previously registered token when it changed.
 */
public class RegistrationIntentService extends IntentService implements WebService.Listener {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    private String mToken;
    private String mAppId;

    public RegistrationIntentService() {
        // The name passed to IntentService labels its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // Initially this call goes out to the network to retrieve the token, subsequent
            // calls are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            mToken = instanceID.getToken(getString(R.string.google_project_no), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token received");

            // Save token locally
            Config.gcm_token = mToken;
            // Both server requests send this extra as applicationId; it is null if the extra is
            // absent.
            mAppId = intent.getStringExtra("appId");

            // Check if application already has a registered GCM token.
            String registeredToken = sharedPreferences.getString(getString(R.string.pref_gcm_token), null);
            // A stored token that differs from the current one is removed from the server before
            // the new one is registered. A matching stored token sends nothing.
            if (registeredToken != null && !mToken.equals(registeredToken)) {
                // Remove current token from server if token changed
                unregisterWithSydaVia(registeredToken);
                // Clearing it makes the check below register the new token.
                registeredToken = null;
            }

            // Also null on first run, or after a failure cleared the preference.
            if (registeredToken == null) {
                // Register new token with server
                registerWithSydaVia(mToken);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);

            // If an exception happens while fetching the new token, reset our registration data
            // so that we can try again next time.
            sharedPreferences.edit().remove(getString(R.string.pref_gcm_token)).apply();
        }
    }

    /**
     * Register this device's token with the SydaVia server
     */
    private void registerWithSydaVia(String token) {
        WebService webService = new WebService(getApplicationContext(), getString(R.string.sydavia_gcm_registration), this, WebService.HttpMethod.GET, WebService.RequestCode.GCM_Register);
        webService.execute(new NameValuePair[]{
                new BasicNameValuePair("applicationId", mAppId),
                new BasicNameValuePair("deviceToken", token),
                new BasicNameValuePair("deviceType", "Android"),
                new BasicNameValuePair("messagingService", "GCM")
        });
    }

    private void unregisterWithSydaVia(String token) {
        WebService webService = new WebService(getApplicationContext(), getString(R.string.sydavia_gcm_unregistration), this, WebService.HttpMethod.GET, WebService.RequestCode.GCM_Unregister);
        webService.execute(new NameValuePair[]{
                new BasicNameValuePair("applicationId", mAppId),
                new BasicNameValuePair("deviceToken", token),
                new BasicNameValuePair("deviceType", "Android")
        });
    }

    @Override
    public void onData(String data, WebService.RequestCode requestCode) {
        // Boolean.parseBoolean is true only for the text "true", ignoring case; any other text
        // counts as failure.
        XmlElement xml = new XmlElement(data);
        boolean success = Boolean.parseBoolean(xml.getText());

        switch (requestCode) {
            case GCM_Register:
                if (success) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // The token is stored only after the server confirms, so an unconfirmed
                    // registration is retried on the next run. commit() writes synchronously.
                    sharedPreferences.edit().putString(getString(R.string.pref_gcm_token), mToken).commit();

                    Log.d(TAG, "Device registered with server: " + data);
                }
                break;
            case GCM_Unregister:
                // The unregister result is only logged; the stored preference is not changed here.
                Log.d(TAG, "Removed device registration from the server: " + data);
                break;
        }
    }
}
