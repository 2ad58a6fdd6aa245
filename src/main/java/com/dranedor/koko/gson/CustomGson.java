/*
 * Creates a new Gson on each call, in which DataInstance alone is written by DataSerializer and
 * read by DataDeserializer; every other type keeps Gson's default handling.
 */
package com.dranedor.koko.gson;

import com.dranedor.koko.events.DataInstance;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds the Gson that reads and writes DataInstance through DataSerializer and DataDeserializer.
 */
public class CustomGson {

    public static Gson getCustomGson() {
        return new GsonBuilder()
                .registerTypeAdapter(DataInstance.class, new DataSerializer())
                .registerTypeAdapter(DataInstance.class, new DataDeserializer())
                .create();
    }
}
