package com.sydavia.slix;

/**
 * This app's id on the server and this device's push token.
 */
public class Config {

    public static final String appId = "slix";

    // Set by RegistrationIntentService once InstanceID hands over the token.
    public static String gcm_token;
}
