/*
 * Lets an entity be switched into or out of detail mode.
 */
package com.meldelix.zooville.entity;

public interface IDetailModeEntity
{
	void setDetailMode(boolean active);
}
