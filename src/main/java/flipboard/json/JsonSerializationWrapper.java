/*
 * Static JSON helpers built around one shared Gson held in the gson field, which configure
 * assigns; until then the calls that use it fail and return their failure value. Every read and
 * write catches any Throwable, prints it and returns null, an empty list or nothing instead of
 * throwing. configure registers PreserveUnknownElementsAdapter for the given type hierarchies.
 * That adapter decodes through a plain Gson from createGson and keeps each incoming field in a map
 * so it can be written back out. toMap and toJavaObject turn Gson trees into maps, lists, strings,
 * booleans and BigInteger or BigDecimal numbers.
 */
package flipboard.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import flipboard.toolbox.JavaUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JsonSerializationWrapper {
    public static final JsonParser parser = new JsonParser();
    /**
     * Assigned by configure; the read and write helpers below all go through this instance.
     */
    public static Gson gson;

    /**
     * Each member value goes through toJavaObject, so nested objects become nested maps and arrays
     * become lists.
     */
    public static Map<String, Object> toMap(JsonObject object) {
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toJavaObject(entry.getValue()));
        }
        return map;
    }

    @SafeVarargs
    public static void configure(Class<? extends PreserveUnknownElements> ... typeHierarchies) {
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        // The adapters encode and decode with this separate Gson, which has no adapter for these
        // hierarchies, so their inner calls map fields by reflection instead of re-entering the
        // adapter.
        Gson gson = createGson();
        for (Class typeHierarchy : typeHierarchies) {
            builder.registerTypeHierarchyAdapter(typeHierarchy, new PreserveUnknownElementsAdapter(typeHierarchy, gson));
        }
        // The new shared instance is lenient and has the hierarchy adapters, but not the Map
        // deserializer that createGson registers.
        JsonSerializationWrapper.gson = builder.create();
    }


    @NonNull
    public static <T> List<T> readListFromStream(InputStream object, TypeDescriptor<List<T>> type) {
        List<T> returnObject = null;
        try {
            returnObject = (List<T>) gson.fromJson(new InputStreamReader(object), type.getType());
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                object.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return returnObject==null? Collections.<T>emptyList(): returnObject;
    }

    @NonNull
    public static <T> List<T> readListFromString(String json, TypeDescriptor<List<T>> type) {
        try {
            return (List<T>) gson.fromJson(json, type.getType());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return Collections.emptyList();
    }

    @Nullable
    public static <T> T readFromBytesDescriptor(byte[] object, TypeDescriptor<T> type) {
        return readFromStreamDescriptor(new ByteArrayInputStream(object), type);
    }
    @Nullable
    public static <T> T readFromBytes(byte[] object, Class<T> type) {
        return readFromStream(new ByteArrayInputStream(object), type);
    }

    @Nullable
    public static <T> T readFromStreamDescriptor(InputStream object, TypeDescriptor<T> type) {
        T returnObject = null;
        try {
            returnObject = (T) gson.fromJson(new InputStreamReader(object), type.getType());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return returnObject;
    }

    @Nullable
    public static <T> T readFromStream(InputStream object, Class<T> type) {
        T returnObject = null;
        try {
            returnObject = gson.fromJson(new InputStreamReader(object), type);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                object.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return returnObject;
    }

    /**
     * Returns an iterator over items of the given type read from the stream, or an empty
     * iterator if one can't be created.
     */
    @NonNull
    public static <T> JsonIterator<T> iterateStream(InputStream object, Class<T> type) {
        BufferedReader br = new BufferedReader(new InputStreamReader(object));
        try {
            // Any Throwable from the iterator's constructor falls back to an iterator with no
            // items.
            return new JsonIterator.JsonIteratorImpl<>(br, type);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new JsonIterator.EmptyJsonIterator<T>();
    }

    /**
     * Works like readFromStreamDescriptor but takes a reflective Type; the stream stays open and
     * failures give null.
     */
    public static <T> T readFromStreamType(InputStream object, Type type) {
        T returnObject = null;
        try {
            returnObject = (T) gson.fromJson(new InputStreamReader(object), type);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return returnObject;
    }

    @Nullable
    public static <T> T readFromString(String json, Class<T> cls) {
        T obj = null;
        try {
            obj = gson.fromJson(json, cls);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return obj;
    }

    @Nullable
    public static <T> T readFromFile(File file, Class<T> cls) {
        T obj = null;
        BufferedReader br =null;
        try {
            br = new BufferedReader(new FileReader(file));
            obj = gson.fromJson(br, cls);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            JavaUtil.closeQuietly(br);
        }
        return obj;
    }

    @Nullable
    public static <T> T readFileAsType(File file, Type type) {
        T obj = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            obj = gson.fromJson(br, type);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            JavaUtil.closeQuietly(br);
        }
        return obj;
    }

    /**
     * getBytes encodes with the platform default charset; returns null on failure.
     */
    public static byte[] toJsonBytes(Object object) {
        byte[] bytes = null;
        try {
            bytes = gson.toJson(object).getBytes();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bytes;
    }

    /**
     * This also backs JsonSerializable.toString, so a serialization failure makes toString return
     * null.
     */
    public static String toJsonString(Object object) {
        String json = null;
        try {
            json = gson.toJson(object);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return json;
    }

    public static void writeToFile(Object object, File file) {
        BufferedWriter bw = null;
        try {
            // mkdirs creates the file's own path as a directory along with any missing parents,
            // and delete then removes that empty leaf, leaving only the parents. For example,
            // a/b/c.json with no a yields directories a and a/b and an empty file c.json. If the
            // file already exists, mkdirs does nothing and delete removes the old content.
            file.mkdirs();
            file.delete();
            file.createNewFile();
            bw = new BufferedWriter(new FileWriter(file));
            gson.toJson(object, bw);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Close runs whatever the outcome, so the writer is closed even if toJson throws.
            JavaUtil.closeQuietly(bw);
        }
    }

    /**
     * The writer is closed before the stream so its buffered characters reach the stream before
     * the stream itself is closed; the caller cannot use the stream afterwards.
     */
    public static void writeToStream(Object object, OutputStream stream) {
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream);
        try {
            gson.toJson(object, outputStreamWriter);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            JavaUtil.closeQuietly(outputStreamWriter);
            JavaUtil.closeQuietly(stream);
        }
    }

    /**
     * Builds a lenient Gson whose Map deserializer routes through toMap, so decoded maps hold
     * ArrayMaps, lists and BigInteger or BigDecimal numbers. A non-object JSON value for such a
     * map makes getAsJsonObject throw.
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        builder.registerTypeAdapter(Map.class, new JsonDeserializer<Map>() {
            @Override
            public Map deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return toMap(json.getAsJsonObject());
            }
        });
        return builder.create();
    }

    /**
     * Reading parses the whole object, copies every field into a map, re-serializes that map and
     * decodes it with the inner Gson. The same map is then stored on the element as its unknown
     * elements, so it holds the known fields too, not just the unrecognised ones.
     */
    public static final class PreserveUnknownElementsAdapter<T extends PreserveUnknownElements> extends TypeAdapter<T> {
        public final Gson gson;
        public final Class<T> type;
        public PreserveUnknownElementsAdapter(Class<T> type, Gson gson) {
            this.type = type;
            this.gson = gson;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            JsonElement jsonElement = parser.parse(in);
            // A JSON null decodes to a null element rather than failing in getAsJsonObject.
            if (jsonElement.isJsonNull()) {
                return null;
            }
            Map<String, Object> unknownElements = toMap(jsonElement.getAsJsonObject());
            // toJsonString uses the shared Gson, not the inner one held by this adapter.
            String json = toJsonString(unknownElements);
            T element = gson.fromJson(json, type);
            element.setUnknownElements(unknownElements);
            return element;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            Map<String,Object> unknownElements = value.getUnknownElements();
            // Cleared while encoding so the stored map does not appear in this.gson's reflective
            // output.
            value.setUnknownElements(null);
            String json = this.gson.toJson(value);
            Map<String, Object> elementsMap = toMap(parser.parse(json).getAsJsonObject());

            Map<String, Object> map;
            // Example: stored unknowns {a:1, b:2} and encoded fields {b:3} produce {a:1, b:3}.
            if (unknownElements == null || unknownElements.isEmpty()) {
                map = elementsMap;
            } else {
                map = new ArrayMap<>();
                map.putAll(unknownElements); // Unknown first, so known elements override.
                map.putAll(elementsMap);
            }
            // Written with the Map type through the shared Gson, so the merged map is emitted as a
            // plain JSON object.
            JsonSerializationWrapper.gson.toJson(map, Map.class, out);
            // Restores the caller's map, so writing leaves the value as it was found.
            value.setUnknownElements(unknownElements);
        }
    }

    /**
     * Numbers try BigInteger first and fall back to BigDecimal. For example, "42" becomes
     * BigInteger 42, while "4.2" or "1e3" make BigInteger throw and become BigDecimal.
     */
    public static Object toJavaObject(JsonElement json) {
        if (json.isJsonObject()) {
            return toMap(json.getAsJsonObject());

        } else if(json.isJsonArray()) {
            JsonArray jsonArray = json.getAsJsonArray();
            List<Object> arrayList = new ArrayList<>(jsonArray.size());
            for (JsonElement jsonElement : jsonArray) {
                arrayList.add(toJavaObject(jsonElement));
            }
            return arrayList;
        } else if(json.isJsonNull()) {
            return null;
        } else {
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if (jsonPrimitive.isString()) {
                return jsonPrimitive.getAsString();
            } else {
                String number = jsonPrimitive.getAsString();

                try {
                    return new BigInteger(number);
                } catch (NumberFormatException ignored) {
                    return new BigDecimal(number);
                }
            }
        }
    }

}
