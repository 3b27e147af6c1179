/*
 * Shows dialog fragments at most once per tag, optionally only after a Facebook login succeeds,
 * and manages the back stack those dialogs are pushed onto. Each show path looks up a fragment by
 * tag and does nothing if one is found. Otherwise it opens a transaction, adds a back stack entry
 * named after the dialog's class and shows the dialog with that transaction. The back stack
 * helpers later treat those entry names as fragment tags, so they can hide or show the dialogs'
 * views or pop every entry at once.
 */
package com.meldelix.zooville.ui.components;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.meldelix.mobileville.social.VilleSocialManager;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.zooville.ui.social.FacebookConnectionListener;

public class DialogFragmentUtil {
    private static final String TAG = DialogFragmentUtil.class.getSimpleName();

    private static final boolean DEBUG_LOGGING = false;

    /**
     * Uses the dialog's simple class name as both the fragment tag and the back stack entry name.
     * A second dialog of the same class is therefore ignored while the first is attached, and
     * changeBackStackVisibility can map the entry back to the dialog. Because the spawn methods
     * are static synchronized, they share one lock on the class.
     */
    public static synchronized void spawnDialogFragment(final DialogFragment dialogFragment, final FragmentManager fragMan) {

        // Skip spawning if a dialog fragment of the same class is already present.
        final String fragTag = dialogFragment.getClass().getSimpleName();
        Fragment previousFragment = fragMan.findFragmentByTag(fragTag);

        if (previousFragment == null) {

            final FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
            fragmentTransaction.addToBackStack(dialogFragment.getClass().getSimpleName());
            dialogFragment.show(fragmentTransaction, fragTag);
        }
    }

    /**
     * When the Facebook session is invalid, the dialog is shown only from the login success
     * callback, after the caller's listener is told of the success. The other login outcomes are
     * only forwarded, and none of them shows the dialog.
     */
    public static synchronized void spawnDialogFragmentRequiresFacebook(final DialogFragment dialogFragment, final FragmentManager fragMan, final VilleSocialManager socialManager, final FacebookConnectionListener fbConnectionListener) {

        final String fragTag = dialogFragment.getClass().getSimpleName();
        Fragment previousFragment = fragMan.findFragmentByTag(fragTag);

        if (previousFragment == null) {

            if (!socialManager.getFacebookManager().isSessionValid()) {
                socialManager.getFacebookManager().login(new FacebookLoginListener() {
                    @Override
                    public void onSuccess() {
                        // The success callback can arrive after other dialogs were spawned, so
                        // launchDialogFragment repeats the tag check before showing anything.
                        fbConnectionListener.onSuccess();

                        //continue launching the dialog fragment
                        launchDialogFragment(dialogFragment, fragMan, socialManager);
                    }

                    @Override
                    public void onInitialConnect() {
                        fbConnectionListener.onInitialConnect();
                    }

                    @Override
                    public void onError() {
                        fbConnectionListener.onError();
                    }

                    @Override
                    public void onCancel() {
                        fbConnectionListener.onCancel();
                    }

                    @Override
                    public void onDialogDismissed() {
                        fbConnectionListener.onDialogDismissed();
                    }
                });

            } else {
                //launch dialog fragment
                launchDialogFragment(dialogFragment, fragMan, socialManager);
            }
        }
    }

    public static synchronized void spawnBaseModalDialogFragment(final BaseModalDialog baseModalDialog, final String tag, final FragmentManager fragMan) {
        spawnBaseModalDialogFragment(baseModalDialog, tag, fragMan, true);
    }

    /**
     * A null or empty tag skips the lookup, so such dialogs are always added. The back stack entry
     * is named after the class, while the fragment tag is the caller's tag, so
     * changeBackStackVisibility finds this dialog only when the two are equal. With show false the
     * transaction is never committed, and nothing changes.
     */
    public static synchronized void spawnBaseModalDialogFragment(final BaseModalDialog baseModalDialog, final String tag, final FragmentManager fragMan, final boolean show) {

        Fragment previousFragment = null;
        if(!TextUtils.isEmpty(tag)){
            previousFragment = fragMan.findFragmentByTag(tag);
        }

        if (previousFragment == null) {

            final FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
            fragmentTransaction.addToBackStack(baseModalDialog.getClass().getSimpleName());

            if(show){
                baseModalDialog.show(fragmentTransaction, tag);
            }
        }
    }

    /**
     * Pops back to the id of the oldest entry with the inclusive flag, which removes that entry
     * and every entry above it. Example: with entries 4, 5 and 6, popping id 4 clears all three.
     * The pop is queued rather than run at once, and a null manager or an empty stack does
     * nothing.
     */
    public static void popBackFullStack(FragmentManager fragMan) {

        // Pop every entry on the back stack, including the first one.
        if(fragMan != null && fragMan.getBackStackEntryCount() > 0){
            FragmentManager.BackStackEntry firstEntry = fragMan.getBackStackEntryAt(0);
            if(firstEntry != null){
                int firstIdInStack = firstEntry.getId();
                fragMan.popBackStack(firstIdInStack, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Showing walks the entries from newest to oldest, and hiding walks them from oldest to
     * newest; with three entries, showing visits indices 2, 1, 0 and hiding visits 0, 1, 2. The
     * manager must not be null.
     */
    public static void changeBackStackVisibility(FragmentManager fragMan, boolean visible) {
        int backStackSize = fragMan.getBackStackEntryCount();

        if (visible) {
            // If visible, start with the last added entry and go down
            for (int i = backStackSize - 1; i >= 0; i--) {
                DialogFragmentUtil.changeBackStackEntryVisibility(fragMan, fragMan.getBackStackEntryAt(i), visible);
            }
        } else {
            // If not visible, start with the first added entry and go up
            for (int i = 0; i < backStackSize; i++) {
                DialogFragmentUtil.changeBackStackEntryVisibility(fragMan, fragMan.getBackStackEntryAt(i), visible);
            }
        }
    }

    /**
     * Treats the entry's name as a fragment tag. Fragments that are not found, or that have no
     * view yet, are left alone. GONE also takes the view out of layout, unlike INVISIBLE.
     */
    private static void changeBackStackEntryVisibility(FragmentManager fragMan, FragmentManager.BackStackEntry backStackEntry, boolean visible) {
        String tag = backStackEntry.getName();
        Fragment fragment = fragMan.findFragmentByTag(tag);

        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs the same steps as spawnDialogFragment but is not synchronized, so when it is called
     * from the login callback it runs without the class lock.
     */
    private static void launchDialogFragment(final DialogFragment dialogFragment, final FragmentManager fragMan, final VilleSocialManager socialManager){
        final String fragTag = dialogFragment.getClass().getSimpleName();
        Fragment previousFragment = fragMan.findFragmentByTag(fragTag);

        if (previousFragment == null) {
            final FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
            fragmentTransaction.addToBackStack(dialogFragment.getClass().getSimpleName());
            dialogFragment.show(fragmentTransaction, fragTag);
        }
    }
}
