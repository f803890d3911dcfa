package com.selvimex.androidutils.genericform;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state of the generic forms: the locale labels their validation messages are
 * looked up in, and whether the locale data has been cached since the last login.
 */
public class ApplicationContext {

    public static Map<String, String> localeLabelsMap = new HashMap<String, String>();

    public static boolean isLocaleDataCached = false;
}
