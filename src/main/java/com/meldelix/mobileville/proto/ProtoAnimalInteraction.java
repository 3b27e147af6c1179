/*
 * Builds an animal interaction proto from one database row. The constructor reads the interaction
 * type, difficulty bracket and progress bar length, velocity and acceleration by column index. It
 * then turns a JSON array column into BonusMarker ranges, which getBonusMarkers and toString
 * expose.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtoAnimalInteraction extends ProtoBase {
    private static final String FIELD_BONUS_MARKER_START = "start";
    private static final String FIELD_BONUS_MARKER_END = "end";

    private AnimalInteractionType _type;
    private int _difficultyBracket;
    private int _progBarLength, _progBarVelocity, _progBarAcceleration;
    private ArrayList<BonusMarker> _bonusMarkers;

    /** ProtoAnimalInteraction specific fields **/
    public static final String TABLE_NAME = "protoAnimalInteraction";
    public static final String FIELD_INTERACTION_TYPE = "type";
    public static final String FIELD_DIFFICULTY_BRACKET = "difficultyBracket";

    public ProtoAnimalInteraction(Cursor cursor) {
        super(cursor);
        // fixed column positions of the table
        _type = AnimalInteractionType.getAnimalInterationType(getString(cursor, 6));
        _difficultyBracket = getInt(cursor, 2);
        _progBarLength = getInt(cursor, 4);
        _progBarVelocity = getInt(cursor, 5);
        _progBarAcceleration = getInt(cursor, 3);
        // bonus markers info
        _bonusMarkers = new ArrayList<BonusMarker>();
        JSONArray markerArray = getJSONArray(cursor, 1);
        JSONObject jsonMarker;
        int start, end;

        for (int i = 0; i < markerArray.length(); i++) {
            jsonMarker = markerArray.optJSONObject(i);

            if (jsonMarker != null) {
                // A missing or non-numeric start or end reads as -1 so the check below can reject
                // it. Start is not required to be below end.
                start = jsonMarker.optInt(FIELD_BONUS_MARKER_START, -1);
                end = jsonMarker.optInt(FIELD_BONUS_MARKER_END, -1);

                // For [{"start":20,"end":40},{"start":50},"x"] only one marker, 20 to 40, is kept,
                // since the second entry lacks end and the third is not an object.
                if (start >= 0 && end >= 0) {
                    _bonusMarkers.add(new BonusMarker(start, end));
                }
            }
        }
    }

    /*
     * Getters
     */
    public AnimalInteractionType getType() {
        return _type;
    }

    public int getDifficultyBracket() {
        return _difficultyBracket;
    }

    public int getProgressBarAcceleration() {
        return _progBarAcceleration;
    }

    public int getProgressBarLength() {
        return _progBarLength;
    }

    public int getProgressBarVelocity() {
        return _progBarVelocity;
    }

    /**
     * Returns the list held by this proto, so changes a caller makes are seen by later callers.
     */
    public ArrayList<BonusMarker> getBonusMarkers() {
        return _bonusMarkers;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(String.format("Id:%d, length:%d, velocity:%d, acceleration:%d markers:(",
                _objectId, _progBarLength, _progBarVelocity, _progBarAcceleration));

        for (BonusMarker bonus : _bonusMarkers) {
            result.append(bonus.toString());
        }

        return result.append(")").toString();
    }
}
