package com.selvimex.livechat;

import org.json.JSONObject;

/**
 * Hears the lock chat ("l-chat") and lock release ("l-release") messages of a record's channel.
 */
public interface LChatListener {

    void onLchatResponse(JSONObject message);
}
