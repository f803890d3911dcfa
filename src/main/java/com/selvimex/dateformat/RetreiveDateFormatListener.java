package com.selvimex.dateformat;

import com.selvimex.domain.MizeResponse;

/**
 * Receives the date formats the back-end offers.
 */
public interface RetreiveDateFormatListener {

    void onDateFormatTaskStarted();

    void OnDateFormatTaskCompleted(MizeResponse response);
}
