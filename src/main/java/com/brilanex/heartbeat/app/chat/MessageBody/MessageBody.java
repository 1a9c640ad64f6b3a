/*
 * Shared Parcelable parent whose getMessage gives a summary text.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

import android.os.Parcelable;

public abstract class MessageBody implements Parcelable {

    public abstract String getMessage();

}
