/*
 * Receives the context menu's events: an action id with its animal, and close.
 */
package com.meldelix.zooville.views.hud;

import com.meldelix.zooville.entity.ZooAnimalEntity;

public interface SelectedAnimalContextMenuListener {
	void animalActionButtonClicked(String actionId, ZooAnimalEntity zooAnimal);
	void closeButtonClicked();
}
