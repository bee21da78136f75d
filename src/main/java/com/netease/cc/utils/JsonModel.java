/*
 * Turns JSON text, org.json objects and arrays into Gson-mapped model objects. parseObject and
 * parseType first try a plain Gson. On failure they log the error and the input, and show a long
 * toast when the debug switch is on; otherwise they retry once with a lenient JsonReader and the
 * Gson from createGsonWithSelfDefinedAdapters. A successful retry returns its result, while a
 * failed retry is logged and the first exception is rethrown. The array helpers wrap the element
 * class in ArrayListType and go through parseType, and the static debug switch set by init is
 * shared by every call.
 */
package com.netease.cc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.netease.cc.common.json.GsonAdapters;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.app.AppContextHolder;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel implements Serializable {

    public static final String TAG = "JsonModel";

    /**
     * Set by setListener; parseObject only tests whether it is non-null.
     */
    private static ErrorListener mErrorListener;

    private static final String ERROR_WARM_STRING = "解析失败";

    /**
     * Set by init. When true, parse failures show a toast and the lenient retry is skipped, so the
     * first exception is always thrown. When false, the user sees nothing and each failure gets
     * one retry.
     */
    private static transient boolean sDebugSwitch = false;

    public interface ErrorListener {
    }

    public static void setListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    public static final void init(boolean debugSwitch) {
        sDebugSwitch = debugSwitch;
    }

    /**
     * Shows msg as a long toast only when the debug switch is on. On the main thread it shows
     * directly; from any other thread it posts to the context's main looper, because a toast needs
     * a looper thread. Any exception is logged rather than thrown.
     */
    private static final void debugToast(final String msg) {
        if (!sDebugSwitch) {
            return;
        }
        try {
            final Context context = AppContextHolder.getContext();
            if (Looper.myLooper() == context.getMainLooper()) {
                ToastUtil.showToast(context, msg, Toast.LENGTH_LONG);
            } else {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            ToastUtil.showToast(context, msg, Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            CLog.e(TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            CLog.e(TAG, e.toString());
        }
    }

    public static final <T extends Serializable> T parseObject(JSONObject jsonObject, Class<T> clazz) throws JsonSyntaxException {
        // A null jsonObject throws NullPointerException here, outside any catch.
        String json = jsonObject.toString();
        return parseObject(json, clazz);
    }

    @SuppressLint("GsonLint")
    public static final <T> T parseType(String json, Type t) throws JsonSyntaxException {
        try {
            // A fresh default Gson per call; the Type overload is needed because the target may be
            // generic, such as the ArrayList built by parseArray.
            Gson gson = new Gson();
            return gson.fromJson(json, t);
        } catch (Exception e) {
            if (sDebugSwitch) {
                debugToast(t + ERROR_WARM_STRING + "\n\n" + e);
            }
            CLog.e(TAG, e.toString());
            CLog.w(TAG, json);

            // The retry runs only when the debug switch is off.
            if (!sDebugSwitch) {
                // 第二次解析
                try {
                    StringReader input = new StringReader(json);
                    JsonReader reader = new JsonReader(input);
                    reader.setLenient(true);
                    // The retry parses the same text again, this time through the Gson that
                    // carries the GsonAdapters factories.
                    Gson gson = createGsonWithSelfDefinedAdapters();
                    return gson.fromJson(reader, t);
                } catch (Exception retryException) {
                    CLog.w(TAG, "second time parse " + t + " error " + retryException);
                }
            }
            // Rethrows the first-pass exception, not the retry's, so callers see the original
            // failure.
            throw e;
        }
    }

    @SuppressLint("GsonLint")
    public static final <T extends Serializable> T parseObject(String json, Class<T> clazz)
            throws JsonSyntaxException {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            if (sDebugSwitch) {
                // By operator precedence a null clazz yields an empty message; otherwise the
                // message is the simple class name, the failure text, a blank line and the
                // exception.
                debugToast(clazz == null ? "" : clazz.getSimpleName() + ERROR_WARM_STRING + "\n\n" + e);
            }
            CLog.e(TAG, e.toString());
            CLog.w(TAG, json);

            if (!sDebugSwitch) {
                // 第二次解析
                try {
                    StringReader input = new StringReader(json);
                    JsonReader reader = new JsonReader(input);
                    reader.setLenient(true);
                    Gson gson = createGsonWithSelfDefinedAdapters();
                    // On success the result is returned at once and the first exception is
                    // dropped.
                    T model = gson.fromJson(reader, clazz);
                    CLog.i("[GsonParse]", "再解成功 ");
                    if (mErrorListener != null) {
                        new StringBuilder().append(clazz);
                    }
                    return model;
                } catch (Exception retryException) {
                    CLog.w(TAG, "second time parse " + clazz + " error " + retryException);
                    CLog.i("[GsonParse]", "再解不成功 ");
                    if (mErrorListener != null) {
                        new StringBuilder().append(clazz);
                    }
                }
            }
            // Reached when debug is on or when the retry also failed.
            throw e;
        }
    }

    /**
     * Creates a gson with the self defined type adapter factories, used for the lenient second parse.
     *
     * @return gson with self defined adapters
     */
    private static Gson createGsonWithSelfDefinedAdapters() {
        // Registered factories are consulted before Gson's built-in adapters, so boolean, byte,
        // double, float, integer, long, Number and short values are read through GsonAdapters
        // during the retry.
        return new GsonBuilder().registerTypeAdapterFactory(GsonAdapters.booleanFactory)
                .registerTypeAdapterFactory(GsonAdapters.byteFactory)
                .registerTypeAdapterFactory(GsonAdapters.doubleFactory)
                .registerTypeAdapterFactory(GsonAdapters.floatFactory)
                .registerTypeAdapterFactory(GsonAdapters.integerFactory)
                .registerTypeAdapterFactory(GsonAdapters.longFactory)
                .registerTypeAdapterFactory(GsonAdapters.numberFactory)
                .registerTypeAdapterFactory(GsonAdapters.shortFactory).create();

    }

    public static final <T extends Serializable> List<T> parseArray(JSONArray jsonArray, Class<T> clazz)
            throws JsonSyntaxException {
        // A null array yields an immutable empty list instead of an exception, unlike the
        // JSONObject overload of parseObject.
        if (jsonArray == null) {
            return Collections.emptyList();
        }
        String json = jsonArray.toString();
        return parseArray(json, clazz);
    }

    public static final <T extends Serializable> List<T> parseArray(String json, Class<T> clazz) throws JsonSyntaxException {
        // Example: parseArray(json, Foo.class) asks Gson for ArrayList<Foo>, so each element is
        // mapped to Foo rather than to a generic map.
        ParameterizedType type = new JsonModel.ArrayListType(clazz);
        return parseType(json, type);
    }

    /**
     * Hand-built ParameterizedType describing ArrayList<elementType>, needed because a Class
     * object cannot carry a type argument.
     */
    @SuppressLint("JsonModelLint")
    static final class ArrayListType implements ParameterizedType {
        private ArrayListType(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public final Type[] getActualTypeArguments() {
            // A new array on each call, so callers cannot alter the stored element type through
            // it.
            return (new Type[] {elementType });
        }

        @Override
        public final Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public final Type getOwnerType() {
            // ArrayList is a top-level class, so there is no owner type.
            return null;
        }

        private Type elementType;
    }
}
