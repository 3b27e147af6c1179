/*
 * Holds the state of a mood bubble: the current mood, a fade-out flag and the chosen food icon
 * name, which MoodBubbleVisual reads on each managed update. Setting HUNGRY from any other mood
 * picks a random icon from HUNGRY_ICONS, while setting HUNGRY again keeps the same icon. Every
 * setMood call clears the inherited gone flag so the bubble shows again, and hideMood and showMood
 * toggle that flag through setGone.
 */
package com.meldelix.zooville.visual.moodbubble;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;

import org.andengine.util.adt.array.ArrayUtils;

public class MoodBubble extends VisualData {
    /**** Public Enums	                           		    			    		 ****/
    /********************************************************************************/
    /** @enum Mood
    * Moods a mood bubble can show.
    */
    public enum Mood {
        /**
         * Currently the only mood for which the visual builds an icon sprite.
         */
        HUNGRY,
        /**
         * The visual hides the thought cloud entirely for this mood.
         */
        HAPPY,
        /**
         * Default mood: the visual shows the empty thought cloud with no icon.
         */
        UNNAMED
    }

    /****************************************************************************/

    /**** Public Static Variables	     		 							****/
    /****************************************************************************/
    public static final String[] HUNGRY_ICONS = {"mg_emote_bacon.png", "mg_emote_bamboo.png", "mg_emote_banana.png",
                                "mg_emote_carrot.png", "mg_emote_chicken_leg.png", "mg_emote_cookie.png",
                                "mg_emote_corn.png", "mg_emote_cupcake.png", "mg_emote_egg.png", "mg_emote_fish.png",
                                "mg_emote_hamburger.png", "mg_emote_hotdog.png", "mg_emote_lettuce.png",
                                "mg_emote_meat.png", "mg_emote_pizza.png", "mg_emote_radish.png", "mg_emote_toast.png"};

    /****************************************************************************/

    /**** Member Variables	  		                						   ****/
    /****************************************************************************/
    public boolean _fadeOut;

    /**
     * Null until the first switch to HUNGRY; the visual loads its icon by this name.
     */
    private String _hungryIconImageName;

    /**
     * Public and read directly by the visual, which compares it to its own cached mood to detect
     * changes.
     */
    public Mood _mood;

    /****************************************************************************/


    /****
     * Constructor	     	                                				   ****/
    /****************************************************************************/

    public MoodBubble() {
        // Starts as UNNAMED, not null, so the visual's first update already sees a mood.
        _mood = Mood.UNNAMED;
    }

    /****************************************************************************/

    /**** Public Methods				 	                            		****/
    /****************************************************************************/

    @Override
    public MoodBubbleVisual getVisual() {
        // The cast holds only when the attached visual is a MoodBubbleVisual.
        return (MoodBubbleVisual) super.getVisual();
    }

    public void setMood(final Mood mood, final boolean fadeOut) {
        // Picks a new icon only when entering HUNGRY: HAPPY to HUNGRY picks one, HUNGRY to HUNGRY
        // keeps the current icon.
        if (mood == Mood.HUNGRY && _mood != Mood.HUNGRY) {
            String randomIcon = ArrayUtils.random(HUNGRY_ICONS);
            setHungryIconImageName(randomIcon);
        }
        _mood = mood;
        // When true, the visual waits two seconds, fades over one, then calls hideMood and clears
        // this flag.
        _fadeOut = fadeOut;
        //When a mood is set we have to show it
        _gone = false;
    }

    public void setMood(final Mood mood) {
        // Shows the mood without fading it out.
        setMood(mood, false);
    }

    public void hideMood() {
        // The visual's fade also ends by calling this.
        setGone(true);
    }

    public void showMood() {
        setGone(false);
    }

    /****************************************************************************/

    /**** Getters & Setters		 	                            				****/
    /****************************************************************************/
    public String getHungryIconImageName() {
        return _hungryIconImageName;
    }

    public void setHungryIconImageName(String _hungryIconImageName) {
        this._hungryIconImageName = _hungryIconImageName;
    }

    /****************************************************************************/
}
