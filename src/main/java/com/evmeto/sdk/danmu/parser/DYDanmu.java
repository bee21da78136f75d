/*
 * Maps the '/'-separated "key@=value/" text protocol onto plain Java objects by reflection, and
 * back. Each decode method creates the target through its no-argument constructor. It walks every
 * declared field of the class and its superclasses through forEachField and hands each field's
 * text to a TypeDecoder chosen by the field's declared type. encode walks the same fields and
 * joins the TypeEncoder output. Decoders and encoders live in static maps filled at class load,
 * and per-type registrations are consulted before the built-in ones.
 */
package com.evmeto.sdk.danmu.parser;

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

public class DYDanmu {

    /**
     * Registrations are keyed by the exact class. Registering the same class again replaces the
     * earlier decoder, and the map is shared by every later decode call in the process.
     */
    public static void registerDecoder(Class<?> clasz, TypeDecoder decoder) {
        customDecoders.put(clasz, decoder);
    }

    /**
     * Uses the same exact-class keying as registerDecoder, but is consulted by encode.
     */
    public static void registerEncoder(Class<?> clasz, TypeEncoder encoder) {
        customEncoders.put(clasz, encoder);
    }

    /**
     * Decodes a protocol string such as "a@=1/b@=2/" into a new instance of clasz. parseMap
     * unescapes each value once. Fields whose tag is absent or has an empty value keep their
     * default.
     */
    public static <T> T decodeFields(String commonProtocol, final Class<T> clasz) throws DanmuDecodeException {
        T entity = null;
        try {
            // The class needs an accessible no-argument constructor; any failure here is rethrown
            // as DanmuDecodeException naming the class.
            entity = clasz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DanmuDecodeException("create " + clasz.getName() + " error !!!", e);
        }

        // 解析协议结果
        final HashMap<String, String> map = DYDanmuUtils.parseMap(commonProtocol);
        // 遍历填充数据
        final T finalEntity = entity;
        try {
            // When parseMap yields null (empty input, or separators only such as "/"), no field is
            // touched and a default-constructed entity is returned.
            if (null != map) forEachField(entity, new Iterator() {

                @Override
                public void visit(String tag, Class<?> clasz, Field field) {
                    // 找解码器
                    TypeDecoder decoder = findDecoder(clasz);
                    if (decoder != null) {
                        // 得到协议体的数值
                        String fieldValue = map.get(tag);
                        // 不为空时才解析
                        if (!DYDanmuUtils.isNullOrEmpty(fieldValue)) {
                            // 获取属性泛型
                            Type[] types = resolveTypeArguments(field);
                            // 需要处理的类型
                            if (types == null) {
                                // A non-generic field passes its own class as the single type, so
                                // a decoder always receives at least one type; a List<Foo> field
                                // passes {Foo}.
                                types = new Type[]{clasz};
                            }
                            // Decode and set failures are printed and swallowed per field, so one
                            // bad value leaves that field at its default while the rest are still
                            // filled.
                            try {
                                Object result = decoder.decode(fieldValue, types);
                                // A null result leaves the field untouched; field.set with null on
                                // a primitive field would be rejected.
                                if (result != null) {
                                    field.set(finalEntity, result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            return entity;
        } catch (DanmuSerializationException e1) {
            // Wraps a serialization error raised from the field walk into the decode exception
            // type that callers declare.
            throw new DanmuDecodeException(e1.getMsg(), e1);
        }
    }

    /**
     * Works like decodeFields, but takes an already split map whose values are still escaped. For
     * example, "x@Sy" reaches the decoder as "x/y". A null map returns a default-constructed
     * entity.
     */
    public static <T> T decodeMap(final Map<String, String> map, final Class<T> clasz) throws DanmuDecodeException {
        T entity = null;
        try {
            entity = clasz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DanmuDecodeException("create " + clasz.getName() + " error !!!", e);
        }
        // 遍历填充数据
        final T finalEntity = entity;
        try {
            if (null != map) forEachField(entity, new Iterator() {

                @Override
                public void visit(String tag, Class<?> clasz, Field field) {
                    // 找解码器
                    TypeDecoder decoder = findDecoder(clasz);
                    if (decoder != null) {
                        // 得到协议体的数值
                        String fieldValue = map.get(tag);
                        // 不为空时才解析
                        if (!DYDanmuUtils.isNullOrEmpty(fieldValue)) {
                            // 获取属性泛型
                            Type[] types = resolveTypeArguments(field);
                            // 需要处理的类型
                            if (types == null) {
                                types = new Type[]{clasz};
                            }
                            try {
                                // This extra unescape is the only difference from decodeFields,
                                // where parseMap has already unescaped the values.
                                Object result = decoder.decode(DYDanmuUtils.unescape(fieldValue), types);
                                if (result != null) {
                                    field.set(finalEntity, result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            return entity;
        } catch (DanmuSerializationException e1) {
            throw new DanmuDecodeException(e1.getMsg(), e1);
        }
    }

    /**
     * Handles content escaped one level deeper. For example, "a@A=1@Sb@A=2@S" unescapes to
     * "a@=1/b@=2/", which decodeFields then splits into a=1 and b=2.
     */
    public static <T> T decodeEscaped(String escapedContent, Class<T> clasz) throws DanmuDecodeException {
        return decodeFields(DYDanmuUtils.unescape(escapedContent), clasz);
    }

    /**
     * Decodes escaped list content with whatever decoder resolves for List.class, passing clasz as
     * the element type; null or empty input returns null.
     */
    public static <T> List<T> decodeList(String escapedListContent, Class<T> clasz) throws DanmuDecodeException {
        String unescapeText = DYDanmuUtils.unescape(escapedListContent);
        List<T> list = null;
        if (!DYDanmuUtils.isNullOrEmpty(escapedListContent)) {
            // Resolves to a decoder registered for List.class if there is one, otherwise the
            // built-in ListTypeDecoder.
            TypeDecoder decoder = findDecoder(List.class);
            Type[] types = {clasz};
            try {
                list = (List<T>) decoder.decode(unescapeText, types);
            } catch (DanmuSerializationException e) {
                throw new DanmuDecodeException(e.getMsg(), e);
            }
        }
        return list;
    }

    /**
     * This never returns null: custom first, then built-in, then the object decoder. A custom
     * match is exact; a field declared as any List or Map (e.g. ArrayList, HashMap) gets the
     * built-in List or Map decoder.
     */
    private static TypeDecoder findDecoder(Class<?> clasz) {
        // 既然是自定义的，就先查模块里面注册的
        TypeDecoder decoder = customDecoders.get(clasz);
        // 没有自定义的，查能处理的通用类型
        if (decoder == null) {
            // List is checked before Map, so a type implementing both is decoded as a List. For
            // example, an ArrayList<String> field with no exact custom match gets the List decoder
            // with types {String}.
            decoder = decoders.get(List.class.isAssignableFrom(clasz) ? List.class
                    : Map.class.isAssignableFrom(clasz) ? Map.class : clasz);
        }
        // 都没有时使用 object 解码器
        if (decoder == null) {
            decoder = objectDecoder;
        }
        return decoder;
    }

    /**
     * Deprecated. Writes every field as "tag@=escapedValue/" in field-walk order, subclass fields
     * first. A field name declared in both a class and its superclass appears twice. Example: if
     * the encoder returns "a/b" for tag name, the segment is "name@=a@Sb/".
     */
    @Deprecated
    public static String encode(Object entity) throws DanmuEncodeException {
        final StringBuilder builder = new StringBuilder();
        try {
            final Object finalEntity = entity;
            forEachField(entity, new Iterator() {

                @Override
                public void visit(String tag, Class<?> clasz, Field field)
                        throws DanmuSerializationException {
                    // 找编码器
                    TypeEncoder encoder = findEncoder(clasz);
                    // 获取类的属性值
                    Object result = null;
                    try {
                        // A read failure is printed and leaves result null, which is still passed
                        // to the encoder.
                        result = field.get(finalEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 获取属性泛型
                    Type[] types = resolveTypeArguments(field);
                    // 需要处理的类型
                    if (types == null) {
                        types = new Type[]{clasz};
                    }
                    // Escaping stops '/' and '@' inside a value from being read as separators when
                    // parseMap later splits this output.
                    String encodeResult = DYDanmuUtils.escape(encoder.encode(result, types));
                    builder.append(tag).append("@=").append(encodeResult).append("/");
                }
            });
        } catch (DanmuSerializationException e) {
            throw new DanmuEncodeException(e.getMsg(), e);
        }
        return builder.toString();
    }

    /**
     * Mirrors findDecoder: exact custom match first, then the built-in List, Map or exact class,
     * then objectEncoder, which is set at class load.
     */
    private static TypeEncoder findEncoder(Class<?> clasz) {
        // 既然是自定义的，就先查模块里面注册的
        TypeEncoder encoder = customEncoders.get(clasz);
        // 没有自定义的，查能处理的通用类型
        if (encoder == null) {
            encoder = encoders.get(List.class.isAssignableFrom(clasz) ? List.class
                    : Map.class.isAssignableFrom(clasz) ? Map.class : clasz);
        }
        // 都没有时使用 object 编码器
        if (encoder == null) {
            encoder = objectEncoder;
        }
        return encoder;
    }

    /**
     * Returns the declared generic arguments, for example {String, Integer} for Map<String,
     * Integer>. Returns null for raw and non-generic types, so callers fall back to the field's
     * class.
     */
    private static Type[] resolveTypeArguments(Field field) {
        Type type = field.getGenericType();
        if (type != null && type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments();
        }
        return null;
    }

    /**
     * Collects declared fields from the class up through its superclasses, stopping before
     * java.lang.Object. getDeclaredFields also returns private, static and synthetic fields, so
     * these are visited too.
     */
    private static List<Field> getAllFields(Class type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class c = type; c != null && !c.getName().toLowerCase().equals("java.lang.object"); c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * Visits each collected field with its tag and declared type; decode and encode differ only in
     * the visitor they pass.
     */
    private static void forEachField(Object entity, Iterator iitor) throws DanmuSerializationException {
        // 查找类所有的类相关属性，包括父类的属性
        List<Field> fields = getAllFields(entity.getClass());
        // 遍历类相关属性
        for (Field field : fields) {
            // 暴力开放写权限，方便反射
            field.setAccessible(true);
            // 处理注解
            DYDanmuField annotation = field.getAnnotation(DYDanmuField.class);
            // 属性标签定义
            String tag = null;
            // 有注解时处理自定义
            if (null != annotation) {
                // The annotation's name replaces the Java field name as the protocol key.
                tag = annotation.name();
            } else {
                tag = field.getName();
            }
            // 属性类型
            Class<?> clasz = field.getType();
            // 回调
            if (iitor != null) {
                // With a null visitor the walk only makes fields accessible.
                iitor.visit(tag, clasz, field);
            }
        }
    }

    /**
     * Built-in decoders keyed by declared field class. Primitive and boxed forms share one
     * instance, and the List and Map keys stand in for every implementing type.
     */
    private static Map<Class, TypeDecoder> decoders = new HashMap<Class, TypeDecoder>();
    /**
     * Fallback for any type that has neither a custom nor a built-in decoder.
     */
    private static ObjectTypeDecoder objectDecoder = new ObjectTypeDecoder();
    /**
     * Filled only by registerDecoder and searched first by findDecoder.
     */
    private static Map<Class, TypeDecoder> customDecoders = new HashMap<Class, TypeDecoder>();
    /**
     * Built-in encoders, keyed the same way as the decoders.
     */
    private static Map<Class, TypeEncoder> encoders = new HashMap<Class, TypeEncoder>();
    private static ObjectTypeEncoder objectEncoder = new ObjectTypeEncoder();
    /**
     * Filled only by registerEncoder and searched first by findEncoder.
     */
    private static Map<Class, TypeEncoder> customEncoders = new HashMap<Class, TypeEncoder>();

    static {
        // String decoder
        decoders.put(String.class, new StringTypeDecoder());
        decoders.put(String[].class, new StringArrayTypeDecoder());
        // Integer decoder
        IntegerTypeDecoder intTypeDecoder = new IntegerTypeDecoder();
        // Both keys are needed because field.getType() returns int.class for an int field and
        // Integer.class for an Integer field.
        decoders.put(int.class, intTypeDecoder);
        decoders.put(Integer.class, intTypeDecoder);
        // Long decoder
        LongTypeDecoder longTypeDecoder = new LongTypeDecoder();
        decoders.put(long.class, longTypeDecoder);
        decoders.put(Long.class, longTypeDecoder);
        // Double decoder
        DoubleTypeDecoder doubleTypeDecoder = new DoubleTypeDecoder();
        decoders.put(double.class, doubleTypeDecoder);
        decoders.put(Double.class, doubleTypeDecoder);
        // List decoder
        decoders.put(List.class, new ListTypeDecoder());
        // Map decoder
        decoders.put(Map.class, new MapTypeDecoder());
        // String encoder
        encoders.put(String.class, new StringTypeEncoder());
        encoders.put(String[].class, new StringArrayTypeEncoder());
        // Integer encoder
        IntegerTypeEncoder intTypeEncoder = new IntegerTypeEncoder();
        encoders.put(int.class, intTypeEncoder);
        encoders.put(Integer.class, intTypeEncoder);
        // Long encoder
        LongTypeEncoder longTypeEncoder = new LongTypeEncoder();
        encoders.put(Long.class, longTypeEncoder);
        encoders.put(long.class, longTypeEncoder);
        // Double encoder
        DoubleTypeEncoder doubleTypeEncoder = new DoubleTypeEncoder();
        encoders.put(Double.class, doubleTypeEncoder);
        encoders.put(double.class, doubleTypeEncoder);
        // List encoder
        encoders.put(List.class, new ListTypeEncoder());
        // Map encoder
        encoders.put(Map.class, new MapTypeEncoder());
    }

    /**
     * Callback used by forEachField; the checked exception lets a visitor such as encode's pass
     * encoder failures up.
     */
    private interface Iterator {
        void visit(String tag, Class<?> clasz, Field field) throws DanmuSerializationException;
    }
}
