package com.selvimex.androidutils;

/**
 * Receives the outcome of a device-security check or prompt. Codes are the platform's biometric codes
 * (1 hardware unavailable, 7 locked out, 11 none enrolled, 12 no hardware, 13 the prompt's other button).
 */
public interface DeviceSecurityListener {

    void onAuthenticationSuccess(boolean isSuccess, int errorCode, CharSequence errString);

    void onBiometricError(int errorCode);
}
