/*
 * Tests MmkvHelper on top of the MMKV stub, with getMmkv letting the test write the raw store
 * behind the helper's back. It checks five things. The access token is cached in memory. The push
 * message number is kept per user id. Logout clears the token and the id. Maps and lists round
 * trip, and unparsable stored text reads as empty. The first-start flag flips once.
 */
package com.bellemex.freecar.uniplugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellemex.freecar.AppTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MmkvHelperTest extends AppTest {

    private final MmkvHelper store = MmkvHelper.getInstance();

    @Test
    public void tokenIsCachedUntilLogoutAndThePushNumberIsPerUser() {
        MmkvHelper.saveUserToken("token-a");
        // Writing the store directly shows whether getAccessToken reads it again or answers from
        // memory.
        store.getMmkv().encode("user_token", "token-b");
        assertEquals("token-a", MmkvHelper.getAccessToken());   // cached, the store is not read again
        MmkvHelper.saveUserId("1001");
        store.savePushMsgNo("5");
        MmkvHelper.saveUserId("1002");
        // User 1002 has no number of its own yet, so it reads empty rather than 1001's 5.
        assertEquals("", store.getPushMsgNo());
        store.savePushMsgNo("7");
        MmkvHelper.saveUserId("1001");
        assertEquals("5", store.getPushMsgNo());
        store.logout();
        assertNull(store.getMmkv().decodeString("user_token"));
        assertEquals("", MmkvHelper.getAccessToken());
        assertNull(MmkvHelper.getUserId());
    }

    @Test
    public void infoAndListsRoundTripAndBadValuesReadEmpty() {
        Map<String, Object> info = new HashMap<>();
        info.put("nickname", "车主");
        info.put("level", 3);
        store.saveInfo("user_info", info);
        Map<String, String> read = store.getInfo("user_info");
        assertEquals("车主", read.get("nickname"));
        // Values come back as strings, so the int 3 reads "3".
        assertEquals("3", read.get("level"));
        store.getMmkv().encode("user_info", "{not json");
        assertTrue(store.getInfo("user_info").isEmpty());
        assertTrue(store.getTList("user_info", String.class).isEmpty());

        store.saveList("search_history", Arrays.asList("洗车", "保养", "轮胎"));
        store.saveList("search_history", Collections.emptyList());   // writes nothing
        assertEquals(Arrays.asList("洗车", "保养", "轮胎"), store.getTList("search_history", String.class));
        store.removeKeywords("保养");
        // Removing one keyword keeps the order of the rest.
        assertEquals(Arrays.asList("洗车", "轮胎"), store.getDataList("search_history"));
        store.removeKeywords("洗车");
        store.removeKeywords("轮胎");
        assertTrue(store.getDataList("search_history").isEmpty());
    }

    @Test
    public void firstStartFlagIsSetOnce() {
        assertTrue(store.getFirst());
        store.isFirst();
        assertFalse(store.getFirst());
    }
}
