package com.zendesk.util;

/**
 * Stand-in for the one member of the Zendesk library's StringUtils that the app calls: no registry
 * here serves that library.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True when the text is one or more digits. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
