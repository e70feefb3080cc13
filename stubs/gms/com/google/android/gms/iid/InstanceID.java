// Google Play services stand-in: makes a token once per install and keeps it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Ignores its arguments and never throws; Play services fetches the token over the network.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String token = mPreferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString("token", token).commit();
        }
        return token;
    }
}
