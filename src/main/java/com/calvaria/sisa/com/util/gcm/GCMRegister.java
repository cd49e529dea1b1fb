package com.calvaria.sisa.com.util.gcm;

/**
 * Holds the push token: written by the Firebase token callbacks, sent as deviceid by login and
 * the push setting.
 */
public class GCMRegister {
    public static String regid = "";
}
