package com.brilanex.heartbeat.app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The password digest that login, register and password change send, and that auto-login sends again. */
public class DESTest {
    @Test
    public void md5HexOfThePasswordAndTheStoredDigestUnchanged() {
        String digest = DES.md5Pwd("123456");
        assertEquals("e10adc3949ba59abbe56e057f20f883e", digest);
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DES.md5Pwd(""));
        assertEquals("f47bf2fb76cf064228af8ae8b5568eae", DES.md5Pwd("密码abc"));
        // The "PWD" preference holds the digest; WelcomeActivity passes it through md5Pwd again.
        assertEquals(digest, DES.md5Pwd(digest));
    }
}
