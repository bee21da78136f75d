/*
 * Converts JSON text, org.json objects and org.json arrays into Gson-mapped model objects and
 * lists. Each parse first tries a plain Gson and, on failure, logs the error and the input. In
 * release mode it then retries once with a lenient JsonReader and a Gson carrying custom adapters.
 * The static debug flag set by init instead shows a toast on the main thread and skips that retry.
 * If the retry also fails, or debug mode is on, the first exception is rethrown.
 */
package com.netease.cc.utils.data;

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
    /**
     * Set only through init. When true, the first parse error reaches the caller at once with no
     * retry.
     */
    private static transient boolean sDebugSwitch = false; // 调试时toast一下错误

    public static final String TAG = "JsonModel";
    private static ErrorListener mErrorListener;
    private static final String ERROR_WARM_STRING = "解析失败";

    public static void setListener(ErrorListener errListener) {
        mErrorListener = errListener;
    }

    /**
     * 初始化JsonModel
     *
     * @param isDebug true表示调试版本，会进行错误toast，以及关闭鲁棒模式
     */
    public static final void init(boolean isDebug) {
        sDebugSwitch = isDebug;
    }

    /**
     * Any failure, such as a missing context, is logged and swallowed, so showing a toast never
     * replaces the parse error with a different exception.
     */
    private static final void debugToast(final String text) {
        if (!sDebugSwitch) {
            return;
        }

        try {
            final Context context = AppContextHolder.getContext();
            // A toast shows directly when already on the main looper; from any other thread the
            // same call is posted through a Handler bound to the main looper.
            if (Looper.myLooper() == context.getMainLooper()) {
                ToastUtil.showToast(context, text, Toast.LENGTH_LONG);
            } else {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            ToastUtil.showToast(context, text, Toast.LENGTH_LONG);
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

    public static final <T extends Serializable> T parseObject(JSONObject jsonObject, Class<T> cls)
            throws JsonSyntaxException {
        // A null jsonObject throws NullPointerException here, unlike parseArray(JSONArray), which
        // maps null to an empty list.
        return parseObject(jsonObject.toString(), cls);
    }

    @SuppressLint("GsonLint")
    public static final <T extends Serializable> T parseObject(String jsonString, Class<T> cls)
            throws JsonSyntaxException {
        try {
            // Gson returns null rather than throwing when jsonString is null or empty.
            return new Gson().fromJson(jsonString, cls);
        } catch (Exception e) {
            if (sDebugSwitch) {
                // The conditional binds before the concatenation, so a null cls gives an empty
                // toast text.
                debugToast(cls == null ? "" : cls.getSimpleName() + ERROR_WARM_STRING
                        + "\n\n" + e);
            }

            CLog.e(TAG, e.toString());
            CLog.w(TAG, jsonString);

            // The retry runs only in release mode; in debug mode control falls straight through to
            // the rethrow.
            if (!sDebugSwitch) {
                try {
                    /** 首次解析失败后，用宽松模式和自定义adapter再解析一次 **/
                    StringReader stringReader = new StringReader(jsonString);
                    JsonReader jsonReader = new JsonReader(stringReader);
                    jsonReader.setLenient(true);// 设置鲁棒模式

                    // The second attempt differs from the first only in the lenient reader and
                    // these adapter factories.
                    Gson gson = createGsonWithSelfDefinedAdapters();
                    T obj = gson.fromJson(jsonReader, cls);

                    CLog.i("[GsonParse]", "再解成功 ");
                    if (mErrorListener != null) {
                        new StringBuilder().append(cls);
                    }

                    return obj;
                } catch (Exception ex) {
                    CLog.w(TAG, "second time parse " + cls + " error " + ex);
                    CLog.i("[GsonParse]", "再解不成功 ");

                    if (mErrorListener != null) {
                        new StringBuilder().append(cls);
                    }
                }
            }

            // Rethrows the first attempt's exception, not the retry's, so callers see the original
            // error in both modes.
            throw e;
        }
    }

    /**
     * 创建自定义adapters的gson对象
     * 适用于容易出现类型问题的情况
     */
    private static Gson createGsonWithSelfDefinedAdapters() {
        // A new Gson is built on each retry. The factories cover boolean, the numeric wrappers and
        // Number, so only fields of those types can parse differently from the default Gson.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(GsonAdapters.booleanFactory)
                .registerTypeAdapterFactory(GsonAdapters.byteFactory)
                .registerTypeAdapterFactory(GsonAdapters.doubleFactory)
                .registerTypeAdapterFactory(GsonAdapters.floatFactory)
                .registerTypeAdapterFactory(GsonAdapters.integerFactory)
                .registerTypeAdapterFactory(GsonAdapters.longFactory)
                .registerTypeAdapterFactory(GsonAdapters.numberFactory)
                .registerTypeAdapterFactory(GsonAdapters.shortFactory).create();
        return gson;
    }

    public static final <T extends Serializable> List<T> parseArray(
            JSONArray jsonArray, Class<T> cls) throws JsonSyntaxException {
        if (jsonArray == null) {
            // Collections.emptyList is immutable, so callers cannot add to the result returned on
            // this path.
            return Collections.emptyList();
        }
        return parseArray(jsonArray.toString(), cls);
    }

    public static final <T extends Serializable> List<T> parseArray(String jsonString,
            Class<T> cls) throws JsonSyntaxException {
        // For cls = Foo.class this describes ArrayList<Foo>, so Gson builds an ArrayList of Foo
        // objects.
        Type type = new ListParameterizedType<T>(cls);
        return parseType(jsonString, type);
    }

    @SuppressLint("GsonLint")
    public static final <T> T parseType(String jsonString, Type type)
            throws JsonSyntaxException {
        try {
            return new Gson().fromJson(jsonString, type);
        } catch (Exception e) {
            if (sDebugSwitch) {
                debugToast(type + ERROR_WARM_STRING + "\n\n" + e);
            }
            CLog.e(TAG, e.toString());
            CLog.w(TAG, jsonString);

            if (!sDebugSwitch) {
                try {
                    /** 首次解析失败后，用宽松模式和自定义adapter再解析一次 **/
                    StringReader stringReader = new StringReader(jsonString);
                    JsonReader jsonReader = new JsonReader(stringReader);
                    jsonReader.setLenient(true);// 设置鲁棒模式

                    Gson gson = createGsonWithSelfDefinedAdapters();
                    return gson.fromJson(jsonReader, type);
                } catch (Exception ex) {
                    CLog.w(TAG, "second time parse " + type + " error " + ex);
                }
            }
            throw e;
        }
    }

    @SuppressLint("JsonModelLint")
    final static class ListParameterizedType<T> implements ParameterizedType {
        private Type elementType;

        private ListParameterizedType(Type elementType) {
            this.elementType = elementType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.elementType};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Type getRawType() {
            // Fixes the container to ArrayList, so parseArray(String, Class) builds its lists as
            // ArrayList instances.
            return ArrayList.class;
        }
    }

    public static interface ErrorListener {
    }
}
