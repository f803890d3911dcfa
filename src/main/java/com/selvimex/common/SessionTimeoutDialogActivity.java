/*
 * Shows a session-expiry warning with a live seconds countdown and Renew and Cancel buttons,
 * started from SessionTimeoutService when the remaining session time is near the configured
 * warning window. When the countdown runs out, it opens the session-expired screen through an
 * action intent and closes itself. Renew cancels the countdown and asks the server to renew the
 * session. Once that task completes, it sets an exact alarm that fires SessionTimeoutReceiver for
 * the next check. onDestroy cancels the timer and dismisses the dialog so neither outlives the
 * activity.
 */
package com.selvimex.common;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.appproperties.AppPropertiesHolder;
import com.selvimex.domain.MizeResponse;

import java.util.Calendar;

public class SessionTimeoutDialogActivity extends AppCompatActivity {
    long minimumSessionTimeOut=0L;
    private CountDownTimer countDownTimer;
    private Dialog renewDialog;
    /**
     * Warning window length, held in seconds until showRenewDialog converts it to milliseconds for
     * the countdown.
     */
    long timeLeft = 0L;
    /**
     * Whole seconds last written into the message.
     */
    long timeLeftTxt = 0L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_timeout);
        // Long.parseLong throws NumberFormatException for a non-numeric setting, which would stop
        // onCreate before the dialog appears.
        minimumSessionTimeOut= Long.parseLong(AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().
                getMinimumSessionTimeInSeconds());
        showRenewDialog(); // Dialog being shown
    }

    private void showRenewDialog() {
           final Dialog dialog = new Dialog(SessionTimeoutDialogActivity.this);
           // Kept in a field so onDestroy can dismiss it.
           renewDialog = dialog;
           dialog.setContentView(R.layout.generic_alert_layout);

           TextView alertTitle = ((TextView) dialog.findViewById(R.id.alertTitle));
           final TextView messageView = ((TextView) dialog.findViewById(R.id.message));
           Button btnCancel = (Button) dialog.findViewById(R.id.btn_negative);
           Button btnRenew = (Button) dialog.findViewById(R.id.btn_positive);

           timeLeft = Long.parseLong(AppPropertiesHolder.getInstance().getAppProperties().
               getClientProperties().getMinimumSessionTimeInSeconds());// Time set to auto popup dialog

           String sessionMessage = LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.LABEL_SES_TIMEOUT_MSG),
                   getResources().getString(R.string.SES_TIMEOUT_MSG));
           // The localized message must contain the 's' token; the text before and after it is
           // kept so the seconds can be inserted between them, and index 1 below exists only if
           // the token is present.
           final String[] dialogTextParts = sessionMessage.split("'s'"); // message text around the 's' placeholder for the seconds
           String labelRenew = LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.LABEL_RENEW),
                   getResources().getString(R.string.RENEW));
           String strCancel = LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.cancel),
                   getResources().getString(R.string.cancel));

           btnRenew.setText(labelRenew);
           btnCancel.setText(strCancel);

           // Shows the full window, for example 60, before the first tick arrives.
           messageView.setText(dialogTextParts[0] + timeLeft + dialogTextParts[1]);
           alertTitle.setText("Info");

           btnCancel.setVisibility(View.VISIBLE);
           btnRenew.setVisibility(View.VISIBLE);
           //closing the dialog on clicking Cancel button
           btnCancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Finishing the activity runs onDestroy, which cancels the countdown, so Cancel
                   // closes the warning without launching the expired screen from here.
                   if (dialog != null && dialog.isShowing()) {
                       dialog.dismiss();
                       finish();
                   }
               }
           });

           btnRenew.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   dialog.dismiss();
                   // Cancelled before the renewal request so onFinish cannot send the user to the
                   // expired screen while the request is in flight.
                   countDownTimer.cancel();
                   renewSession();
               }
           });

        // Seconds to milliseconds: 60 becomes 60000, ticking once per second.
        timeLeft *= 1000;
        countDownTimer = new CountDownTimer(timeLeft, 1000) { // 1000 = 1 second interval
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 59999 ms shows as 59.
                timeLeftTxt = millisUntilFinished / 1000;
                messageView.setText(dialogTextParts[0] +
                        timeLeftTxt + dialogTextParts[1]);
            }
            public void onFinish() {
                try {
                    Intent notificationIntent = new Intent("com.selvimex.actvity_to_open_if_session_timeout");
                    Intent activityIntent = new Intent(notificationIntent);
                    // Restricting the action intent to this app's package means only one of its
                    // own activities can receive it.
                    activityIntent.setPackage(getPackageName());
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and
                    // closes the activities above it; NEW_TASK lets it start outside this
                    // activity's task.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Tells the target screen that it was opened because the session ran out.
                    activityIntent.putExtra("isSessionExpired",true);
                    startActivity(activityIntent);
                } catch (Exception e) { e.printStackTrace();
                } finally {
                    // In finally so the warning closes even when starting the target activity
                    // throws.
                    finish();
                }

            }
        }.start();

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from starting the expired screen after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (renewDialog != null && renewDialog.isShowing()) {
            renewDialog.dismiss();
        }
        super.onDestroy();
    }

    private void renewSession() {
        Bundle params = new Bundle();
        params.putString("URL", "/renewSession");
        params.putString("REQUEST_TYPE", "GET");
        // Completion alone triggers finish and rescheduling; the returned MizeResponse is not
        // inspected.
        new GenericAsyncTask(SessionTimeoutDialogActivity.this, params, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }
            @Override
            public void OnTaskCompleted(MizeResponse result) {
                try{
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // In finally so the next check is scheduled even if finish throws.
                    initiateSessionTimer();
                }
            }
            @Override
            public void OnTaskInProgress(int percent) {
            }
        }).execute();
    }

    private void initiateSessionTimer() {
        if (AppPropertiesHolder.getInstance() != null &&
                AppPropertiesHolder.getInstance().getAppProperties() != null &&
                AppPropertiesHolder.getInstance().getAppProperties().getClientProperties() != null &&
                AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getSessionMaxAge() != null &&
                AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getMinimumSessionTimeInSeconds() != null) {
            // Next check time in seconds: the renewed session's sessionMaxAge minus the warning
            // window. For example, 1800 - 60 = 1740.
            long sessionMins = Long.parseLong(AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getSessionMaxAge()) -
                    Long.parseLong(AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getMinimumSessionTimeInSeconds());
            Log.i("Jordan", "SessionTimeoutDialogActivity :: renewing Timer: " + sessionMins);
            sessionMins *= 1000;

            // A non-positive delay, which happens when the warning window is not shorter than
            // sessionMaxAge, schedules nothing.
            if (sessionMins > 0) {
                Intent intent = new Intent(SessionTimeoutDialogActivity.this, SessionTimeoutReceiver.class);
                // Same receiver intent and request code 0 as in SessionTimeoutService, so this
                // alarm replaces any pending check instead of adding a second one.
                PendingIntent sender = PendingIntent.getBroadcast(SessionTimeoutDialogActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
                am.setExact(AlarmManager.RTC_WAKEUP, (Calendar.getInstance().getTimeInMillis() + sessionMins), sender);
            }
        }
    }
}
