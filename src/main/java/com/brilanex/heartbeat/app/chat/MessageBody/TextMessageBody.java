/*
 * Wraps a plain text message unchanged, and getMessage returns it as given. The parcel carries
 * just that one string in both directions.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

import android.os.Parcel;
import android.os.Parcelable;

public class TextMessageBody extends MessageBody implements Parcelable {
    String message;

    @Override
    public String getMessage() {
        return message;
    }

    public TextMessageBody(String txt) {
        message = txt;
    }

    /**
     * Reads the single string written by writeToParcel.
     */
    private TextMessageBody(Parcel in) {
        message = in.readString();
    }

    public static final Creator<TextMessageBody> CREATOR = new Creator<TextMessageBody>() {
        @Override
        public TextMessageBody createFromParcel(Parcel in) {
            return new TextMessageBody(in);
        }

        @Override
        public TextMessageBody[] newArray(int size) {
            return new TextMessageBody[size];
        }
    };

    /**
     * For example, "hi" gives txt:"hi"; a null message gives txt:"null".
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("txt:");
        buf.append('"').append(message).append('"');
        return buf.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }
}
