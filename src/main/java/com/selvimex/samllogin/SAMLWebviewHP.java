package com.selvimex.samllogin;

/**
 * The OpenID sign-in page (extra "isOpenIdSelected"); it returns the provider's response like the SAML one.
 */
public class SAMLWebviewHP extends SAMLWebview {
}
