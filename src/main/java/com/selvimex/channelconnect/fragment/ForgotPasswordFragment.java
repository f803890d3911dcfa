/*
 * Checks the trimmed login id, then posts it as JSON {"loginId": ...} to Services.FORGOT_PASSWORD
 * through GenericPostDataAsyncTaskPost and writes the outcome into the message TextView. When the
 * reply carries app messages, the first one is shown, whatever the status. A SUCCESS status
 * without messages shows the sent text. Any other reply, including none, shows the failure text.
 * Back hands control to the activity's onBackPressed.
 */
package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.AsyncTaskListener;
import com.selvimex.channelconnect.R;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.pdimanager.Services;

import org.json.JSONObject;

/**
 * Forgot password: the user's login id; Submit posts it to Services.FORGOT_PASSWORD and shows the back-end's
 * answer (an empty login id is refused before anything is sent); Back returns to the login screen.
 */
public class ForgotPasswordFragment extends Fragment {

    /**
     * Both views are looked up in onCreateView, which must have run before submit or showMessage
     * touch them.
     */
    private EditText loginId;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_password_fragment, container, false);
        loginId = (EditText) view.findViewById(R.id.et_forgot_login_id);
        message = (TextView) view.findViewById(R.id.txt_forgot_password_message);
        view.findViewById(R.id.btn_forgot_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        view.findViewById(R.id.btn_forgot_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    private void submit() {
        // Whitespace-only input counts as empty, so "   " is refused before any request is made.
        if (loginId.getText().toString().trim().isEmpty()) {
            showMessage(getString(R.string.forgot_pwd_empty_login_id));
            return;
        }
        try {
            JSONObject post = new JSONObject();
            // The trimmed value is sent, so " user1 " goes out as "user1".
            post.put("loginId", loginId.getText().toString().trim());
            Bundle bundle = new Bundle();
            bundle.putString("URL", Services.FORGOT_PASSWORD);
            bundle.putString("postString", post.toString());
            new GenericPostDataAsyncTaskPost(getActivity(), bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    // App messages are checked first, so a server text explains the outcome even
                    // when the status is SUCCESS.
                    if (result != null && result.getMeta() != null && result.getMeta().getAppMessages() != null
                            && !result.getMeta().getAppMessages().isEmpty()) {
                        // The first list entry is cast to AppMessage, so the list must hold
                        // AppMessage objects.
                        showMessage(((AppMessage) result.getMeta().getAppMessages().get(0)).getShortDesc());
                    } else if (result != null && result.getMeta() != null && "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
                        // Reached only when there are no app messages and the status is SUCCESS,
                        // in any letter case.
                        showMessage(getString(R.string.forgot_pwd_sent));
                    } else {
                        showMessage(getString(R.string.forgot_pwd_failed));
                    }
                }

                @Override
                public void OnTaskInProgress(int percentage) {
                }
            }).execute();
        } catch (Exception e) {
            // A failure while building or starting the request is only printed, and the user sees
            // no message.
            e.printStackTrace();
        }
    }

    private void showMessage(String text) {
        // The message view is made visible each time it is set, so the latest outcome replaces any
        // earlier one.
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }
}
