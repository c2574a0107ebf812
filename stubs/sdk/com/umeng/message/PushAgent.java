package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's PushAgent: start and enable are no-ops (no push service is contacted).
 */
public class PushAgent {
    private static final PushAgent instance = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
    }
}
