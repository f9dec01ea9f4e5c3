package com.melsavio.grow.util;

import android.app.Application;

/**
 * Keeps the application for the helpers that need a context.
 */
public class Utils {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
