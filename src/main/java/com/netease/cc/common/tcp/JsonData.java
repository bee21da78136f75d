/*
 * Wraps a JSONObject response so it can be encoded to and decoded from MessagePack and checked for
 * success and data. JsonDataTemplate turns the object into nested HashMaps and lists before
 * packing, and on reading rebuilds JSONObject and JSONArray values from MessagePack values.
 * marshal and unMarshal drive the template with a fresh MessagePack each call. Instances come
 * either from plain construction or from a pool of up to MAX_POOL_SIZE that obtain draws from and
 * recycle refills, and every obtain variant replaces the wrapped object before handing an instance
 * out.
 */
package com.netease.cc.common.tcp;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.text.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.AbstractTemplate;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

/**
 * JSON数据的包装，支持MessagePack编解码和对象池复用
 */
@SuppressLint({"ParseXXXLint", "SerializableLint"})
public class JsonData implements Serializable {

    private static final long serialVersionUID = 1L;

    // Releases made while the pool already holds this many instances are dropped, so at most 15
    // idle instances are kept.
    private static final int MAX_POOL_SIZE = 15;

    // A synchronized pool, so obtain and recycle may run on different threads.
    private static final Pools.SynchronizedPool<JsonData> JSON_DATA_POOL = new Pools.SynchronizedPool<>(MAX_POOL_SIZE);

    // Public and possibly null: obtain(JSONObject) and the JSONObject constructor store whatever
    // is passed, which is why the accessors below check for null.
    public JSONObject mJsonData;

    public static final String TAG = "JsonData";

    public static class JsonDataTemplate extends AbstractTemplate<JsonData> {

        /**
         * A null value throws when required and is written as nil otherwise. The object is first
         * flattened with json2HashMap, so a key such as "12" is packed as the integer 12 and
         * nested objects and arrays as MessagePack maps and arrays.
         */
        @Override
        public void write(Packer packer, JsonData v, boolean required) throws IOException {
            if (v == null) {
                if (required) {
                    throw new NullPointerException();
                }
                packer.writeNil();
                return;
            }
            Map<Object, Object> map = new HashMap<>(0);
            json2HashMap(v.mJsonData, map);
            packer.writeMapBegin(map.size());
            {
                for (Entry<Object, Object> entry : map.entrySet()) {
                    packer.write(entry.getKey());
                    packer.write(entry.getValue());
                }
            }
            packer.writeMapEnd();
        }

        /**
         * Reads a MessagePack map into to, or into a new instance when to is null; any failure is
         * logged and rethrown as an IOException wrapping the cause.
         */
        @Override
        public JsonData read(Unpacker u, JsonData to, boolean required) throws IOException {
            try {
                if (!required && u.trySkipNil()) {
                    return null;
                }
                if (to == null) {
                    to = JsonData.create();
                } else {
                    // Reusing to discards its previous contents rather than merging into them.
                    to.mJsonData = new JSONObject();
                    Log.d(TAG, "JsonData read() to：" + to);
                }
                int size = u.readMapBegin();
                for (int i = 0; i < size; i++) {
                    Object keyObj = toObject(u.readValue());
                    if (keyObj instanceof byte[]) {
                        keyObj = new String((byte[]) keyObj);
                    }
                    // A nil key is stored as the empty string. org.json's put removes the key when
                    // the value is null, so a nil value leaves the key absent rather than set to
                    // JSONObject.NULL.
                    to.mJsonData.put(keyObj == null ? "" : keyObj.toString(), toObject(u.readValue()));
                }
                u.readMapEnd();
            } catch (Throwable e) {
                Log.e(TAG, "fatal error", e, true);
                throw new IOException("fatal error", e);
            }
            return to;
        }

