package com.selvimex.dateformat;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date format the widgets show dates in: the short date pattern of the device locale.
 */
public class DateFormatManager {

    public static SimpleDateFormat getDateFormatForLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        if (format instanceof SimpleDateFormat) {
            return (SimpleDateFormat) format;
        }
        return new SimpleDateFormat("MM/dd/yyyy", locale);
    }
}
