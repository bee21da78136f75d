/*
 * Maps between key/value barrage text and plain Java objects by reflection. The parse methods
 * create the target with its no-argument constructor and walk every declared field of the class
 * and its superclasses through iterator. For each field they pick a decoder by field type, read
 * the string stored under the field's name and set the decoded value. toDanmuString walks the same
 * fields the other way and joins the encoded values. Codecs come from static class-keyed tables:
 * runtime plugin entries first, then built-in defaults, then a catch-all object codec.
 */
package sdk.douyu.danmu;

import com.evmeto.sdk.danmu.parser.DYDanmuUtils;
import com.evmeto.sdk.danmu.parser.annotation.DYDanmuField;
import com.evmeto.sdk.danmu.parser.decoder.DoubleTypeDecoder;
import com.evmeto.sdk.danmu.parser.decoder.IntegerTypeDecoder;
import com.evmeto.sdk.danmu.parser.decoder.ListTypeDecoder;
import com.evmeto.sdk.danmu.parser.decoder.LongTypeDecoder;
import com.evmeto.sdk.danmu.parser.decoder.MapTypeDecoder;
import com.evmeto.sdk.danmu.parser.decoder.ObjectTypeDecoder;
import com.evmeto.sdk.danmu.parser.decoder.StringArrayTypeDecoder;
import com.evmeto.sdk.danmu.parser.decoder.StringTypeDecoder;
import com.evmeto.sdk.danmu.parser.decoder.TypeDecoder;
import com.evmeto.sdk.danmu.parser.encoder.DoubleTypeEncoder;
import com.evmeto.sdk.danmu.parser.encoder.IntegerTypeEncoder;
import com.evmeto.sdk.danmu.parser.encoder.ListTypeEncoder;
import com.evmeto.sdk.danmu.parser.encoder.LongTypeEncoder;
import com.evmeto.sdk.danmu.parser.encoder.MapTypeEncoder;
import com.evmeto.sdk.danmu.parser.encoder.ObjectTypeEncoder;
import com.evmeto.sdk.danmu.parser.encoder.StringArrayTypeEncoder;
import com.evmeto.sdk.danmu.parser.encoder.StringTypeEncoder;
import com.evmeto.sdk.danmu.parser.encoder.TypeEncoder;
import com.evmeto.sdk.danmu.parser.exception.DanmuDecodeException;
import com.evmeto.sdk.danmu.parser.exception.DanmuEncodeException;
import com.evmeto.sdk.danmu.parser.exception.DanmuSerializationException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弹幕工具
 */
public class DYDanmu {
    /**
     * 默认的数据类型解析器
     */
    private static Map<Class, TypeDecoder> DEF_DECODERS = new HashMap<>();
    /**
     * 默认的对象类型解析器，用于处理非基本数据类型
     */
    private static ObjectTypeDecoder DEF_DECODER = new ObjectTypeDecoder();
    /**
     * 插件类型解析器，新加的类型，或者默认类型的替换
     */
    private static Map<Class, TypeDecoder> PLUGIN_DECODERS = new HashMap<>();
    static {
        // Boxed and primitive forms share one decoder instance, so an int field and an Integer
        // field decode the same way.
        DEF_DECODERS.put(String.class, new StringTypeDecoder());
        DEF_DECODERS.put(String[].class, new StringArrayTypeDecoder());
        IntegerTypeDecoder intDecoder = new IntegerTypeDecoder();
        DEF_DECODERS.put(int.class, intDecoder);
        DEF_DECODERS.put(Integer.class, intDecoder);
        LongTypeDecoder longDecoder = new LongTypeDecoder();
        DEF_DECODERS.put(long.class, longDecoder);
        DEF_DECODERS.put(Long.class, longDecoder);
        DoubleTypeDecoder doubleDecoder = new DoubleTypeDecoder();
        DEF_DECODERS.put(double.class, doubleDecoder);
        DEF_DECODERS.put(Double.class, doubleDecoder);
        // Only the List and Map interfaces are keys; getDecoder folds any List or Map subtype onto
        // these two entries.
        DEF_DECODERS.put(List.class, new ListTypeDecoder());
        DEF_DECODERS.put(Map.class, new MapTypeDecoder());
    }
    private static Map<Class, TypeEncoder> DEF_ENCODERS = new HashMap<>();
    private static ObjectTypeEncoder DEF_ENCODER = new ObjectTypeEncoder();
    private static Map<Class, TypeEncoder> PLUGIN_ENCODERS = new HashMap<>();
    static {
        DEF_ENCODERS.put(String.class, new StringTypeEncoder());
        DEF_ENCODERS.put(String[].class, new StringArrayTypeEncoder());
        IntegerTypeEncoder intEncoder = new IntegerTypeEncoder();
        DEF_ENCODERS.put(int.class, intEncoder);
        DEF_ENCODERS.put(Integer.class, intEncoder);
        LongTypeEncoder longEncoder = new LongTypeEncoder();
        DEF_ENCODERS.put(Long.class, longEncoder);
        DEF_ENCODERS.put(long.class, longEncoder);
        DoubleTypeEncoder doubleEncoder = new DoubleTypeEncoder();
        DEF_ENCODERS.put(Double.class, doubleEncoder);
        DEF_ENCODERS.put(double.class, doubleEncoder);
        DEF_ENCODERS.put(List.class, new ListTypeEncoder());
        DEF_ENCODERS.put(Map.class, new MapTypeEncoder());
    }

