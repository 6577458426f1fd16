/*
 * Checks that AdDownloadQueue fetches enqueued ads one at a time in enqueue order and passes each
 * result to the session's update callback. Each callback releases a semaphore, so the test can
 * wait for exactly as many updates as ads. A successful download ends in the ResourceCache under
 * the session id and the payload's key, while a missing image stops at the resource stage with
 * nothing cached. A later enqueue on the same queue is still handled.
 */
package com.ad.request.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adrequest.queue.item.Ad;
import com.wqmobile.sdk.protocol.AdSession;
import com.wqmobile.sdk.protocol.ResourceCache;
import com.wqmobile.sdk.protocol.model.AdPayload;
import com.wqmobile.sdk.protocol.model.LoadStage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadQueueTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Ad ad(String name) {
        // The payload's resource key is the name, so cache lookups and failed updates can be
        // matched to the image requested.
        return new Ad(server.base() + "/adrequest/img/" + name + ".png", new AdPayload(name));
    }

    @Test
    public void downloadsOneAtATimeInOrderThenTakesANewAd() throws Exception {
        // Synchronized because update may be called from a thread other than the test's.
        final List<AdPayload> updates = Collections.synchronizedList(new ArrayList<AdPayload>());
        final Semaphore updated = new Semaphore(0);
        AdDownloadQueue queue = AdDownloadQueue.getInstance(new AdSession("session-1") {
            @Override
            public void update(AdPayload payload) {
                updates.add(payload);
                updated.release();
            }
        });
        for (String name : new String[] {"1", "9", "2"}) queue.enqueue(ad(name));
        // Waits up to ten seconds for three callbacks, one per ad.
        assertTrue(updated.tryAcquire(3, 10, TimeUnit.SECONDS));

        List<String> order = new ArrayList<>();
        // The order of hits on the server shows the downloads ran in sequence: 1, 9, then 2.
        for (StandInServer.Request r : server.hits("/adrequest/img/")) order.add(r.path);
        assertEquals(Arrays.asList("/adrequest/img/1.png", "/adrequest/img/9.png", "/adrequest/img/2.png"), order);
        for (int i : new int[] {0, 2}) {
            AdPayload done = updates.get(i);
            assertEquals(LoadStage.enum_AD_ALL_COMPLETE, done.getStage());
            assertTrue(done.isSuccess());
            byte[] png = ResourceCache.getInstance().get("session-1", done.getResourceKey());
            // The first four bytes are the PNG signature, showing the cached bytes are the served
            // image.
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        }
        // Image 9 is not served, so its update comes in second, marked failed at the resource
        // stage.
        AdPayload missing = updates.get(1);
        assertEquals("9", missing.getResourceKey());
        assertEquals(LoadStage.enum_AD_RESOURCE, missing.getStage());
        assertFalse(missing.isSuccess());
        assertNull(ResourceCache.getInstance().get("session-1", "9"));

        // After the first three finish, the same queue still takes and completes a new ad.
        queue.enqueue(ad("3"));
        assertTrue(updated.tryAcquire(1, 10, TimeUnit.SECONDS));
        assertTrue(updates.get(3).isSuccess());
    }
}
