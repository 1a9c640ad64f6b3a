/*
 * Parses a gift message from JSON into its count, price, id and name, and builds a summary with
 * the name and the count. The parcel carries those four fields in a fixed order of two strings and
 * then two ints, and the Parcel constructor reads them back in the same order. The raw JSON text
 * in message is not part of the parcel.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

import android.os.Parcel;

import com.brilanex.heartbeat.app.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessageBody extends MessageBody {
    private String presentName;
    private String presentId;
    private int presentPrice;
    private int presentNum;
    private String message;

    public GiftMessageBody(String txt) {
        this.message = txt;
        try {
            JSONObject decodeObject = new JSONObject(txt);

            // The count is read first, so a missing "presentNum" leaves presentName null and
            // getMessage shows "null".
            presentNum = decodeObject.getInt("presentNum");
            presentPrice = decodeObject.getInt("presentPrice");
            presentId = decodeObject.getString("presentId");
            presentName= decodeObject.getString("presentName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        String giftmsg;

        // For example, name Rose with count 3 gives 礼物[Rose x3]; a count of 1 or 0 gives 礼物[Rose].
        if (presentNum > 1) {
            giftmsg = String.format(Global.locale, "礼物[%s x%d]", presentName , presentNum);
        }else{
            giftmsg = String.format(Global.locale,"礼物[%s]", presentName);
        }

        return giftmsg;
    }

    /**
     * The order must match writeToParcel: name, id, price, count.
     */
    private GiftMessageBody(Parcel in) {
        presentName = in.readString();
        presentId = in.readString();
        presentPrice = in.readInt();
        presentNum = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(presentName);
        dest.writeString(presentId);
        dest.writeInt(presentPrice);
        dest.writeInt(presentNum);
    }

    public static final Creator<GiftMessageBody> CREATOR = new Creator<GiftMessageBody>() {
        @Override
        public GiftMessageBody createFromParcel(Parcel in) {
            return new GiftMessageBody(in);
        }

        @Override
        public GiftMessageBody[] newArray(int size) {
            return new GiftMessageBody[size];
        }
    };

    public int getPresentNum() {
        return presentNum;
    }

    public int getPresentPrice() {
        return presentPrice;
    }

    public String getPresentId() {
        return presentId;
    }

    public String getPresentName() {
        return presentName;
    }
}
