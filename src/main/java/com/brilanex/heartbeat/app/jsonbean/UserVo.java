/*
 * Holds one private id that has no getter or setter.
 */
package com.brilanex.heartbeat.app.jsonbean;

public class UserVo {
    private String id;
}
