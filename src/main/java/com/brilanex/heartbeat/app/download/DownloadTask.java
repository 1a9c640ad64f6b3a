/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.brilanex.heartbeat.app.download;

public class DownloadTask {
}
