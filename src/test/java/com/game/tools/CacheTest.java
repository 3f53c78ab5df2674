/*
 * Robolectric tests of Cache. Values are held in memory, persist writes them to storage.ser, and
 * Phone.newProcess reloads that file, so only persisted values survive a restart. Safety values
 * are stored encrypted: fetchString gives the stored form and fetchSafetyString the plain text. A
 * storage.ser that cannot be read, or that holds something other than a map, makes the next start
 * begin empty and still lets values be stored again. Each test starts and ends with the data
 * folder removed.
 */
package com.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.game.Phone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values kept, persisted and loaded at the next start; the safety values encrypted. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Before
    public void setUp() throws Exception {
        // Clearing data first means the reload in newProcess finds no storage.ser.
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
        // This change comes after persist, so it exists only in memory and is lost by the restart
        // below.
        Cache.put("unsaved", "y");
        // fetchString gives the text of a stored integer.
        assertEquals("7", Cache.fetchString("versionCode"));
        Phone.newProcess();
        // fetchObject gives back the stored Integer 7, not the text "7".
        assertEquals(7, Cache.fetchObject("versionCode"));
        assertEquals("x", Cache.fetchString("unsaved"));
        assertNull(Cache.fetchString("missing"));
    }

    @Test
    public void safetyValuesAreStoredEncryptedAndComeBack() throws Exception {
        // The non-ASCII text checks that the round trip keeps all characters.
        Cache.safetyPut("token", "secret 令牌");
        String stored = Cache.fetchString("token");
        assertFalse(stored.contains("secret"));
        assertEquals("secret 令牌", Cache.fetchSafetyString("token"));
        Cache.persist();
        Phone.newProcess();
        // The encrypted form is stored, and it comes back after a restart unchanged.
        assertEquals(stored, Cache.fetchString("token"));
        assertEquals("secret 令牌", Cache.fetchSafetyString("token"));
        assertNull(Cache.fetchSafetyString("missing"));
    }

    /** A corrupt file, or one holding no map: the next start begins empty and keeps values again. */
    @Test
    public void unreadableStorageStartsEmpty() throws Exception {
        ByteArrayOutputStream notAMap = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(notAMap)) {
            // A valid serialization stream whose object is a String, not a map.
            out.writeObject("versionCode=1");
        }
        File file = new File("data/data/com.queen.xixyr/files/appLocalLowData/storage.ser");
        file.getParentFile().mkdirs();
        // First the unreadable bytes, then the readable non-map, each followed by a restart.
        for (byte[] content : new byte[][]{"corrupt".getBytes(), notAMap.toByteArray()}) {
            Files.write(file.toPath(), content);
            Phone.newProcess();
            assertNull(Cache.fetchString("versionCode"));
            // After the empty start, values are kept and persisted normally again.
            Cache.put("versionCode", 2);
            Cache.persist();
            Phone.newProcess();
            assertEquals("2", Cache.fetchString("versionCode"));
        }
    }
}
