/*
 * Drives the record-lock chat of service orders from sign-in onward under Robolectric. A Peer
 * joins a record's lock channel as the other user's device and exchanges messages with the record
 * screen's chat dialog. The first test opens an order the peer holds; it chats, receives the
 * release, takes the lock, then saves. The second opens an order the signed-in user holds; it
 * answers the peer's ping, shows the peer's chat and releases the lock. Each test closes its
 * peer's shared object at its end.
 */
package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.red5pro.streaming.R5SharedObject;
import com.selvimex.androidutils.R;
import com.selvimex.livechat.ChatDialogFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The record-lock chat (app property enableLockRTC) of tech1's service orders, from the
 * app's start through the Service Orders inbox. The other side is a second client of the record's
 * shared object (dealer1's device), which the streaming stand-in reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderLockChatJobsTest {

    /**
     * As a class rule, the server is started once before this class's tests and stopped after
     * them, so both tests work on the same store.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** dealer1's device on a record's shared object: answers pings when it holds the lock. */
    public static class Peer {
        /**
         * Name of the shared object the peer joins; send also uses it as the prefix of every
         * soKey.
         */
        final String channel;
        /**
         * When true, messageTransmit answers each incoming "ping" with a "ping-resp".
         */
        final boolean holder;
        /**
         * Its client is set to this Peer, so messages sent under the name "messageTransmit" are
         * handed to the method of that name below.
         */
        final R5SharedObject sharedObject;
        /**
         * A copy-on-write list lets the test scan it in waitFor and last while new messages are
         * still being added.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        Peer(String channel, boolean holder) {
            this.channel = channel;
            this.holder = holder;
            sharedObject = new R5SharedObject(channel, null);
            sharedObject.client = this;
        }

        /**
         * Keeps every incoming message, including ones with no action; only a holder replies, and
         * only to "ping".
         */
        public void messageTransmit(JSONObject message) throws JSONException {
            received.add(message);
            if (holder && "ping".equals(message.optString("action"))) {
                send("ping-resp", null);
            }
        }

        /**
         * Always identifies as userId "1002". The soKey is the channel plus the current millis,
         * for example the SO-1002 channel name followed by the time. With org.json, putting a null
         * text drops the "message" key, so a ping or ping-resp carries no message.
         */
        void send(String action, String text) throws JSONException {
            sharedObject.send("messageTransmit", new JSONObject().put("action", action).put("userId", "1002")
                    .put("user", "Robin Counter").put("soKey", channel + System.currentTimeMillis()).put("message", text));
        }

        /**
         * Scans from the newest message back and returns the latest one with that action, or null
         * if none arrived; a message with no action reads as "" through optString.
         */
        JSONObject last(String action) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (action.equals(received.get(i).optString("action"))) {
                    return received.get(i);
                }
            }
            return null;
        }
    }

    @Test
    public void tech1ChatsWithTheHolderOfSO1002AndTakesItWhenReleased() throws Exception {
        // The holder joins the SO-1002 channel before the record opens, so it is already there
        // when the app arrives.
        Peer holder = new Peer("demo_DVT_Lock_ServiceOrder_SO-1002_", true);
        // Signs in as tech1, opens the Service Orders block and opens inbox row 1.
        MZActivity_Edit_SO record = RecordScreen.inboxOrder(Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders"), 1);
        Launcher.waitFor(() -> RecordScreen.page(record).findViewById(R.id.ll_lock_info).getVisibility() == View.VISIBLE);
        RecordScreen.page(record).findViewById(R.id.ll_lock_info).performClick();
        // Tapping the lock banner shows the dialog that names the holder and offers Close and
        // Chat.
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Record is Locked by dealer1", shadowOf(lock).getMessage().toString());
        assertEquals("Close", lock.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Chat", lock.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog chat = chatWindow(record);
        ((EditText) chat.findViewById(R.id.chat_text)).setText("May I update SO-1002?");
        chat.findViewById(R.id.chat_send).performClick();
        // The typed text reaches the peer as an "l-chat" message under the signed-in user's
        // display name.
        assertEquals("May I update SO-1002?", holder.last("l-chat").getString("message"));
        assertEquals("Dana Field", holder.last("l-chat").getString("user"));
        holder.send("l-chat", "Give me a minute");
        // A peer's chat line shows as sender name, colon, text, at index 1.
        assertEquals("Robin Counter: Give me a minute", line(chat, 1));
        holder.send("l-release", "Lock on #SO-1002 is released by Robin Counter");
        // A release line shows the message text alone, with no sender prefix.
        assertEquals("Lock on #SO-1002 is released by Robin Counter", line(chat, 2));
        // After the release the banner switches to "Locked by You", which shows the app has taken
        // the lock.
        Launcher.waitFor(() -> "Record is Locked by You".equals(((TextView) RecordScreen.page(record)
                .findViewById(R.id.sec_rec_loc_by_user)).getText().toString()));

        // Closing the chat must leave the channel: the wait passes once the peer is its only
        // client.
        chat.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Launcher.waitFor(() -> R5SharedObject.clientCount("demo_DVT_Lock_ServiceOrder_SO-1002_") == 1);
        // With the lock now held, the save of the first Product box goes through, and the stored
        // SO-1002 picks up "DV-500".
        RecordScreen.views(RecordScreen.pageTitled(record, "Product"), EditText.class).get(0).setText("DV-500");
        RecordScreen.page(record).findViewById(R.id.options_save).performClick();
        Launcher.waitFor(() -> server.store().find("serviceOrders", "entityCode", "SO-1002").toString().contains("DV-500"));
        holder.sharedObject.close();
    }

    @Test
    public void tech1HoldingSO1001AnswersAPeersPingShowsItsMessageAndReleasesTheRecord() throws Exception {
        // A non-holder peer, so it never answers pings itself.
        Peer peer = new Peer("demo_DVT_Lock_ServiceOrder_SO-1001_", false);
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        Launcher.waitFor(() -> !peer.received.isEmpty());
        // The app's first message carries no action; optString turns the missing key into "".
        assertEquals("the holder joins without a ping", "", peer.received.get(0).optString("action"));
        peer.send("ping", null);
        // The app answers the peer's ping with its own userId, "1001".
        assertEquals("1001", peer.last("ping-resp").getString("userId"));

        peer.send("l-chat", "May I update SO-1001?");
        AlertDialog chat = chatWindow(record);
        assertEquals("Robin Counter: May I update SO-1001?", line(chat, 0));
        // For the holder the positive button reads Release rather than Chat.
        assertEquals("Release", chat.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        chat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Release must both delete the lock entry "ServiceOrder:SO-1001" and leave the channel.
        // The peer then receives an "l-release" naming the signed-in user.
        Launcher.waitFor(() -> server.store().find("entityLocks", "id", "ServiceOrder:SO-1001") == null
                && R5SharedObject.clientCount("demo_DVT_Lock_ServiceOrder_SO-1001_") == 1);
        assertEquals("Lock on #SO-1001 is released by Dana Field", peer.last("l-release").getString("message"));
        peer.sharedObject.close();
    }

    /** The chat window of the record screen, once it shows. */
    private static AlertDialog chatWindow(MZActivity_Edit_SO record) {
        // One-element array so the lambda can keep the fragment it found under tag "lock_chat".
        // The wait ends only once that fragment's dialog exists and is showing.
        ChatDialogFragment[] chat = new ChatDialogFragment[1];
        Launcher.waitFor(() -> (chat[0] = (ChatDialogFragment) record.getSupportFragmentManager().findFragmentByTag("lock_chat")) != null
                && chat[0].getDialog() != null && chat[0].getDialog().isShowing());
        return (AlertDialog) chat[0].getDialog();
    }

    private static String line(AlertDialog chat, int index) {
        // Reads the chat list's adapter item at that index, which is a plain String.
        return (String) ((ListView) chat.findViewById(R.id.chat_messages)).getAdapter().getItem(index);
    }
}
