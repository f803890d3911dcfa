package com.selvimex.offlinedataapi;

/**
 * Codes of the local store: the actions recorded with a recent record.
 */
public class OfflineDataConstants {

    /** What the user did with a record. */
    public enum ACTION_ENUM {
        ACTION_VIEW("VIEW");

        private final String actionCode;

        ACTION_ENUM(String actionCode) {
            this.actionCode = actionCode;
        }

        public String getActionCode() {
            return actionCode;
        }
    }
}
