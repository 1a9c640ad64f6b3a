/*
 * Declares an empty class with no fields or methods.
 */
package com.brilanex.heartbeat.app.common;

public class QiNiuTool {
}
