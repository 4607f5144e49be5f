package com.allefen.srv;

import android.content.Context;

/**
 * The application context that ServiceSDK.init keeps for the part.
 */
public class Statics {
    /**
     * Volatile, so every thread sees the context that init sets; null before init.
     */
    private static volatile Context appContext;

    public static Context appContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
