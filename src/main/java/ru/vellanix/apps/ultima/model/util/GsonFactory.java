package ru.vellanix.apps.ultima.model.util;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

import ru.vellanix.core.util.throwables.Impossibru;

/**
 * Gson for the radio toolkit JSON and the app's own stored values. JSON keys equal the Java field
 * names; dates are ISO 8601 strings such as "2018-03-19T14:05:00.000Z" (an offset like "+05:00"
 * is read too) and are written in UTC with milliseconds.
 */
public final class GsonFactory {

    private GsonFactory() {
        throw new Impossibru();
    }

    @NonNull
    public static Gson create() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new Iso8601DateAdapter().nullSafe())
                .create();
    }

    private static final class Iso8601DateAdapter extends TypeAdapter<Date> {

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(ISO8601Utils.format(value, true));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            final String text = in.nextString();
            try {
                return ISO8601Utils.parse(text, new ParsePosition(0));
            } catch (ParseException e) {
                throw new JsonParseException("Not an ISO 8601 date: " + text, e);
            }
        }
    }
}
