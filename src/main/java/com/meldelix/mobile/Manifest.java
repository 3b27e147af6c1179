/*
 * Declares the same C2D_MESSAGE permission constant under the com.meldelix.mobile package.
 */
package com.meldelix.mobile;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.meldelix.dreamzoo.permission.C2D_MESSAGE";
    }
}
