/*
 * Parses a notification from JSON: a title and content, which are required, and an image path and
 * jump target, which are optional. An optional value that is empty or the text "null" becomes real
 * null, so callers only need a null check. A jump target beginning with "page:" is resolved
 * through Utils.getActivityForStr to an Activity class kept in cls. getMessage shows the title in
 * brackets.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

import android.os.Parcel;
import android.text.TextUtils;

import com.brilanex.heartbeat.app.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageBody extends MessageBody {
    private String title;
    private String content;
    private String imgPath;
    private String jumpUrl;
    private String message;

    private Class<?> cls;

    public NotifyMessageBody(String txt) {
        this.message = txt;
        try {
            JSONObject decodeObject = new JSONObject(txt);

            // The title is read first, so if it is missing, every other field stays null.
            title = decodeObject.getString("title");
            content= decodeObject.getString("content");
            if (decodeObject.has("imgPath")){
                imgPath = decodeObject.getString("imgPath");
                // A JSON null read with getString comes back as the text "null", so it is treated
                // the same as empty.
                if (TextUtils.isEmpty(imgPath) || "null".equalsIgnoreCase(imgPath)){
                    imgPath = null;
                }
            }
            if (decodeObject.has("jumpUrl")){
                jumpUrl = decodeObject.getString("jumpUrl");
                if (TextUtils.isEmpty(jumpUrl) || "null".equalsIgnoreCase(jumpUrl)){
                    jumpUrl = null;
                }else{
                    String key = "page:";
                    int index = jumpUrl.indexOf(key);
                    // Only a leading prefix counts: "page:Foo" passes "Foo" to the lookup, while a
                    // prefix found later in the text or no prefix at all leaves cls null.
                    if ( index == 0 ){
                        String str = jumpUrl.substring(key.length());
                        cls = Utils.getActivityForStr(str);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If parsing failed before the title was read, this gives "[null]".
     */
    public String getMessage() {
        return "[" + title + "]";
    }

    private NotifyMessageBody(Parcel parcel) {

    }

    public static final Creator<NotifyMessageBody> CREATOR = new Creator<NotifyMessageBody>() {
        @Override
        public NotifyMessageBody createFromParcel(Parcel in) {
            return new NotifyMessageBody(in);
        }

        @Override
        public NotifyMessageBody[] newArray(int size) {
            return new NotifyMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicPath() {
        return imgPath;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * Null unless jumpUrl began with "page:" and the lookup returned a class.
     */
    public Class<?> getCls() {
        return cls;
    }
}
