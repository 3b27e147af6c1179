/*
 * Callback reporting a settings cell's new on/off state.
 */
package com.meldelix.zooville.ui.settings;

public interface SettingsListAdapterToggleListener 
{
    abstract void onCellToggle(SettingsCellInfo changedInfo, boolean status);
}
