/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.brilanex.heartbeat.app;

public class EventBase {
}
