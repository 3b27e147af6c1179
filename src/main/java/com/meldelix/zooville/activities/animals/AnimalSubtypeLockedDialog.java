/*
 * Shows a modal notice that an animal subtype is locked, with a translated title, a translated
 * button label and a body text that embeds the subtype's translated name. The subtype comes from
 * the constructor and is written to the saved state under "subTypeKey". onCreateView reads it back
 * whenever a saved bundle exists, so the text can still be built after the fragment is recreated
 * through the no-argument constructor.
 */
package com.meldelix.zooville.activities.animals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class AnimalSubtypeLockedDialog extends BaseModalDialog {
    @SuppressWarnings("unused")
    public static final String TAG = AnimalSubtypeLockedDialog.class.getSimpleName();

    private EntitySubAnimalType _subtype;

    public AnimalSubtypeLockedDialog() {
        // The no-argument form leaves the subtype null until onCreateView restores it from the
        // saved bundle.
        this(null);
    }

    public AnimalSubtypeLockedDialog(EntitySubAnimalType subtype) {
        super(3);
        setContentViewId(R.layout.animal_subtype_locked_dialog);
        _subtype = subtype;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("subTypeKey", _subtype.getKey());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(_controller.getLocalizationManager().translate("Main", "FamilyLockedPopupTitle"));
        setCancelButtonText(_controller.getLocalizationManager().translate("Main", "FamilyLockedPopupOkay"));
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (null != savedInstanceState) {
            // We have a saved state, use it.
            _subtype = EntitySubAnimalType.getEntitySubTypeAnimalByKey(savedInstanceState.getString("subTypeKey"));
        }
        TTFTextView lockedTextView = (TTFTextView) view.findViewById(R.id.animal_subtype_locked_textview);

        // The subtype key is first translated in the "proto_subtypes" table, and the result fills
        // the "animalSubtype" placeholder of the body string.
        String animalSubTypeString = _controller.getLocalizationManager().translate("proto_subtypes", _subtype.getKey());
        String bodyText = _controller.getLocalizationManager().translate("Main", "FamilyLockedPopupBody", "animalSubtype",
                animalSubTypeString);
        lockedTextView.setText(bodyText);
        return view;
    }
}
