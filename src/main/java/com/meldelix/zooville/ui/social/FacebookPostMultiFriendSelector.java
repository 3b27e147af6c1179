/*
 * A friend selector whose cells show a post button instead of an invite checkbox. When it is built
 * from XML attributes, only one friend can be selected at a time.
 */
package com.meldelix.zooville.ui.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FacebookPostMultiFriendSelector extends MultiFriendSelector {

    public FacebookPostMultiFriendSelector(Context context) {
        super(context);
    }

    /**
     * Only this constructor clears _multiSelect, so the Context-only constructor keeps whatever
     * the base class sets.
     */
    public FacebookPostMultiFriendSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Restrict to a single friend selected at a time
        _multiSelect = false;
    }

    protected FacebookFriendGridCell generateItemView() {
        FacebookFriendGridCell postButton = new FacebookFriendGridCell(getContext(), _facebookManager);
        postButton.localize(_lm);
        postButton._shouldUseCheckLayout = false;
        postButton.setCheckLayoutVisible(false);
        postButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onGridCellClick((FacebookFriendGridCell) v);
            }
        });
        // Each cell gets a weight of 1 / _numberOfColumns, so four columns give 0.25 each.
        postButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f / _numberOfColumns
                ));

        // A non-null action text replaces the localized post label that localize set above, and a
        // null one leaves that label in place.
        if (_actionButtonText != null) {
            postButton.setActionText(_actionButtonText);
        }

        return postButton;
    }
}
