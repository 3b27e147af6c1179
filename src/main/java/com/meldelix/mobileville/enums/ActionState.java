/*
 * Names three action states: inactive, active and completed; no extra data.
 */
package com.meldelix.mobileville.enums;

public enum ActionState
{
	ACTION_STATE_INACTIVE,
	ACTION_STATE_ACTIVE,
	ACTION_STATE_COMPLETED;
}
