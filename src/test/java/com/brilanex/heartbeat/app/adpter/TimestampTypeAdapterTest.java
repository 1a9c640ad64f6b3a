package com.brilanex.heartbeat.app.adpter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilanex.heartbeat.app.jsonbean.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

import java.sql.Timestamp;
import java.time.Instant;

/** Times in server replies and in the stored user, through the Gson the screens build. */
public class TimestampTypeAdapterTest {
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    @Test
    public void readsFormattedTextAndMillisAndSurvivesARoundTrip() {
        User user = gson.fromJson("{\"birthday\":\"1995-06-01T08:30:00.250+0800\",\"regeditTime\":1700000000123,"
                + "\"banTime\":\"1700000000999\"}", User.class);
        assertEquals(Instant.parse("1995-06-01T00:30:00.250Z").toEpochMilli(), user.getBirthday().getTime());
        assertEquals(1700000000123L, user.getRegeditTime().getTime());
        assertEquals(1700000000999L, user.getBanTime().getTime());

        User again = gson.fromJson(gson.toJson(user), User.class);
        assertEquals(user.getBirthday(), again.getBirthday());
        assertEquals(user.getRegeditTime(), again.getRegeditTime());
        assertNull(gson.fromJson("{\"birthday\":\"\"}", User.class).getBirthday());
    }

    @Test(expected = JsonParseException.class)
    public void rejectsOtherText() {
        gson.fromJson("{\"birthday\":\"yesterday\"}", User.class);
    }
}
