/*
 * Holds the C2D_MESSAGE permission name as a compile-time constant.
 */
package com.meldelix.dreamzoo;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.meldelix.dreamzoo.permission.C2D_MESSAGE";
    }
}
