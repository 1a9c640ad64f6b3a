/*
 * Holds one call record parsed from JSON: the state, the duration and a description. The raw text
 * is kept in message, and writeToParcel writes only that string. The Parcel constructor hands it
 * back to the String constructor, which parses it again. isVoice comes neither from the JSON nor
 * from the parcel, so after a round trip it is false and getMessage shows the video label until
 * setVoice is called.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMessageBody extends MessageBody implements Parcelable {

    /**
     * Values expected in the "state" key and returned by getResult.
     */
    public static final int CallRusult_Connect = 0;
    public static final int CallRusult_NoReply = 1;     //无应答
    public static final int CallRusult_Reject = 2;      //拒接
    public static final int CallRusult_Cancel = 3;      //取消

    private int result;
    private int timeLong;   //呼叫时长
    private String descript; //描述
    private String message; //原始数据

    private boolean isVoice; //语音还是视频呼叫

    public CallMessageBody(String txt) {
        this.message = txt;
        try {
            JSONObject value = new JSONObject(txt);
            // The keys are read in order, so if "state" is missing, timeLong and descript stay at
            // their defaults too.
            result = value.getInt("state");
            timeLong = value.getInt("timeLong");
            descript = value.getString("descript");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the one string that writeToParcel writes and delegates to the String constructor, so
     * both directions stay in step.
     */
    private CallMessageBody(Parcel in) {
        this(in.readString());
    }

    public static final Creator<CallMessageBody> CREATOR = new Creator<CallMessageBody>() {
        @Override
        public CallMessageBody createFromParcel(Parcel in) {
            return new CallMessageBody(in);
        }

        @Override
        public CallMessageBody[] newArray(int size) {
            return new CallMessageBody[size];
        }
    };

    public void setVoice(boolean isV) {
        isVoice = isV;
    }

    public String getMessage() {
        if ( isVoice ) {
            return "[语音呼叫]";
        } else {
            return "[视频呼叫]";
        }
    }

    /**
     * Shows the raw JSON, e.g. txt:"{...}", not the parsed fields.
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

    public int getResult() {
        return result;
    }

    public int getTimeLong() {
        return timeLong;
    }

    public String getDescript() {
        return descript;
    }
}
