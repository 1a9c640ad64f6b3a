/*
 * Reads only the integer "value" from the JSON text and uses it to choose the summary text.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

import android.os.Parcel;

import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.Global;
import com.brilanex.heartbeat.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BillMessageBody extends MessageBody {
    private String from;
    private int value;
    private String type;

    public BillMessageBody(String txt) {
        try {
            JSONObject decodeObject = new JSONObject(txt);
            // If the key is missing or not an int, value stays 0 and getMessage gives the fixed
            // label.
            value = decodeObject.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMessage() {
        // For example, value 50 puts 50 into the pay_arrived resource string, formatted with
        // Global.locale; 0 or a negative value gives the fixed label.
        if (value > 0) {
            return String.format(Global.locale, AppContext.instance().getString(R.string.pay_arrived), value);
        }
        return "[你有一笔新的支出]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BillMessageBody> CREATOR = new Creator<BillMessageBody>() {
        @Override
        public BillMessageBody createFromParcel(Parcel in) {
            return new BillMessageBody(in);
        }

        @Override
        public BillMessageBody[] newArray(int size) {
            return new BillMessageBody[size];
        }
    };

    private BillMessageBody(Parcel in) {

    }
}
