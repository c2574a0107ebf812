package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's UmengRegistrar: the device always has the same registration id.
 */
public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "umeng_device_token_1";
    }
}
