/*
 * Converts java.sql.Timestamp values for Gson. Blank text is read as null, and parse failures are
 * rethrown as JsonParseException so Gson reports them as bad JSON.
 */
package com.brilanex.heartbeat.app.adpter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Gson读写java.sql.Timestamp：写成"yyyy-MM-dd'T'HH:mm:ss.SSSZ"，读这种文字或毫秒数(数字或数字串)
 */
public class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    @Override
    public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the output independent of the device language.
        return new JsonPrimitive(new SimpleDateFormat(FORMAT, Locale.US).format(src));
    }

    @Override
    public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String text = json.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        // Text such as "123" or "-5" becomes 123 ms or -5 ms after the epoch; a digit string
        // beyond the long range makes parseLong throw NumberFormatException.
        if (text.matches("-?\\d+")) {
            return new Timestamp(Long.parseLong(text));
        }
        try {
            return new Timestamp(new SimpleDateFormat(FORMAT, Locale.US).parse(text).getTime());
        } catch (ParseException e) {
            throw new JsonParseException("时间格式错误: " + text, e);
        }
    }
}
