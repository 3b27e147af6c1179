/*
 * Holds the C2D_MESSAGE permission name as a string constant under a nested permission class.
 */
package com.meldelix.sdk.sgs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.meldelix.dreamzoo.permission.C2D_MESSAGE";
    }
}