    /**
     * 注册自定义的数据解析器
     * @param clz 数据类型
     * @param decoder 解析处理器
     */
    public static void registerTypeDecoder(Class<?> clz, TypeDecoder decoder) {
        // A later registration for the same class replaces the earlier one. Because getDecoder
        // checks this table first, an entry here can also override a default such as String.
        PLUGIN_DECODERS.put(clz, decoder);
    }

    /**
     * 注册自定义的数据编码器
     * @param clz 数据类型
     * @param encoder 编码处理器
     */
    public static void registerTypeEncoder(Class<?> clz, TypeEncoder encoder) {
        // Same precedence as decoders: an entry here wins over DEF_ENCODERS for that exact class.
        PLUGIN_ENCODERS.put(clz, encoder);
    }

    public static <T> T parse(String str, final Class<T> clz) throws DanmuDecodeException {
        final T object;
        try {
            // The target needs an accessible no-argument constructor; any failure to create it is
            // rethrown as DanmuDecodeException.
            object = clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DanmuDecodeException("create " + clz.getName() + " error !!!", e);
        }

        // Values are decoded as they come out of parseMap, without unescape; parseObject unescapes
        // the whole string first instead. If parseMap yields null, the new object is returned with
        // all fields at their defaults.
        final Map<String, String> dataMap = DYDanmuUtils.parseMap(str);
        if (dataMap != null) {
            try {
                iterator(object, new Iterator() {
                    @Override
                    public void iterator(String name, Class<?> type, Field field) {
                        TypeDecoder decoder = getDecoder(type);
                        if (decoder == null) {
                            return;
                        }

                        String v = dataMap.get(name);
                        // A key that is absent or empty leaves the field untouched, so primitives
                        // keep 0 and object fields keep whatever the constructor set.
                        if (DYDanmuUtils.isNullOrEmpty(v)) {
                            return;
                        }
                        Type[] types = null;
                        // Generic fields pass their type arguments: List<String> gives
                        // {String.class} and Map<String, Integer> gives {String, Integer}. Any
                        // other field passes its own class, for example {int.class}.
                        if (DYDanmu.getTemplateTypes(field) != null) {
                            // List, Map
                            types = DYDanmu.getTemplateTypes(field);
                        } else {
                            types = new Type[] { type };
                        }
                        try {
                            Object obj = decoder.decode(v, types);
                            // A null result is not written. A decode or set failure for one field
                            // is printed and skipped, so the remaining fields are still filled in.
                            if (obj != null) {
                                field.set(object, obj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (DanmuSerializationException e) {
                // DanmuSerializationException from the field walk is rewrapped, so callers only
                // see DanmuDecodeException.
                throw new DanmuDecodeException(e.getMsg(), e);
            }
        }

        return object;
    }

    public static <T> T parseMap(final Map<String, String> dataMap, final Class<T> clz) throws DanmuDecodeException {
        final T object;
        try {
            object = clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DanmuDecodeException("create " + clz.getName() + " error !!!", e);
        }

        if (dataMap != null) {
            try {
                iterator(object, new Iterator() {
                    @Override
                    public void iterator(String name, Class<?> type, Field field) {
                        TypeDecoder decoder = getDecoder(type);
                        if (decoder == null) {
                            return;
                        }

                        String v = dataMap.get(name);
                        if (DYDanmuUtils.isNullOrEmpty(v)) {
                            return;
                        }

                        Type[] types = null;
                        if (DYDanmu.getTemplateTypes(field) != null) {
                            // List, Map
                            types = DYDanmu.getTemplateTypes(field);
                        } else {
                            types = new Type[] { type };
                        }
                        try {
                            // Unlike parse, each value is unescaped on its own before decoding.
                            Object obj = decoder.decode(DYDanmuUtils.unescape(v), types);
                            if (obj != null) {
                                field.set(object, obj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (DanmuSerializationException e) {
                throw new DanmuDecodeException(e.getMsg(), e);
            }
        }

        return object;
    }

    public static <T> T parseObject(final String str, final Class<T> clz) throws DanmuDecodeException {
        // Unescapes the whole string once and then lets parse split it, the reverse order of
        // parseMap.
        return DYDanmu.parse(DYDanmuUtils.unescape(str), clz);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(final String str, final Class<T> clz) throws DanmuDecodeException {
        String s = DYDanmuUtils.unescape(str);
        // 数据为空
        if (DYDanmuUtils.isNullOrEmpty(str)) {
            return null;
        }

        TypeDecoder decoder = getDecoder(List.class);
        try {
            // The whole string goes to the List decoder with the element class as its single type
            // argument. A null or empty input returns null rather than an empty list.
            return (List<T>) decoder.decode(s, new Type[] { clz });
        } catch (DanmuSerializationException e) {
            throw new DanmuDecodeException(e.getMsg(), e);
        }
    }

    /**
     * Lookup order is plugin, then default, then the object decoder, so the result is never null.
     * Plugin keys must match the declared class exactly; a field typed as any List or Map (e.g.
     * ArrayList, HashMap) gets the default List or Map decoder.
     */
    private static TypeDecoder getDecoder(Class<?> clz) {
        TypeDecoder decoder = PLUGIN_DECODERS.get(clz);
        if (decoder == null) {
            decoder = DEF_DECODERS.get(List.class.isAssignableFrom(clz) ? List.class
                    : Map.class.isAssignableFrom(clz) ? Map.class : clz);
        }
        if (decoder == null) {
            decoder = DEF_DECODER;
        }
        return decoder;
    }

    @Deprecated
    public static String toDanmuString(final Object object) throws DanmuEncodeException {
        final StringBuilder danmuStringBuilder = new StringBuilder();
        try {
            iterator(object, new Iterator() {
                @SuppressWarnings("unchecked")
                @Override
                public void iterator(String name, Class<?> type, Field field) throws DanmuSerializationException {
                    // No null check is needed here, because getEncoder falls back to the object
                    // encoder.
                    TypeEncoder encoder = getEncoder(type);
                    Object obj = null;
                    try {
                        // If reading the field fails, obj stays null and the field is still
                        // written with whatever the encoder makes of null.
                        obj = field.get(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Type[] types = null;
                    if (DYDanmu.getTemplateTypes(field) != null) {
                        // List, Map
                        types = DYDanmu.getTemplateTypes(field);
                    } else {
                        types = new Type[] { type };
                    }

                    String value = DYDanmuUtils.escape(encoder.encode(obj, types));
                    // Each field becomes name@=value/ with the value escaped. Fields a and b
                    // encoding to x and y give a@=x/b@=y/, in getFields order.
                    danmuStringBuilder.append(name).append("@=").append(value).append("/");
                }
            });
        } catch (DanmuSerializationException e) {
            throw new DanmuEncodeException(e.getMsg(), e);
        }
        return danmuStringBuilder.toString();
    }

    private static TypeEncoder getEncoder(Class<?> clz) {
        TypeEncoder encoder = PLUGIN_ENCODERS.get(clz);
        if (encoder == null) {
            // Same three-step lookup as getDecoder: the exact plugin class, then the default by
            // class with List and Map subtypes folded onto their interface, then DEF_ENCODER.
            encoder = DEF_ENCODERS.get(List.class.isAssignableFrom(clz) ? List.class
                    : Map.class.isAssignableFrom(clz) ? Map.class : clz);
        }
        if (encoder == null) {
            encoder = DEF_ENCODER;
        }
        return encoder;
    }

    private static Type[] getTemplateTypes(Field field) {
        Type type = field.getGenericType();
        // A raw List or a non-generic field is not a ParameterizedType, so callers get null and
        // fall back to the field's own class.
        if (type != null && type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments();
        }
        return null;
    }

    private static List<Field> getFields(Class clz) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up through its superclasses and stops before java.lang.Object.
        // Subclass fields come first, and every declared field is visited, private and static ones
        // included.
        while (clz != null && !clz.getName().toLowerCase().equals("java.lang.object")) {
            fields.addAll(Arrays.asList(clz.getDeclaredFields()));
            clz = clz.getSuperclass();
        }
        return fields;
    }

    private static void iterator(Object object, Iterator iterator) throws DanmuSerializationException {
        List<Field> fields = getFields(object.getClass());
        for (Field field : fields) {
            // Opens private fields so both field.get and field.set can reach them.
            field.setAccessible(true);
            DYDanmuField annt = field.getAnnotation(DYDanmuField.class);
            String name = null;
            if (annt != null) {
                // The annotation's name, when present, replaces the Java field name as the key
                // read from or written to the barrage.
                name = annt.name();
            } else {
                name = field.getName();
            }
            Class<?> type = field.getType();
            if (iterator != null) {
                iterator.iterator(name, type, field);
            }
        }
    }

    /**
     * Per-field callback used by iterator. A DanmuSerializationException thrown here stops the
     * walk and reaches the caller wrapped in a decode or encode exception.
     */
    private interface Iterator {
        void iterator(String name, Class<?> type, Field field) throws DanmuSerializationException;
    }
}
