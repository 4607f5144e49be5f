package com.allefen.srv.cloud;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes dates as UTC ISO 8601 text, e.g. "2024-05-01T23:59:00.000Z".
 */
public final class UtcDateTypeAdapter extends TypeAdapter<Date> {

    /**
     * A new format for each call, since SimpleDateFormat is not thread-safe and one adapter may
     * serve several threads.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without UTC, the quoted 'Z' would be printed next to local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(format().format(date));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // A JSON null has to be consumed, and it reads as a null date.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            // The pattern needs the milliseconds, so text such as "2024-05-01T23:59:00Z" fails to
            // parse.
            return format().parse(text);
        } catch (ParseException e) {
            // The unparsed text becomes the message, so the error shows which value failed.
            throw new JsonParseException(text, e);
        }
    }
}
