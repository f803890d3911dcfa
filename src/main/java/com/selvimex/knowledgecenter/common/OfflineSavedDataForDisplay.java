package com.selvimex.knowledgecenter.common;

/**
 * A knowledge record saved for offline use, as listed on the results screen.
 */
public class OfflineSavedDataForDisplay {
}
