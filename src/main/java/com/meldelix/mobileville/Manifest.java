/*
 * Holds the name of one custom permission as a constant.
 */
package com.meldelix.mobileville;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE=
                "com.meldelix.dreamzoo.permission.C2D_MESSAGE";
    }
}