        /**
         * Converts one MessagePack value recursively into the types org.json holds; every failure,
         * including an unknown type, comes out wrapped in a RuntimeException.
         */
        private static Object toObject(Value value) throws Throwable {
            JSONObject jsonObject;
            try {
                if (value.isNilValue()) {
                    return null;
                }
                if (value.isRawValue()) {
                    String str = "";
                    try {
                        // Bytes are decoded with the platform default charset; if this throws, the
                        // empty string is used, and either result goes through
                        // StringUtil.stripRtlChars.
                        str = new String(value.asRawValue().getByteArray());
                    } catch (Exception e) {
                        Log.w(TAG, "parse String error", e, true);
                    }
                    return StringUtil.stripRtlChars(str);
                }
                if (value.isBooleanValue()) {
                    return value.asBooleanValue().getBoolean();
                }
                if (value.isIntegerValue()) {
                    Long l = Long.valueOf(value.asIntegerValue().getLong());
                    // Values that fit in an int become Integer and larger ones stay Long, so 42
                    // gives Integer 42 and 3000000000 gives a Long.
                    if (l.longValue() > 2147483647L || l.longValue() < -2147483648L) {
                        return l;
                    }
                    return Integer.valueOf(l.intValue());
                } else if (value.isFloatValue()) {
                    return Double.valueOf(value.asFloatValue().getDouble());
                } else {
                    if (value.isArrayValue()) {
                        ArrayValue arrayValue = value.asArrayValue();
                        JSONArray jsonArray = new JSONArray();
                        for (Value value2 : arrayValue) {
                            jsonArray.put(toObject(value2));
                        }
                        return jsonArray;
                    } else if (value.isMapValue()) {
                        MapValue mapValue = value.asMapValue();
                        jsonObject = new JSONObject();
                        for (Entry<Value, Value> entry : mapValue.entrySet()) {
                            // Map keys are converted and then stringified, so an integer key 5
                            // becomes "5"; a nested nil value drops its key as in read.
                            jsonObject.put(toObject(entry.getKey()).toString(), toObject(entry.getValue()));
                        }
                        return jsonObject;
                    } else {
                        throw new RuntimeException("fatal error, unknown type");
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("fatal error", e);
            }
        }

        /**
         * Rebuilds the object as a HashMap for packing, recursing into nested objects as HashMaps
         * and arrays as lists; JSONException is rethrown unchecked.
         */
        private static void json2HashMap(JSONObject jsonObject, Map<Object, Object> hashMap) {
            try {
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    // The key is trimmed and, when StringUtil.isDigits accepts it, turned into an
                    // Integer, so " 7 " becomes 7; the value is still looked up by the untrimmed
                    // name.
                    String key = name.trim();
                    Object ss = key;
                    if (StringUtil.isDigits(key)) {
                        ss = Integer.valueOf(Integer.parseInt(key));
                    }
                    if (jsonObject.get(name) instanceof JSONObject) {
                        Map<Object, Object> hashMap2 = new HashMap<>(0);
                        json2HashMap((JSONObject) jsonObject.get(name), hashMap2);
                        hashMap.put(ss, hashMap2);
                    } else if (jsonObject.get(name) instanceof JSONArray) {
                        List<Object> list = new ArrayList<>();
                        json2HashMap((JSONArray) jsonObject.get(name), list);
                        hashMap.put(ss, list);
                    } else {
                        // The trimmed key is handed on and the helper repeats the digit check
                        // itself.
                        json2HashMap(key, jsonObject.get(name), hashMap);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException("fatal error", e);
            }
        }

        /**
         * Nested objects become maps, nested arrays become lists and JSON nulls become null. Other
         * elements are added as they are.
         */
        static void json2HashMap(JSONArray jsonArray, List<Object> list) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object obj = jsonArray.get(i);
                    if (obj instanceof JSONObject) {
                        Map<Object, Object> hashMap = new HashMap<>(0);
                        json2HashMap((JSONObject) obj, hashMap);
                        list.add(hashMap);
                    } else if (obj instanceof JSONArray) {
                        List<Object> subList = new ArrayList<>();
                        json2HashMap((JSONArray) obj, subList);
                        list.add(subList);
                    } else if (obj == JSONObject.NULL) {
                        list.add(null);
                    } else if (obj instanceof String) {
                        list.add(obj);
                    } else {
                        list.add(obj);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException("fatal error", e);
            }
        }

        /**
         * Stores a leaf value under key, converting a digit-only key to Integer as the object
         * overload does and JSONObject.NULL to a real null.
         */
        static void json2HashMap(String key, Object value, Map<Object, Object> hashMap) {
            Object ss = key;
            if (StringUtil.isDigits(key)) {
                ss = Integer.valueOf(Integer.parseInt(key));
            }
            if (value instanceof String) {
                hashMap.put(ss, value);
            } else if (value == JSONObject.NULL) {
                hashMap.put(ss, null);
            } else {
                hashMap.put(ss, value);
            }
        }

        private String toString(Map<Object, Object> map) {
            StringBuilder sb = new StringBuilder();
            for (Entry<Object, Object> entry : map.entrySet()) {
                sb.append(entry.getKey());
                sb.append(" : ");
                if (entry.getValue() != null) {
                    sb.append(entry.getValue().toString());
                }
                sb.append(" ");
            }
            return sb.toString();
        }
    }

    // Each call builds a new MessagePack and template, so nothing is shared between calls.
    static byte[] marshal(JsonData obj) throws IOException {
        return new MessagePack().write(obj, new JsonDataTemplate());
    }

    static JsonData unMarshal(byte[] data) throws Throwable {
        return new MessagePack().read(data, new JsonDataTemplate());
    }

    /** The data as a Bundle ("json" = its JSON text), for passing in events and intents. */
    public android.os.Parcelable toParcelable() {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("json", mJsonData.toString());
        return bundle;
    }

    public JsonData() {
        mJsonData = new JSONObject();
    }

    // A null map yields an empty object; otherwise the entries are copied into a new JSONObject.
    private JsonData(Map<Object, Object> jsonData) {
        if (jsonData == null) {
            mJsonData = new JSONObject();
        } else {
            mJsonData = new JSONObject(jsonData);
        }
    }

    // Keeps the given reference, so later changes by the caller show through and a null stays
    // null.
    private JsonData(JSONObject jsonData) {
        mJsonData = jsonData;
    }

    /**
     * 获取数据对象
     */
    public JSONObject optData() {
        if (mJsonData != null) {
            return mJsonData.optJSONObject("data");
        }
        return null;
    }

    /**
     * 判断数据交互是否成功
     */
    public boolean success() {
        // optInt without a default reads a missing or non-numeric result as 0, so such a response
        // counts as success here, unlike optResultCode which reports -1.
        if ((mJsonData != null) && (mJsonData.optInt("result") == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 成功则返回data否则返回null
     */
    @Nullable
    public JSONObject optSuccData() {
        // Null both when success() fails and when data is missing or not an object.
        if (success()) {
            return optData();
        }
        return null;
    }

    /**
     * 获取返回的result结果码，没有数据时为-1
     */
    public int optResultCode() {
        int resultCode;
        if (mJsonData != null) {
            resultCode = mJsonData.optInt("result", -1);
        } else {
            resultCode = -1;
        }
        return resultCode;
    }

    @Override
    public String toString() {
        if (mJsonData != null) {
            return mJsonData.toString();
        }
        return "null";
    }

    // Always allocates a new instance and bypasses the pool.
    public static JsonData create() {
        return new JsonData();
    }

    public static JsonData obtain() {
        // A pooled instance gets a fresh empty JSONObject so nothing from its previous use leaks
        // through.
        JsonData pojo = JSON_DATA_POOL.acquire();
        if (pojo == null) {
            pojo = new JsonData();
        } else {
            pojo.mJsonData = new JSONObject();
        }
        return pojo;
    }

    public static JsonData obtain(Map<Object, Object> jsonData) {
        JsonData pojo = JSON_DATA_POOL.acquire();
        if (pojo == null) {
            pojo = new JsonData(jsonData);
        } else {
            // Matches the Map constructor: null gives an empty object, otherwise the map is
            // copied.
            pojo.mJsonData = jsonData == null ? new JSONObject() : new JSONObject(jsonData);
        }
        return pojo;
    }

    public static JsonData obtain(JSONObject jsonData) {
        JsonData pojo = JSON_DATA_POOL.acquire();
        if (pojo == null) {
            pojo = new JsonData(jsonData);
        } else {
            // The reference is shared, and a null argument leaves mJsonData null.
            pojo.mJsonData = jsonData;
        }
        return pojo;
    }

    // Hands the instance back for reuse; the caller must stop using it, since a later obtain gives
    // it out again with its data replaced. When the pool is full the instance is simply not kept.
    public static void recycle(JsonData jsonData) {
        JSON_DATA_POOL.release(jsonData);
    }
}
