/*
 * Exposes the C2D_MESSAGE permission name as a constant for this package's code.
 */
package com.meldelix.sdk.util;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.meldelix.dreamzoo.permission.C2D_MESSAGE";
    }
}
