package com.allefen.sdk.util;

import java.util.UUID;

/**
 * The time source of one waterfall; its text is a unique queue id.
 */
public class Clock {
    /**
     * Random for each instance, so no two waterfalls share a queue id.
     */
    private final String id = UUID.randomUUID().toString();

    /**
     * Each call makes a new clock with a new id; two calls never give the same queue id.
     */
    public static Clock get() {
        return new Clock();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return id;
    }
}
