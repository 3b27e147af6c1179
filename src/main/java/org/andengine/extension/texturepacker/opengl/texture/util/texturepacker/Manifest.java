/*
 * Holds the same C2D_MESSAGE permission name constant, scoped to the texture packer extension
 * package.
 */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.meldelix.dreamzoo.permission.C2D_MESSAGE";
    }
}
