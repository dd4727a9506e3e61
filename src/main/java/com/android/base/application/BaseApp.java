package com.android.base.application;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the process-wide instance so helpers without a Context can reach it.
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    public static BaseApp instance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }
}
