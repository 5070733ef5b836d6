package com.zg.cq.lfkq.justin_chiangfoxmail.easephone;

import android.app.Application;

import org.xutils.x;

/**
 * Initialises xUtils, which every x.view(), x.http() and x.app() call of the screens needs.
 */
public class EasePhoneApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
