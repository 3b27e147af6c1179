/*
 * Lists road types as plain constants with no keys, identified only by name and ordinal.
 */
package com.meldelix.mobileville.enums;

public enum RoadType {
    PLAIN,
    STONE,
    DIRT,
    GRAVEL,
    BRICK,
    PLAIN_NF,
    STONE_NF,
    DIRT_NF,
    GRAVEL_NF,
    BRICK_NF,
    HOLIDAY,
    DINO;
}
