package com.selvimex.livechat;

/**
 * Listener slot for a record's lock release; SharedObjectHandler keeps and clears it but calls
 * nothing on it (releases reach {@link LChatListener}).
 */
public interface LReleaseListener {
}
