package com.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.game.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: values kept, persisted and loaded at the next start; the safety values encrypted. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Before
    public void setUp() throws Exception {
        Phone.clearData();
        Phone.newProcess();
    }

    @After
    public void tearDown() {
        Phone.clearData();
    }

    @Test
    public void persistedValuesComeBackAtTheNextStart() throws Exception {
        Cache.put("versionCode", 7);
        Cache.put("unsaved", "x");
        Cache.persist();
        Cache.put("unsaved", "y");
        assertEquals("7", Cache.fetchString("versionCode"));
        Phone.newProcess();
        assertEquals(7, Cache.fetchObject("versionCode"));
        assertEquals("x", Cache.fetchString("unsaved"));
        assertNull(Cache.fetchString("missing"));
    }

    @Test
    public void safetyValuesAreStoredEncryptedAndComeBack() throws Exception {
        Cache.safetyPut("token", "secret 令牌");
        String stored = Cache.fetchString("token");
        assertFalse(stored.contains("secret"));
        assertEquals("secret 令牌", Cache.fetchSafetyString("token"));
        Cache.persist();
        Phone.newProcess();
        assertEquals(stored, Cache.fetchString("token"));
        assertEquals("secret 令牌", Cache.fetchSafetyString("token"));
        assertNull(Cache.fetchSafetyString("missing"));
    }
}
