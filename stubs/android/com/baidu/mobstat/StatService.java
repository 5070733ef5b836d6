package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu's page statistics SDK, which is not rebuilt here: the screens report each
 * resume and pause, and this records nothing.
 */
public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
