/*
 * Lets the user change their password. The screen collects the current password and the new one
 * twice, and checks only that the two new entries match. It then posts loginId, oldPassword and
 * newPassword as JSON to /user/changePassword. A reply whose meta status is SUCCESS closes the
 * screen with RESULT_OK. Any other reply shows the first app message's short description, or a
 * generic error text, in errorText and leaves the fields as they are.
 */
package com.selvimex.channelconnect.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.R;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;

import org.json.JSONObject;

import models.UserSessionInfo;

/**
 * Change Password (extra "profile_key" is its title): the user gives the current password and a new one twice;
 * the back-end changes it (POST /user/changePassword) and the screen closes with RESULT_OK, or shows the
 * back-end's message.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private EditText oldPassword, newPassword, confirmPassword;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and action bar are created
        // with it.
        setTheme(R.style.BlueActionBarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        String title = getIntent().getStringExtra("profile_key");
        // A missing profile_key extra falls back to the stock title.
        setTitle(title != null ? title : getString(R.string.change_password_title));
        oldPassword = (EditText) findViewById(R.id.et_old_password);
        newPassword = (EditText) findViewById(R.id.et_new_password);
        confirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        errorText = (TextView) findViewById(R.id.txt_change_password_error);
        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        // Exact, case-sensitive comparison. Two empty fields pass and go to the server.
        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            showError(getString(R.string.password_mismatch));
            return;
        }
        try {
            UserSessionInfo user = CommonUtilities.getInstance().getUserSessionInfo(this);
            JSONObject post = new JSONObject();
            // The login id comes from the session info, or from the stored USER_NAME preference
            // when no session is available.
            post.put("loginId", user == null ? CommonUtilities.getInstance().getPreference(this, "USER_NAME") : user.getLoginId());
            post.put("oldPassword", oldPassword.getText().toString());
            post.put("newPassword", newPassword.getText().toString());
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/user/changePassword");
            bundle.putString("postString", post.toString());
            new GenericPostDataAsyncTaskPost(this, bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    // The status is compared ignoring case, so "success" also counts. Meta must be
                    // present.
                    if (result != null && result.getMeta() != null && "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (result != null && result.getMeta() != null && result.getMeta().getAppMessages() != null
                            && !result.getMeta().getAppMessages().isEmpty()) {
                        // Only the first message is shown, even when several are returned.
                        showError(((AppMessage) result.getMeta().getAppMessages().get(0)).getShortDesc());
                    } else {
                        // Used when there is no reply or it carries no messages.
                        showError(getString(R.string.Login_error));
                    }
                }

                @Override
                public void OnTaskInProgress(int percentage) {
                }
            }).execute();
        } catch (Exception e) {
            // An exception while building or starting the request is only logged; no error text
            // appears.
            e.printStackTrace();
        }
    }

    private void showError(String message) {
        errorText.setText(message);
        // Made visible on each failure. Nothing here hides it again, so an old message stays until
        // the next one replaces it.
        errorText.setVisibility(View.VISIBLE);
    }
}
