/*
 * Tests Settings. Merging takes over only the ids the peer set and keeps local values the peer
 * left alone. Ids outside the accepted range are dropped, and getters for unset ids fall back to
 * defaults.
 */
package http2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void mergeCopiesOnlyTheIdsThePeerSet() {
        Settings local = new Settings()
                .set(Settings.headerTableSize, 4096)
                .set(Settings.initialSize, 100);
        Settings peer = new Settings()
                .set(Settings.initialSize, 200)
                .set(Settings.maxFrameSize, 16384);

        local.merge(peer);

        assertEquals(4096, local.getHeaderTableSize());
        assertEquals(200, local.getInitialWindowSize());
        // The peer's 16384 comes back, not the argument 1, because the id is set after the merge.
        assertEquals(16384, local.getMaxFrameSize(1));
        // Three ids: headerTableSize kept from local, initialSize overwritten by the peer (100
        // becomes 200), and maxFrameSize added from the peer.
        assertEquals(3, local.size());
    }

    @Test
    public void unsetIdsGiveTheDefaultsAndOutOfRangeIdsAreDropped() {
        // Both 10 and -1 are rejected by set, so nothing is stored and every getter below falls
        // back.
        Settings settings = new Settings().set(10, 5).set(-1, 5);

        assertEquals(0, settings.size());
        assertEquals(-1, settings.getHeaderTableSize());
        assertEquals(65535, settings.getInitialWindowSize());
        // An unset max header list size returns the caller's argument, here 777.
        assertEquals(777, settings.getMaxHeaderListSize(777));
    }
}
