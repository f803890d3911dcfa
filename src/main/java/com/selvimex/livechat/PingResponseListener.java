package com.selvimex.livechat;

import org.json.JSONObject;

/**
 * Hears the lock holder's answer ("ping-resp") to this user's ping on a record's channel.
 */
public interface PingResponseListener {

    void onPingRespone(JSONObject message);
}
