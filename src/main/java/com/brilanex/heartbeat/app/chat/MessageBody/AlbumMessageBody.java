/*
 * Turns the JSON text of a new album post into its parts: the post id, its text, its photo list
 * and its creation time as a Timestamp. Fields are filled in key order, and a missing key or a bad
 * date ends parsing, so later fields stay null. getMessage does not use these fields and returns a
 * fixed label.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

import android.os.Parcel;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumMessageBody extends MessageBody {

    private Timestamp happenTime;
    private String friendCircleId;
    private String msg;
    private String[] photoList;
    private String message;

    public AlbumMessageBody(String txt) {
        this.message = txt;
        try {
            JSONObject decodeObject = new JSONObject(txt);

            friendCircleId = decodeObject.getString("friendCircleId");
            msg = decodeObject.getString("msg");

            // getJSONArray throws if "photoList" is absent, which leaves photoList and happenTime
            // null.
            JSONArray jA = decodeObject.getJSONArray("photoList");
            int length = jA.length();
            photoList = new String[length];
            for (int i=0; i<length; i++) {
                photoList[i] = jA.getString(i);
            }

            // The trailing Z reads a numeric zone offset such as +0800, so the Timestamp holds the
            // absolute instant whatever zone the sender used.
            String str = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
            DateFormat df = new SimpleDateFormat(str);
            Date date = df.parse(decodeObject.getString("createTime"));
            happenTime = new Timestamp(date.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the same label for every album post, whatever its text or photos.
     */
    public String getMessage() {
        return "[发布了新的动态]";
    }

    private AlbumMessageBody(Parcel in) {
    }

    public Timestamp getHappenTime() {
        return happenTime;
    }

    public String getFriendCircleId() {
        return friendCircleId;
    }

    /**
     * Returns the post text read from the "msg" key.
     */
    public String getAlnumText() {
        return msg;
    }

    public String[] getPhotoList() {
        return photoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AlbumMessageBody> CREATOR = new Creator<AlbumMessageBody>() {
        @Override
        public AlbumMessageBody createFromParcel(Parcel in) {
            return new AlbumMessageBody(in);
        }

        @Override
        public AlbumMessageBody[] newArray(int size) {
            return new AlbumMessageBody[size];
        }
    };
}
