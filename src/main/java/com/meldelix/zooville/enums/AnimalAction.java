/*
 * Enumerates three animal action values: idle, cleaning and petting.
 */
package com.meldelix.zooville.enums;

public enum AnimalAction {
    Idle,
    Cleaning,
    Petting
}
