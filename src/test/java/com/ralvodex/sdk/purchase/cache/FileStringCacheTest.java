/*
 * Tests FileStringCache's expiry headers, least-recently-used eviction by entry count and by total
 * size, size freed by rewrites and removals, and line-break round trips. Entries are put 20 ms
 * apart so their use times differ and the eviction order is fixed.
 */
package com.ralvodex.sdk.purchase.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileStringCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A cache in a new folder, once its scan of the folder has ended. */
    private FileStringCache cache(long maxSize, int maxCount) throws Exception {
        FileStringCache cache = FileStringCache.getInstance(folder.newFolder(), maxSize, maxCount);
        Thread.sleep(200);
        return cache;
    }

    @Test
    public void expiryHeaderIsStrippedAndExpiredEntriesAreDeleted() {
        FileStringCache cache = FileStringCache.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        cache.put("plain", "value");
        cache.put("live", now + "-60 value");
        // The header is a 13-digit save time in ms, a dash and a lifetime in seconds: saved 2000
        // ms ago with 1 s to live, so it expired 1 s ago.
        cache.put("expired", String.format("%013d-1 value", now - 2000));

        assertEquals("value", cache.getString("plain"));
        assertEquals("value", cache.getString("live"));
        assertNull(cache.getString("expired"));
        // The entry's file, named by the key's hash code, must be gone once the read found it
        // expired.
        assertFalse(new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ACache"),
                "" + "expired".hashCode()).exists());
    }

    @Test
    public void countLimitEvictsTheLeastRecentlyUsed() throws Exception {
        FileStringCache cache = cache(1000, 2);
        cache.put("a", "1");
        Thread.sleep(20);
        cache.put("b", "2");
        Thread.sleep(20);
        // Reading a makes b the least recently used, so c, a third entry over the limit of 2,
        // evicts b.
        cache.getString("a");
        Thread.sleep(20);
        cache.put("c", "3");

        assertEquals("1", cache.getString("a"));
        assertNull(cache.getString("b"));
        assertEquals("3", cache.getString("c"));
    }

    @Test
    public void sizeLimitEvictsUntilTheNewEntryFits() throws Exception {
        FileStringCache cache = cache(10, 100);
        cache.put("a", "aaaa");
        Thread.sleep(20);
        cache.put("b", "bbbb");
        Thread.sleep(20);
        // 4 + 4 + 6 = 14 is over 10; dropping a, the oldest, leaves 10, which fits, so b stays.
        cache.put("c", "cccccc");

        assertNull(cache.getString("a"));
        assertEquals("bbbb", cache.getString("b"));
        assertEquals("cccccc", cache.getString("c"));
    }

    @Test
    public void rewrittenAndRemovedEntriesFreeTheirSize() throws Exception {
        FileStringCache cache = cache(10, 100);
        cache.put("a", "aaaa");
        // The rewrite must count a once: counted twice, 4 + 4 + 4 = 12 would evict a when b is
        // put.
        cache.put("a", "aaaa");
        Thread.sleep(20);
        cache.put("b", "bbbb");
        assertEquals("aaaa", cache.getString("a"));

        cache.remove("a");
        // Removing a freed its 4, so c joins b at 8 and b stays.
        cache.put("c", "cccc");
        assertEquals("bbbb", cache.getString("b"));
    }

    @Test
    public void removedAndMissingKeysLeaveNothingToEvict() throws Exception {
        FileStringCache cache = cache(10, 100);
        cache.put("gone", "g");
        cache.remove("gone");
        assertNull(cache.getString("missing"));
        Thread.sleep(20);
        cache.put("a", "aaaaaa");
        // eviction that finds nothing to free never ends, so the put runs where it can be left
        Thread put = new Thread(() -> cache.put("b", "bbbbbb"));
        // A daemon thread cannot keep the test JVM running if the put hangs.
        put.setDaemon(true);
        put.start();
        // b (6) with a (6) is over 10, so a must be evicted for the put to finish within these 5
        // s.
        put.join(5000);
        assertFalse(put.isAlive());

        assertNull(cache.getString("a"));
        assertEquals("bbbbbb", cache.getString("b"));
    }

    @Test
    public void lineBreaksAreKept() throws Exception {
        FileStringCache cache = cache(1000, 100);
        // Mixed \n and \r\n endings must come back unchanged.
        cache.put("lines", "one\ntwo\r\n");
        assertEquals("one\ntwo\r\n", cache.getString("lines"));
    }
}
