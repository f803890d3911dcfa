package com.selvimex.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import androidx.appcompat.app.AppCompatActivity;

import com.red5pro.streaming.R5SharedObject;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The record-lock chat channel of tech1, logged in from the start, with the handler as the app holds it and peers on the same record. */
@RunWith(RobolectricTestRunner.class)
public class SharedObjectHandlerTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private static final String CHANNEL = "demo_DVT_Lock_ServiceOrder_42_";

    private AppCompatActivity activity;
    private final List<Peer> peers = new ArrayList<>();

    /** Another client of the record's shared object; the lock holder answers pings. */
    public static class Peer {
        final String userId;
        final boolean lockHolder;
        final R5SharedObject sharedObject;
        final List<JSONObject> received = new ArrayList<>();

        Peer(String userId, boolean lockHolder) {
            this.userId = userId;
            this.lockHolder = lockHolder;
            sharedObject = new R5SharedObject(CHANNEL, null);
            sharedObject.client = this;
        }

        public void messageTransmit(JSONObject message) throws JSONException {
            received.add(message);
            if (lockHolder && "ping".equals(message.optString("action")) && !userId.equals(message.optString("userId"))) {
                send("ping-resp");
            }
        }

        void send(String action) throws JSONException {
            sharedObject.send("messageTransmit", new JSONObject().put("action", action).put("userId", userId)
                    .put("user", "Peer " + userId).put("soKey", CHANNEL + System.currentTimeMillis()));
        }

        int count(String action, String fromUserId) {
            int n = 0;
            for (JSONObject message : received) {
                if (action.equals(message.optString("action")) && fromUserId.equals(message.optString("userId"))) {
                    n++;
                }
            }
            return n;
        }
    }

    @Before
    public void loggedInUser() throws Exception {
        activity = Launcher.home("tech1", "Tech1Pass!");
    }

    @After
    public void close() {
        SharedObjectHandler.getInstance().closeConnections();
        for (Peer peer : peers) {
            peer.sharedObject.close();
        }
    }

    private Peer peer(String userId, boolean lockHolder) {
        Peer peer = new Peer(userId, lockHolder);
        peers.add(peer);
        return peer;
    }

    private SharedObjectHandler connect(SharedObjectHandler handler) throws InterruptedException {
        handler.r5connect(activity, new SharedObjectInfo("ServiceOrder", "42"));
        handler.callThread.join(5000);
        return handler;
    }

    @Test
    public void theLockHoldersPingResponseArrivesOnceAndOwnPingsGoUnanswered() throws Exception {
        Peer holder = peer("U-2002", true);
        final List<JSONObject> responses = new ArrayList<>();
        SharedObjectHandler handler = SharedObjectHandler.getInstance();
        handler.setLockedUserId("U-2002");
        handler.setPingResponseListener(new PingResponseListener() {
            @Override
            public void onPingRespone(JSONObject message) {
                responses.add(message);
            }
        });
        connect(handler);

        assertEquals(CHANNEL, handler.getStreamName());
        assertEquals(1, holder.count("ping", "1001"));
        assertTrue(holder.received.get(0).getString("soKey").startsWith(CHANNEL));
        assertEquals(1, responses.size());
        assertEquals("U-2002", responses.get(0).getString("userId"));

        holder.send("ping-resp");
        assertEquals(1, responses.size());

        Peer sameUser = peer("1001", false);
        sameUser.send("ping");
        assertEquals(0, holder.count("ping-resp", "1001"));
        peer("U-3003", false).send("ping");
        assertEquals(1, holder.count("ping-resp", "1001"));
    }

    @Test
    public void chatAndReleaseMessagesReachTheChatListenerAndSentMessagesReachThePeer() throws Exception {
        Peer holder = peer("U-2002", true);
        final List<String> heard = new ArrayList<>();
        SharedObjectHandler handler = connect(SharedObjectHandler.getInstance());
        handler.setLChatListener(new LChatListener() {
            @Override
            public void onLchatResponse(JSONObject message) {
                heard.add(message.optString("action"));
            }
        });

        holder.send("l-chat");
        holder.send("l-release");
        assertEquals(2, heard.size());
        assertEquals("l-chat", heard.get(0));
        assertEquals("l-release", heard.get(1));

        handler.sendMessage(new JSONObject().put("action", "l-chat").put("userId", "1001").put("message", "Done in 5"));
        assertEquals("Done in 5", holder.received.get(holder.received.size() - 1).getString("message"));
        assertEquals("Lock on #42 is released by Dana Field", handler.getReleaseLockMessage());
    }

    @Test
    public void closingLeavesTheChannelClearsTheBuffersAndTheNextHandlerStartsClean() throws Exception {
        Peer holder = peer("U-2002", true);
        final List<JSONObject> heard = new ArrayList<>();
        SharedObjectHandler handler = connect(SharedObjectHandler.getInstance());
        handler.setLockedUser(true);
        handler.setLChatListener(new LChatListener() {
            @Override
            public void onLchatResponse(JSONObject message) {
                heard.add(message);
            }
        });
        ChatDialogFragment.messageBuffer = new ArrayList<>();
        assertEquals(2, R5SharedObject.clientCount(CHANNEL));

        handler.closeConnections();

        assertEquals(1, R5SharedObject.clientCount(CHANNEL));
        assertNull(ChatDialogFragment.messageBuffer);
        assertNull(handler.getMessageBuffer());
        holder.send("l-chat");
        assertTrue(heard.isEmpty());
        SharedObjectHandler next = SharedObjectHandler.getInstance();
        assertNotSame(handler, next);
        assertTrue(!next.isLockedUser() && next.getLockedUserId() == null && next.getSharedObjecInfo() == null);
    }
}
