package com.selvimex.samllogin;

/**
 * Receives the outcome of posting a SAML / OpenID response to the back-end.
 */
public interface SamlLoginListener {

    void onSamlLoginSuccess(String cookie, String returnUrl);

    void onSamlLoginFailure(String errorMsg);
}
