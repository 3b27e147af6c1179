/*
 * Declares an empty class with no fields or methods.
 */
package com.meldelix.zooville.cooldown;

public class ZooCooldownManagerUpdateHandler {}
