// Stand-in for the Firebase analytics connector's internal event checks
// (com.google.firebase.analytics.connector.internal): which origins may log through the connector,
// which event and parameter names are valid, and the origin mark put on a logged event.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class EventRules {
    // The origins that the connector serves: in-app messaging and crash reporting.
    private static final List<String> ORIGINS = Arrays.asList("fiam", "crash", "clx");
    private static final List<String> RESERVED_PREFIXES = Arrays.asList("firebase_", "google_", "ga_");
    private static final int MAX_NAME_LENGTH = 40;
    private static final int MAX_PARAMS = 25;
    private static final int MAX_TEXT_VALUE_LENGTH = 100;
    public static final String ORIGIN_PARAM = "origin";

    private EventRules() {
    }

    public static boolean isOriginAllowed(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }

    /**
     * A name and each parameter key start with a letter, hold letters, digits and underscores,
     * have at most 40 characters and no reserved prefix.
     */
    public static boolean isEventAllowed(String name, Bundle params) {
        if (!isValidName(name)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isValidName(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * At most 25 parameters, each a text of at most 100 characters or a number; the origin mark is
     * set by the connector itself.
     */
    public static boolean isAllowedForOrigin(String origin, String name, Bundle params) {
        if (params.size() > MAX_PARAMS || params.containsKey(ORIGIN_PARAM)) {
            return false;
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                if (((String) value).length() > MAX_TEXT_VALUE_LENGTH) {
                    return false;
                }
            } else if (!(value instanceof Long || value instanceof Integer || value instanceof Double)) {
                return false;
            }
        }
        return true;
    }

    public static void markOrigin(String origin, String name, Bundle params) {
        params.putString(ORIGIN_PARAM, origin);
    }

    private static boolean isValidName(String name) {
        if (name == null || name.isEmpty() || name.length() > MAX_NAME_LENGTH || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
