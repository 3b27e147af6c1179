/*
 * Builds the rows of the settings screen: a fixed list of section headings and on/off toggle rows,
 * each toggle bound to a boolean preference key. The list is built once in the constructor, and
 * every adapter method reads it by position. getItemViewType decides whether a row is drawn as a
 * heading text view or as a toggle cell. When a toggle's checkbox is clicked, the new state is
 * written to the user settings and a matching stats count is sent through the application's
 * controller.
 */
package com.meldelix.zooville.ui.settings;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.views.SettingsOnOffCell;
import com.meldelix.zooville.views.TTFTextView;

import java.util.ArrayList;

import org.andengine.R;

public class SettingsListAdapter extends BaseAdapter {

    /**
     * getView uses these as row types; getViewTypeCount must return how many of them exist so that
     * recycled views are only handed back for rows of the same type.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_TOGGLE = 1;
    private static final int NUM_VIEW_TYPES = 2; //increment when adding new types
    private static final String TAG = SettingsListAdapter.class.getSimpleName();
    
    private BaseUserSettings _settings;
    private Context _context;
    private ArrayList<Object> _cellInfo; //hybrid list, any string value will be a header, others will be cell infos 
    private ZMLocalization _localizer;
    
    
    /**
     * The order of adds is the on-screen order: a heading string is followed by that section's
     * toggles, and the last heading has no toggles under it. In each section the first toggle uses
     * background type 0, the middle ones 2 and the last 1, while the single toggle under the
     * second heading uses 3.
     */
    public SettingsListAdapter(Context context, BaseUserSettings settings, ZMLocalization localizer)
    {
        _settings = settings;
        _context = context;
        _localizer = localizer;
        
        _cellInfo = new ArrayList<Object>();
        
        //Setup each of the objects in the list
        _cellInfo.add(_localizer.translate("Main", "SettingsPushNotifs"));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsPNCollect"), "LNCollect", 0));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsPNBreeding"), "LNBreeding", 2));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsPNLandExpansion"), "LNLandExpansion", 2));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsPNCommunity"), "PNCommunity", 2));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsPNGifting"), "PNGifting", 2));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsReminders"), "LocalReminders", 1));
        
        _cellInfo.add(_localizer.translate("Main", "SettingsPNCommunity"));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsMatchMaking"), "Matchmaking", 3));
        
        
        _cellInfo.add(_localizer.translate("Main", "SettingsAudioSettings"));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsMusic"), "MusicOn", 0));
        _cellInfo.add(new SettingsCellInfo(_localizer.translate("Main", "SettingsSound"), "SoundOn", 1));
        
        _cellInfo.add(_localizer.translate("Main", "SettingsAboutCityVille"));
    }
    
    //Standard adapter overloaded functions
    @Override
    public int getItemViewType(int position)
    {
        // The list holds 13 entries. Position 0 is a String and gives VIEW_TYPE_HEADER, position 1
        // is the "LNCollect" cell info and gives VIEW_TYPE_TOGGLE, and position 13 gets null from
        // getItem, so it keeps -1.
        int type = -1; //invalid
        Object curItem = getItem(position);

        if(curItem instanceof SettingsCellInfo)
        {
            type = VIEW_TYPE_TOGGLE;
        }
        else if(curItem instanceof String)
        {
            type = VIEW_TYPE_HEADER;
        }
        
        return type;
    }
    
    @Override 
    public int getViewTypeCount()
    {
        // The -1 fallback from getItemViewType is not counted here.
        return NUM_VIEW_TYPES;
    }
    
    @Override
    public int getCount() {
        return _cellInfo == null? 0 : _cellInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list gives null instead of throwing, which getItemViewType then
        // maps to -1.
        return (position >= 0 && position < _cellInfo.size()) ? _cellInfo.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The list never changes after construction, so a row's position works as its stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cellDisplay;
        int curType = getItemViewType(position);
        
        if(curType == VIEW_TYPE_HEADER)
        {
            //If we have a header, then return a default textview with a string value set 
            TTFTextView newCell;
            // A recycled convertView always has the same row type as this position, so it can be
            // cast straight to the heading view class.
            if(convertView == null)
                convertView = newCell  = new TTFTextView(_context, null);
            else
                newCell = (TTFTextView)convertView;
            
            final Object curObject = getItem(position);
            
            // Headings are drawn without a click handler, and clicking is switched off so they act
            // as static labels.
            if(curObject instanceof String)
                newCell.setText((String)curObject);
            
            //Setup the text view
            newCell.setTextColor(_context.getResources().getColor(R.color.settings_cell_text));
            newCell.setTextSize(15);
            newCell.setPadding(14, 30, 0, 10);
            newCell.setClickable(false);
            

            cellDisplay = newCell;
        }
        else if(curType == VIEW_TYPE_TOGGLE)
        {
            //If we have a toggle cell then set up a custom View, trapping for click events on the checkbox
            //and storing the cell info associated with the value
            
            SettingsOnOffCell newCell;
            if(convertView == null)
            {
                // The click listener is attached only once, when the cell is first created.
                // Because it reads the checkbox tag at click time, a recycled cell writes to
                // whichever setting it currently shows.
                convertView = newCell = new SettingsOnOffCell(_context);
                newCell._checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(v instanceof CheckBox)
                        {
                            CheckBox box = (CheckBox)v;
                            // The tag is set from getItem on each bind. This check skips clicks on
                            // a cell whose tag is not a cell info.
                            if(box.getTag() != null && box.getTag() instanceof SettingsCellInfo)
                            {
                                final SettingsCellInfo cellInfo = ((SettingsCellInfo)box.getTag());
                                // The preference is saved first, then a stat with the same checked
                                // state is sent.
                                _settings.setBoolean(cellInfo._settingsTag, box.isChecked());
                                sendStats(cellInfo, box);
                            }
                        }
                    }
                });
            }
            else
                newCell = (SettingsOnOffCell)convertView;
            
            //Setup the checkbox with the settings cell info, necessary for reference back
            Object curItem = getItem(position);
            // The tag must be set before the checked state is restored, so that the shared
            // listener always finds the right settings key.
            newCell._checkBox.setTag(curItem);
            
            if(curItem instanceof SettingsCellInfo)
            {
                final SettingsCellInfo cellInfo = (SettingsCellInfo)curItem;
                newCell.setBackgroundType(cellInfo._backgroundType);
                newCell.setText(cellInfo._cellTitle);
                // A setting that has never been saved reads as true, so every toggle starts as on.
                newCell._checkBox.setChecked(_settings.getBoolean(cellInfo._settingsTag, true));
            }
            
            cellDisplay = newCell;
        }
        else //no view type set
        {
            // This is only reached for a position where getItem returns neither a String nor a
            // cell info, such as an out-of-range one.
            Log.e(TAG, "Unknown view type in SettingsListAdapter");
            cellDisplay = null;
        }
        
        return cellDisplay;
    }

    
    
    //Helper function that sends a stat when a list item is clicked
    private void sendStats(SettingsCellInfo cellInfo, CheckBox checkBox) {
        // The controller is taken from the application object, so the context's application
        // context must be a DreamZooApplication or the cast throws.
        ZooVilleController controller = ((DreamZooApplication)_context.getApplicationContext()).getController();
        // The branch is chosen by the cell's settings tag. Each branch sends a single count with
        // "on" or "off" from the checkbox, and the push and local notification branches also pass
        // a sub-type. A tag that matches no branch sends nothing.
        if (cellInfo._settingsTag == "Matchmaking") {//Settings MatchMaking
            controller.count("settings", "matchmaking", checkBox.isChecked() ? "on" : "off", null, null, null, "1");
        } else if (cellInfo._settingsTag == "PNCommunity") { //Community PN
            controller.count("settings", "app_pn", checkBox.isChecked() ? "on" : "off", "community", null, null, "1");
        } else if (cellInfo._settingsTag == "LNCollect") { //Collect  LN
            controller.count("settings", "app_ln", checkBox.isChecked() ? "on" : "off", "collect", null, null, "1");
        } else if (cellInfo._settingsTag == "PNGifting") { //Gift PN
            controller.count("settings", "app_pn", checkBox.isChecked() ? "on" : "off", "gifts", null, null, "1");
        } else if (cellInfo._settingsTag == "LocalReminders") {//Reminders LN
            controller.count("settings", "app_ln", checkBox.isChecked() ? "on" : "off", "reminders", null, null, "1");
        } else if (cellInfo._settingsTag == "LNBreeding") { //breeding LN
            controller.count("settings", "app_ln", checkBox.isChecked() ? "on" : "off", "breeding", null, null, "1");
        } else if (cellInfo._settingsTag == "LNLandExpansion") { //land expan LN
            controller.count("settings", "app_ln", checkBox.isChecked() ? "on" : "off", "expansion", null, null, "1");
        } else if (cellInfo._settingsTag == "MusicOn") { //Music on
            controller.count("settings", "background_music", checkBox.isChecked() ? "on" : "off", null, null, null, "1");
        } else if (cellInfo._settingsTag == "SoundOn") { //sound on
            controller.count("settings", "sound_effects", checkBox.isChecked() ? "on" : "off", null, null, null, "1");
        }
    }
    
}
