/*
 * All network work runs in doInBackground. It returns the cookie and the redirect address as a
 * two-element array, or null after recording a message in error. onPostExecute then calls exactly
 * one of the two listener methods.
 */
package com.selvimex.samllogin;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Posts the identity provider's SAML (or OpenID) response with its relay state and the device details to the
 * back-end's sign-in address as a form, and hands the session cookie (PLAY_SESSION) it sets, with the address it
 * redirects to, to the listener.
 */
public class SamlLoginAsync extends AsyncTask<Void, Void, String[]> {

    private final String url;
    private final String samlResponse;
    private final String relayState;
    private final SamlLoginListener listener;
    private final Bundle extras;
    /**
     * Written on the background thread and read in onPostExecute only when the result is null.
     */
    private String error;

    public SamlLoginAsync(Context context, String url, String samlResponse, String relayState, SamlLoginListener listener,
            Bundle extras) {
        this.url = url;
        this.samlResponse = samlResponse;
        this.relayState = relayState;
        this.listener = listener;
        this.extras = extras;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // A null response or relay state is sent as an empty value rather than being left out.
            form.append("SAMLResponse=").append(URLEncoder.encode(samlResponse == null ? "" : samlResponse, "UTF-8"));
            form.append("&RelayState=").append(URLEncoder.encode(relayState == null ? "" : relayState, "UTF-8"));
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Each extra becomes one more form field, with its value encoded through
                    // String.valueOf, so a null value is sent as "null".
                    form.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(extras.get(key)), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so the Set-Cookie and Location headers of this first
            // reply can be read.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            String cookie = null;
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Header names are compared ignoring case; the entry with a null key is skipped.
                if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) {
                    for (String value : header.getValue()) {
                        if (value.startsWith("PLAY_SESSION")) {
                            // Only the name=value part is kept, plus a trailing ';'. For example,
                            // "PLAY_SESSION=x; Path=/; HttpOnly" becomes "PLAY_SESSION=x;". If
                            // several headers match, the last one wins.
                            cookie = value.split(";")[0] + ";";
                        }
                    }
                }
            }
            // A reply without the session cookie counts as failure whatever its status code, and
            // the code is quoted in the message.
            if (cookie == null) {
                error = "No session returned (HTTP " + status + ")";
                return null;
            }
            // Location is null when the reply does not redirect; the listener then receives null
            // as returnUrl.
            return new String[]{cookie, connection.getHeaderField("Location")};
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        // On failure, error holds the exception message, which may itself be null.
        if (result != null) {
            listener.onSamlLoginSuccess(result[0], result[1]);
        } else {
            listener.onSamlLoginFailure(error);
        }
    }
}
