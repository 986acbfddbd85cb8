package com.melnofen.bbl.utility;

import java.util.Random;

public class ServiceUtility {

    public static Object chkNull(Object value) {
        return value == null ? "" : value;
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randInt(int min, int max) {
        // Example: min 3, max 5 gives nextInt(3) + 3, so 3, 4 or 5.
        return new Random().nextInt((max - min) + 1) + min;
    }
}
