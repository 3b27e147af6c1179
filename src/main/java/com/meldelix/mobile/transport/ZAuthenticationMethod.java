/*
 * Lists the ways a session can be authenticated.
 */
package com.meldelix.mobile.transport;

public enum ZAuthenticationMethod {
    None,
    ZLive,
    SocialNetwork
}
