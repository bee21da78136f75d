package com.netease.cc.common.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public final class JsonErrors {
    /**
     * Only read here; while null, every bad value becomes an IOException that ends the parse.
     */
    private static ErrorHandler handler;

    // Fails the parse unless an error handler is installed; otherwise the bad value is skipped.
    public static void skipOrThrow(JsonReader jsonReader, Exception exc) throws IOException {
        if (handler == null) {
            throw new IOException(exc);
        }
        jsonReader.skipValue();
    }

    public interface ErrorHandler {
    }
}
