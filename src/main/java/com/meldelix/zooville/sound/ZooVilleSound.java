/*
 * An interface that holds only string constants naming sound assets, grouped by comments into
 * foley, music and ambience, the safari mini-game and the mini-games, and it declares no methods.
 * Callers use these names in place of literal strings. Most values are the constant's name in
 * lower case, but several are not, so a lookup has to use the value exactly as written.
 */
package com.meldelix.zooville.sound;

/**
 * Turns off the IDE's spelling inspection for this interface, whose names and values include terms
 * like "doober", "freebee" and "ambloop".
 */
@SuppressWarnings("SpellCheckingInspection")
public interface ZooVilleSound {

    // Sounds Foley
    public static final String POP_OUT_01 = "pop_out_01";
    /**
     * Fields declared in an interface are implicitly public, static and final, so these modifiers
     * add nothing. Because every value is a compile-time constant, Java copies it into each class
     * that uses it, and changing a value means recompiling those classes.
     */
    public static final String MENU_CLOSE_02 = "menu_close_02";
    public static final String CURRENCY_BUTTON = "currency_button";
    public static final String GOOD_OUTCOME_01 = "good_outcome_01";
    public static final String GOOD_OUTCOME_02 = "good_outcome_02";
    public static final String BAD_OUTCOME_01 = "bad_outcome_01";
    public static final String BAD_OUTCOME_02 = "bad_outcome_02";
    public static final String SUCCESS_01 = "success_01";
    public static final String SUCCESS_02 = "success_02";
    public static final String FAILURE_01 = "failure_01";
    public static final String FAILURE_02 = "failure_02";
    public static final String RESULTS_01 = "results_01";
    public static final String RESULTS_02 = "results_02";
    public static final String RESULTS_03 = "results_03";
    public static final String ANIMAL_WASH = "animal_wash";
    public static final String ANIMAL_EATING_01 = "animal_eating_01";
    public static final String ANIMAL_EATING_02 = "animal_eating_02";
    public static final String ANIMAL_PLACE = "animal_place";
    public static final String ANIMAL_SELECT = "animal_select";
    public static final String ANIMAL_SELECT_02 = "animal_select_02";
    public static final String FRUIT_PICKUP = "fruit_pickup";
    public static final String FRUIT_DROP = "fruit_drop";
    public static final String COIN_UP = "coin_up";
    public static final String CLICK_02 = "click_02";
    public static final String CLICK_03 = "click_03";
    public static final String BABY_ARRIVE = "baby_arrive";
    public static final String STORK_ARRIVE = "stork_arrive";
    /**
     * The looping and one-shot variants of the flies sound are separate assets with separate
     * names.
     */
    public static final String FLIES_LP = "flies_lp";
    public static final String FLIES_ONESHOT = "flies_oneshot";
    /**
     * LEVEL_UP_02 ("level_up_02") and LEVELUP ("levelup") are two different strings, so swapping
     * one constant for the other selects a different asset.
     */
    public static final String LEVEL_UP_02 = "level_up_02";
    public static final String COINS = "coins";
    public static final String LOCKED_01 = "locked_01";
    public static final String ADD_MATE = "add_mate";
    public static final String FLAT_TIRE = "flat_tire";
    public static final String DOOBER_COLLECT_XP = "doober_collect_xp";
	public static final String SNORE = "snore";
    /**
     * The two timer sounds differ only in their "_a" and "_b" suffixes, and each is its own name.
     */
    public static final String MINI_TIMER_A = "mini_timer_a";
    public static final String MINI_TIMER_B = "mini_timer_b";
    public static final String GOALS_CLOSE = "goals_close";
    public static final String GOALS_COLLECT = "goals_collect";
    public static final String MINI_SELECT = "mini_select";
    public static final String PURCHASE_PREM = "purchase_prem";
    public static final String PURCHASE_FREEBEE = "purchase_freebee";
    public static final String PURCHASE_COIN = "purchase_coin";
    public static final String PURCHASE_BALLOON = "purchase_balloon";
    public static final String CHECK_IN = "check_in";
    public static final String PLACEMENT_ACCEPT = "placement_accept";
    public static final String PLACEMENT_CANCEL = "placement_cancel";
    public static final String DISMISS = "dismiss";
    public static final String CONGRATS = "congrats";
    public static final String LEVELUP = "levelup";
    public static final String TAB = "tab";
    public static final String ACHIEVEMENT_UNLOCKED = "achievement_unlocked";

    // Music and ambience
    public static final String ZOO_AMBIENCE = "zoo_ambience";
	public static final String ZOO_LOADING_THEME = "zoo_loading_theme";
	public static final String ZOO_LOADING_STING = "zoo_loading_sting";
    public static final String ZOO_LOADING_LOOP = "zoo_loading_loop";
    public static final String VISIT_LOOP = "visit_loop";

    // Safari mini-game
    public static final String SAFARI_SELECT = "safari_select";
    public static final String SAFARI_MORE = "safari_more";
    public static final String SAFARI_WIN = "safari_win";
    public static final String SAFARI_QUIT = "safari_quit";
    public static final String SAFARI_LOOP = "safari_loop";
    /**
     * This value does not follow the lower-case-name pattern. It contains a space and extra words,
     * so any lookup must match it character for character, space included.
     */
    public static final String AMBLOOP_JEEP = "ambloop_10 jeep_short_mon";

    /**
     * Unlike the other values, this one has upper-case letters and a file extension, so it names a
     * file directly rather than a bare asset key.
     */
    public static final String SFX_UI_HUDM4A = "sfx_ui_HUD.m4a";

    public static final String MENU_DRAWER_OPEN = "menu_drawer_open";
    public static final String MENU_DRAWER_CLOSE = "menu_drawer_close";
    public static final String MENU_OPEN = "menu_open";

    // Mini-games
    public static final String MINIGAME_TAP = "minigame_tap";
    public static final String MINIGAME_WASH = "minigame_wash";
    public static final String MINIGAME_BADTAP = "minigame_badtap";
    public static final String MINIGAME_SUCCESS = "minigame_success";
    public static final String MINIGAME_FAILURE = "minigame_failure";
    public static final String MINIGAME_FEEDSUCCESS = "minigame_feedsuccess";
    public static final String MINIGAME_FEEDFAIL = "minigame_feedfail";

    public static final String MENU_SUBTLE = "menu_subtle";
    /**
     * This is an alias, not a separate asset: it resolves to "menu_subtle", so changing
     * MENU_SUBTLE also changes the sound for selecting a placeable.
     */
    public static final String SELECT_PLACEABLE = MENU_SUBTLE;
    public static final String PREMIUM_CURRENCY = "premium_currency";
    public static final String REGULAR_CURRENCY = "regular_currency";

}
