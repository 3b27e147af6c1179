/*
 * Callback interface that reports a special button click by its integer id.
 */
package com.meldelix.zooville.ui.social;

public interface SpecialButtonClickListener
{
    void specialButtonClicked(int buttonId);
}
