/*
 * Checks that CommonResponseEntity reads a server message's type, opera, result, resultCode and
 * param, and that WSAction.equals(type, opera) matches only the action that has that pair. It also
 * requires every WSAction to have a distinct type/action pair, since a shared pair would let one
 * message match two handlers.
 */
package com.brilanex.heartbeat.app.net.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Handlers dispatch a server message on its type/opera pair, as CommonResponseEntity reads it. */
@RunWith(RobolectricTestRunner.class)
public class WSActionTest {
    @Test
    public void messageMatchesOnlyItsOwnAction() throws JSONException {
        CommonResponseEntity msg = new CommonResponseEntity(new JSONObject(
                "{\"type\":\"FRIEND\",\"opera\":\"FRIEND_DELETE\",\"result\":true,"
                        + "\"resultCode\":\"DELETE_FRIEND_SUCCESS\",\"param\":{\"targetId\":\"U2\"}}"));
        // FriendList and BlackListDelete differ from this message in their type/opera pair, so
        // only FriendDelete may match.
        assertTrue(WSAction.FriendDelete.equals(msg.getType(), msg.getOpera()));
        assertFalse(WSAction.FriendList.equals(msg.getType(), msg.getOpera()));
        assertFalse(WSAction.BlackListDelete.equals(msg.getType(), msg.getOpera()));
        assertEquals("DELETE_FRIEND_SUCCESS", msg.getResultCode());
        assertEquals("U2", msg.getParam().getString("targetId"));

        // the shared entity counts handlings, so a second page skips it
        assertEquals(0, msg.getCount());
        // addCount moves the count from 0 to 1 on the same entity that the handlers receive.
        msg.addCount();
        assertEquals(1, msg.getCount());

        Set<String> pairs = new HashSet<>();
        for (WSAction action : WSAction.values()) {
            // Set.add returns false on a repeated pair, which fails the test with the offending
            // action's name.
            assertTrue(action + " shares its type/opera", pairs.add(action.getType() + "/" + action.getAction()));
        }
    }

    @Test
    public void paramIsOptionalButTypeOperaResultAreNot() throws JSONException {
        CommonResponseEntity clear = new CommonResponseEntity(new JSONObject(
                "{\"type\":\"CHAT\",\"opera\":\"CLEAR_CHAT\",\"result\":true}"));
        assertTrue(WSAction.ClearChat.equals(clear.getType(), clear.getOpera()));
        // Without a param key, getParam still returns an object that can be queried, and it has no
        // targetId.
        assertFalse(clear.getParam().has("targetId")); // clear-all, as MainActivity reads it
        try {
            // Without result, the constructor must throw JSONException.
            new CommonResponseEntity(new JSONObject("{\"type\":\"CHAT\",\"opera\":\"CLEAR_CHAT\"}"));
            fail("a message without result must be refused (WSHelper error 11)");
        } catch (JSONException expected) {
        }
    }
}
