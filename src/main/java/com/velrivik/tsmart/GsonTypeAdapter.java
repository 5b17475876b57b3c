/*
 * Registered through FACTORY, the adapter takes over reading of TBAttribute alone: it walks the
 * JSON object key by key, keeps i, t and v, and builds a new TBAttribute from them. Writing is
 * handed to the delegate, which is the adapter Gson would have chosen without this factory.
 */
package com.velrivik.tsmart;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.velrivik.lib.itv.TBAttribute;

import java.io.IOException;

/**
 * Reads a TBAttribute ({"i":7,"t":1,"v":100}) with a whole-number value as a Long, where Gson
 * alone would give the Double 100.0, so that the value reads back as "100". Writing is Gson's own.
 */
public class GsonTypeAdapter extends TypeAdapter<TBAttribute> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null declines the type, so Gson asks its next factory for every type other
            // than TBAttribute.
            if (type.getRawType() != TBAttribute.class) {
                return null;
            }
            // getDelegateAdapter skips this factory, so the delegate cannot be this adapter again
            // and write does not loop into itself.
            return (TypeAdapter<T>) new GsonTypeAdapter(gson, gson.getDelegateAdapter(this, TypeToken.get(TBAttribute.class)));
        }
    };

    private final Gson gson;
    private final TypeAdapter<TBAttribute> delegate;

    private GsonTypeAdapter(Gson gson, TypeAdapter<TBAttribute> delegate) {
        this.gson = gson;
        this.delegate = delegate;
    }

    @Override
    public void write(JsonWriter out, TBAttribute value) throws IOException {
        delegate.write(out, value);
    }

    @Override
    public TBAttribute read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        Integer i = null;
        Integer t = null;
        Object v = null;
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A JSON null is consumed and leaves its slot null, so {"i":1,"v":null} gives a
            // TBAttribute whose v is null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else if ("i".equals(name)) {
                // i and t must be whole numbers that fit an int; nextInt throws on a value such as
                // 1.5.
                i = in.nextInt();
            } else if ("t".equals(name)) {
                t = in.nextInt();
            } else if ("v".equals(name)) {
                v = readValue(in);
            } else {
                // Keys other than i, t and v are skipped, so extra fields in a message do not
                // break reading.
                in.skipValue();
            }
        }
        in.endObject();
        return new TBAttribute(i, t, v);
    }

    private Object readValue(JsonReader in) throws IOException {
        switch (in.peek()) {
            case NUMBER:
                // The number is taken as its text: "100" parses as the Long 100, while "100.5" or
                // "1e3" fail Long.parseLong and become the Doubles 100.5 and 1000.0.
                String number = in.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(number);
                }
            case BOOLEAN:
                return in.nextBoolean();
            case STRING:
                return in.nextString();
            default:
                // Objects and arrays are read whole and handed to this Gson as a plain Object, so
                // only a top-level number gets the Long treatment.
                return gson.fromJson(JsonParser.parseReader(in), Object.class);
        }
    }
}
