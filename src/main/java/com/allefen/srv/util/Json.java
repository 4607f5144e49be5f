/*
 * Holds one shared Gson that reads and writes Date values through UtcDateTypeAdapter and writes
 * maps with non-string keys as arrays of key-value pairs.
 */
package com.allefen.srv.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.allefen.srv.cloud.UtcDateTypeAdapter;

import java.util.Date;

public final class Json {
    private static final Gson gson =
            new GsonBuilder()
                    .registerTypeAdapter(Date.class, new UtcDateTypeAdapter())
                    .enableComplexMapKeySerialization()
                    .create();


    private Json() {
    }

    public static Gson gson() {
        return gson;
    }
}
