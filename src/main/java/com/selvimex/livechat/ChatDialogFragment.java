package com.selvimex.livechat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.selvimex.androidutils.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lock chat window; its message buffer is shared process-wide and cleared when the handler
 * closes the channel. It shows the messages so far, sends the typed one as "l-chat" and shows
 * each "l-chat" and "l-release" received; the lock holder can Release the record from it, and a
 * holder's release lets this user take the record. Closing it closes the channel.
 */
public class ChatDialogFragment extends DialogFragment implements LChatListener {

    public static ArrayList<String> messageBuffer;
    private ArrayAdapter<String> adapter;
    private AppCompatActivity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedObjectHandler handler = SharedObjectHandler.getInstance();
        activity = (AppCompatActivity) getActivity();
        if (messageBuffer == null) {
            messageBuffer = handler.getMessageBuffer() != null ? handler.getMessageBuffer() : new ArrayList<String>();
        }
        View view = activity.getLayoutInflater().inflate(R.layout.lock_chat_dialog, null);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, messageBuffer);
        ((ListView) view.findViewById(R.id.chat_messages)).setAdapter(adapter);
        final EditText text = view.findViewById(R.id.chat_text);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().trim().isEmpty()) {
                    send("l-chat", text.getText().toString().trim());
                    text.setText("");
                }
            }
        });
        handler.setLChatListener(this);
        handler.setChatWinowOpened(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Chat").setView(view)
                .setNegativeButton("Close", null);
        if (handler.isLockedUser()) {
            builder.setPositiveButton("Release", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    send("l-release", handler.getReleaseLockMessage());
                    ((MZActivity_Edit_SO) activity).performEntityLockOperation(null, activity, true, false);
                }
            });
        }
        return builder.create();
    }

    /** Sends the text over the record's shared object as this user's message of the action. */
    private void send(String action, String text) {
        SharedObjectHandler handler = SharedObjectHandler.getInstance();
        JSONObject message = new JSONObject();
        try {
            message.put("action", action);
            message.put("soKey", handler.getStreamName() + System.currentTimeMillis());
            message.put("user", handler.getUserName());
            message.put("userId", handler.getUserId());
            message.put("message", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.sendMessage(message);
    }

    /**
     * A chat message shows as "user: text", a release as its text. Another user's release lets this
     * user take the record: it is taken over, as the holder's own release may not have reached the
     * server yet.
     */
    @Override
    public void onLchatResponse(final JSONObject message) {
        final String userId = SharedObjectHandler.getInstance().getUserId();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean release = "l-release".equalsIgnoreCase(message.optString("action"));
                adapter.add(release ? message.optString("message") : message.optString("user") + ": " + message.optString("message"));
                if (release && !message.optString("userId").equals(userId)) {
                    ((MZActivity_Edit_SO) activity).performEntityLockOperation(null, activity, false, true);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        SharedObjectHandler.getInstance().closeConnections();
    }
}
