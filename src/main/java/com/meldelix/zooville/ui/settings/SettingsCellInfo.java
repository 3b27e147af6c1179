package com.meldelix.zooville.ui.settings;

/**
 * Plain data holder for one toggle row in the settings list.
 */
public class SettingsCellInfo
{
 //Fields
 
 /* Class that tracks information that each settings list adapter cell will need
  * 
  * _cellTitle: Title of the cell
  * _settingsTag: Internal tag that refers to the settings entry in the preferences.
  * _backgroundType: See the SettingsOnOffCell variables for an explanation of this field.
  */
    public String _cellTitle;
    /**
     * Key passed to BaseUserSettings getBoolean/setBoolean, and also matched in sendStats.
     */
    public String _settingsTag;
    /**
     * Passed unchanged to SettingsOnOffCell.setBackgroundType.
     */
    public int _backgroundType;
    
    public SettingsCellInfo(String title, String settingsTag, int backgroundType)
    {
        _cellTitle = title;
        _settingsTag = settingsTag;
        _backgroundType = backgroundType;
    }
}
