/*
 * Supplies Gson TypeAdapters and matching TypeAdapterFactory instances for boolean and numeric
 * types. Each adapter's read returns null for JSON null and routes any parse failure to
 * JsonErrors.skipOrThrow with the expected type appended to the message. That call either fails
 * the parse with an IOException or skips the bad value and lets read return null. The factories
 * bind each adapter to both the primitive and the boxed class so a GsonBuilder can register them.
 * The double and float writers reject NaN and infinities through checkValidFloatingPoint.
 */
package com.netease.cc.common.json;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class GsonAdapters {
    /**
     * Writes null for a null Boolean and a JSON true/false otherwise.
     */
    public static final TypeAdapter<Boolean> booleanAdapter = new TypeAdapter<Boolean>() {
        public void write(JsonWriter jsonWriter, Boolean bool) throws IOException {
            if (bool == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.value(bool.booleanValue());
            }
        }

        public Boolean read(JsonReader reader) throws IOException {
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                } else if (reader.peek() == JsonToken.STRING) {
                    // Quoted booleans go through Boolean.parseBoolean, so "TRUE" gives true, while
                    // "yes" or "1" gives false and no error.
                    return Boolean.valueOf(Boolean.parseBoolean(reader.nextString()));
                } else {
                    return Boolean.valueOf(reader.nextBoolean());
                }
            } catch (Exception e) {
                // Catching Exception sends any failure here, including a number or object where a
                // boolean was expected. The original message gets ", expected boolean" appended.
                JsonErrors.skipOrThrow(reader, new Exception(e.getMessage() + ", expected boolean"));
                return null;
            }
        }
    };
    public static final TypeAdapter<Number> byteAdapter = new TypeAdapter<Number>() {
        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            jsonWriter.value(number);
        }

        public Number read(JsonReader reader) throws IOException {
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                try {
                    // The int is narrowed with a cast and not range-checked. For example 300
                    // becomes 44 (300 - 256), and -129 becomes 127.
                    return Byte.valueOf((byte) reader.nextInt());
                } catch (NumberFormatException e) {
                    // Wrapping makes the message the NumberFormatException's toString. The outer
                    // catch still receives it and adds ", expected byte".
                    throw new JsonSyntaxException(e);
                }
            } catch (Exception e2) {
                JsonErrors.skipOrThrow(reader, new Exception(e2.getMessage() + ", expected byte"));
                return null;
            }
        }
    };
    public static final TypeAdapter<Number> doubleAdapter = new TypeAdapter<Number>() {
        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            if (number == null) {
                jsonWriter.nullValue();
                return;
            }
            double doubleValue = number.doubleValue();
            // Only the check uses the double value. The original Number is written unchanged.
            GsonAdapters.checkValidFloatingPoint(doubleValue);
            jsonWriter.value(number);
        }

        public Number read(JsonReader reader) throws IOException {
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                // Any value that nextDouble can read is boxed as a Double. Failures reach
                // skipOrThrow with ", expected double".
                return Double.valueOf(reader.nextDouble());
            } catch (Exception e) {
                JsonErrors.skipOrThrow(reader, new Exception(e.getMessage() + ", expected double"));
                return null;
            }
        }
    };
    public static final TypeAdapter<Number> floatAdapter = new TypeAdapter<Number>() {
        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            if (number == null) {
                jsonWriter.nullValue();
                return;
            }
            // The check uses the value narrowed to float. A Double of 1e39 becomes Infinity as a
            // float and is rejected, even though it would pass the double adapter.
            double floatValue = (double) number.floatValue();
            GsonAdapters.checkValidFloatingPoint(floatValue);
            jsonWriter.value(number);
        }

        public Number read(JsonReader reader) throws IOException {
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                // Reads a double and narrows it. 1e39 becomes Float.POSITIVE_INFINITY, and 0.1
                // becomes the nearest float.
                return Float.valueOf((float) reader.nextDouble());
            } catch (Exception e) {
                JsonErrors.skipOrThrow(reader, new Exception(e.getMessage() + ", expected float"));
                return null;
            }
        }
    };
    public static final TypeAdapter<Number> integerAdapter = new TypeAdapter<Number>() {
        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            jsonWriter.value(number);
        }

        public Number read(JsonReader reader) throws IOException {
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                try {
                    // Values that do not fit an int, or that have a fraction such as 1.5, make
                    // nextInt throw. The failure reaches skipOrThrow with ", expected Integer".
                    return Integer.valueOf(reader.nextInt());
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            } catch (Exception e2) {
                JsonErrors.skipOrThrow(reader, new Exception(e2.getMessage() + ", expected Integer"));
                return null;
            }
        }
    };
    public static final TypeAdapter<Number> longAdapter = new TypeAdapter<Number>() {
        public Number read(JsonReader reader) throws IOException {
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                try {
                    // The long adapter works the same way as the Integer one, but reads through
                    // nextLong.
                    return Long.valueOf(reader.nextLong());
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            } catch (Exception e2) {
                JsonErrors.skipOrThrow(reader, new Exception(e2.getMessage() + ", expected long"));
                return null;
            }
        }

        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            jsonWriter.value(number);
        }
    };
    public static final TypeAdapter<Number> numberAdapter = new TypeAdapter<Number>() {
        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            jsonWriter.value(number);
        }

        public Number read(JsonReader reader) throws IOException {
            try {
                JsonToken token = reader.peek();
                switch (token) {
                    case NULL:
                        reader.nextNull();
                        return null;
                    case NUMBER:
                        // The number's text is kept in a LazilyParsedNumber and only converted
                        // when the caller asks for a specific numeric type, so no precision is
                        // lost at read time.
                        return new LazilyParsedNumber(reader.nextString());
                    default:
                        // Strings, booleans, arrays and objects all land here, so a quoted "12" is
                        // treated as an error rather than a number.
                        throw new JsonSyntaxException("Expecting number, got: " + token);
                }
            } catch (Exception e) {
                JsonErrors.skipOrThrow(reader, new Exception(e.getMessage() + ", expected Number"));
                return null;
            }
        }
    };
    public static final TypeAdapter<Number> shortAdapter = new TypeAdapter<Number>() {
        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            jsonWriter.value(number);
        }

        public Number read(JsonReader reader) throws IOException {
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                try {
                    // As with byte, the int is cast without a range check. 70000 becomes 4464
                    // (70000 - 65536).
                    return Short.valueOf((short) reader.nextInt());
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            } catch (Exception e2) {
                JsonErrors.skipOrThrow(reader, new Exception(e2.getMessage() + ", expected short"));
                return null;
            }
        }
    };
    /**
     * Each factory matches both the primitive and the boxed type, so fields declared as boolean
     * and as Boolean both use booleanAdapter.
     */
    public static final TypeAdapterFactory booleanFactory = TypeAdapters.newFactory(Boolean.TYPE, Boolean.class, booleanAdapter);
    public static final TypeAdapterFactory byteFactory = TypeAdapters.newFactory(Byte.TYPE, Byte.class, byteAdapter);
    public static final TypeAdapterFactory doubleFactory = TypeAdapters.newFactory(Double.TYPE, Double.class, doubleAdapter);
    public static final TypeAdapterFactory floatFactory = TypeAdapters.newFactory(Float.TYPE, Float.class, floatAdapter);
    public static final TypeAdapterFactory integerFactory = TypeAdapters.newFactory(Integer.TYPE, Integer.class, integerAdapter);
    public static final TypeAdapterFactory longFactory = TypeAdapters.newFactory(Long.TYPE, Long.class, longAdapter);
    /**
     * numberFactory is built from the single-class overload, so it applies to fields declared
     * exactly as Number, not to Integer, Double and the other subclasses.
     */
    public static final TypeAdapterFactory numberFactory = TypeAdapters.newFactory(Number.class, numberAdapter);
    public static final TypeAdapterFactory shortFactory = TypeAdapters.newFactory(Short.TYPE, Short.class, shortAdapter);

    /**
     * Throws IllegalArgumentException for NaN, positive infinity or negative infinity. Any finite
     * value, including 0 and negative numbers, passes.
     */
    static void checkValidFloatingPoint(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new IllegalArgumentException(d + " is not a valid double value as per JSON specification. To override this" + " behavior, use GsonBuilder.serializeSpecialFloatingPointValues() method.");
        }
    }
}
