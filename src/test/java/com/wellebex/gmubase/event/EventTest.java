package com.wellebex.gmubase.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.manager.EventChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The event bus and the JS event channels. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Test
    public void busDeliversToRegisteredListenersAndChannelsRouteByScope() {
        final List<String> received = new ArrayList<>();
        GmuEventListener listener = new GmuEventListener() {
            @Override
            public void onEvent(Object event) {
                received.add((String) event);
            }
        };
        GmuEventBus.getDefault().register(String.class, listener);
        GmuEventBus.getDefault().post("hello");
        GmuEventBus.getDefault().unregister(String.class, listener);
        GmuEventBus.getDefault().post("after");
        assertEquals(1, received.size());
        assertEquals("hello", received.get(0));

        EventChannelManager channels = EventChannelManager.getInstance();
        channels.clearGlobalData();
        // an emit before anyone listens is kept and handed to the first listener of that scope
        assertTrue(channels.emitEventChannel("price", "page", "{\"v\":1}", "c1").isEmpty());
        assertEquals("{\"v\":1}", channels.onEventChannel("price", "cb1", "on", "page", "c1").get(0).getJsonArgs());
        channels.onEventChannel("price", "cb2", "once", "page", "c1");
        assertEquals(2, channels.emitEventChannel("price", "page", "{}", "c1").size());
        // the "once" listener is gone after one emit; another scope reaches nobody
        assertEquals(1, channels.emitEventChannel("price", "page", "{}", "c1").size());
        assertTrue(channels.emitEventChannel("price", "app", "{}", "c1").isEmpty());
        channels.offEventChannel("price", "cb1", "page", "c1");
        assertTrue(channels.emitEventChannel("price", "page", "{}", "c1").isEmpty());
    }

    @Test
    public void onceListenerWaitsForItsOwnScope() {
        EventChannelManager channels = EventChannelManager.getInstance();
        channels.clearData("c2");
        // an emit in another scope neither reaches nor removes an "app" once listener
        channels.onEventChannel("quote", "cb1", "once", "app", "c2");
        channels.onEventChannel("quote", "cb2", "on", "page", "c2");
        assertEquals("cb2", channels.emitEventChannel("quote", "page", "{}", "c2").get(0));
        assertEquals("cb1", channels.emitEventChannel("quote", "app", "{}", "c2").get(0));
        // events kept for two scopes: a once listener of one scope leaves the other scope's event
        channels.emitEventChannel("trade", "page", "{\"v\":1}", "c2");
        channels.emitEventChannel("trade", "app", "{\"v\":2}", "c2");
        assertEquals("{\"v\":1}", channels.onEventChannel("trade", "cb3", "once", "page", "c2").get(0).getJsonArgs());
        assertEquals("{\"v\":2}", channels.onEventChannel("trade", "cb4", "on", "app", "c2").get(0).getJsonArgs());
    }
}
