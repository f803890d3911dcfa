package com.selvimex.androidutils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * The device's own security for quick login: whether biometrics can be used, asking the user to authenticate
 * with them, and whether a screen lock (PIN, pattern, password) is set.
 */
public class DeviceSecurityUtils {

    /** The prompt's other button (use the screen lock instead). */
    public static final int ERROR_USE_SCREEN_LOCK = 13;

    private static final DeviceSecurityUtils instance = new DeviceSecurityUtils();
    private Context context;

    public static DeviceSecurityUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Checks that biometrics can be used; if not, reports the reason through onBiometricError. When they can,
     * either reports success at once or, with {@code authenticate}, asks the user and reports the outcome.
     */
    public void checkBiometricExistence(Context context, boolean authenticate, final DeviceSecurityListener listener) {
        this.context = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            listener.onBiometricError(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE);
            return;
        }
        BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
        int status = biometricManager == null ? BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE : biometricManager.canAuthenticate();
        if (status != BiometricManager.BIOMETRIC_SUCCESS) {
            listener.onBiometricError(status);
            return;
        }
        if (!authenticate) {
            listener.onAuthenticationSuccess(true, 0, null);
            return;
        }
        Executor executor = context.getMainExecutor();
        BiometricPrompt prompt = new BiometricPrompt.Builder(context)
                .setTitle(context.getString(R.string.unlock_app))
                .setNegativeButton(context.getString(R.string.btn_dismiss), executor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAuthenticationSuccess(false, ERROR_USE_SCREEN_LOCK, null);
                    }
                })
                .build();
        prompt.authenticate(new CancellationSignal(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                listener.onAuthenticationSuccess(true, 0, null);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                listener.onAuthenticationSuccess(false, errorCode, errString);
            }
        });
    }

    /** Whether a screen lock (PIN, pattern or password) is set on the device. */
    public boolean checkPatternOrPinExistence() {
        KeyguardManager keyguardManager = context == null ? null : (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }
}
