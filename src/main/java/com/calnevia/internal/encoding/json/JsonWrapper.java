package com.calnevia.internal.encoding.json;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A list read from a JSON array (Gson fills it as a collection) that prints as one.
 */
public class JsonWrapper<T> extends ArrayList<T> {

    @Override
    public String toString() {
        // Being a collection, it prints as a JSON array.
        return new Gson().toJson(this);
    }
}
