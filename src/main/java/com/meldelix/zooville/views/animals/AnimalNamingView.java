/*
 * Shows a full-screen dialog where the player names one animal entity. The text box starts with
 * the entity's current name, or with a freshly generated one that is stored on the entity at once.
 * Two text watchers keep `_enteredName` in step with the field and clear the random-name flag; the
 * random button regenerates a name and sets the flag again. The name is committed from `onDismiss`
 * through `finalizeAnimalNameAndDismiss`, which validates it, filters profanity, notifies the
 * optional listener and may open the birth certificate view.
 */
package com.meldelix.zooville.views.animals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.NameValidator;
import com.meldelix.zooville.ui.NamingListener;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;

import java.io.IOException;

import org.andengine.R;

/**
 * Dialog for naming one animal. The chosen name is committed only when the dialog is dismissed,
 * whether by the Done button, the keyboard action or any other dismissal, except one caused by a
 * configuration change.
 */
public class AnimalNamingView extends ZDialogFragment {
  public static final String TAG = AnimalNamingView.class.getSimpleName();
  private EditText _animalEditText;
  private ZooAnimalEntity _entity;
  private ProtoEntity _protoEntity;
  private ImageView _animalSnapshot;
  private ZMLocalization _localizer;

  /**
   * Set only by `spawnAnimalNamingView`. After the framework recreates the dialog through the
   * no-argument constructor this stays null, so no callback fires then.
   */
  public NamingListener _animalNamingListener = null;

  /**
   * Name shown when the view was built; at commit it is compared with the entered name to decide
   * whether the name changed.
   */
  private String _startingName = null;
  private String _enteredName = null;
  /**
   * Starts true and stays true for the initial text, because the watchers are attached only after
   * that text is set.
   */
  private boolean _isRandomGenerated = true;

  // Called by the framework
  public AnimalNamingView() {
  }

  // Called internally
  public AnimalNamingView(ZooAnimalEntity entity) {
    _entity = entity;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the entity id is saved; `onCreate` resolves it back to an entity through the
    // controller. With no entity nothing is saved, and the recreated dialog has a null `_entity`.
    if (_entity != null) {
      outState.putInt("entityId", _entity.getEntityId());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    _localizer = _controller.getLocalizationManager();

    if (savedInstanceState != null && savedInstanceState.containsKey("entityId")) {
      // The cast assumes the saved id still maps to a `ZooAnimalEntity`.
      _entity = (ZooAnimalEntity)_controller.getEntity(savedInstanceState.getInt("entityId"));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (_entity != null) {
      _protoEntity = _entity.getProtoEntity();
    }

    View rootView = inflater.inflate(R.layout.animal_naming_layout, container, false);

    _animalEditText = (EditText) rootView.findViewById(R.id.animal_naming_edittext);
    TextView titleText = (TextView) rootView.findViewById(R.id.animal_naming_title_text);
    TextView animalTypeText = (TextView) rootView.findViewById(R.id.animal_naming_animal_type_text);
    TextView progressionText = (TextView) rootView.findViewById(R.id.animal_naming_rarity_progression_text);
    _animalSnapshot = (ImageView) rootView.findViewById(R.id.animal_naming_snapshot);
    ImageView animalRarityProgression = (ImageView) rootView.findViewById(R.id.animal_naming_rarity_type_image);
    ImageView animalRarityBadge = (ImageView) rootView.findViewById(R.id.animal_naming_rarity_badge_image);

    Button randomButton = (Button) rootView.findViewById(R.id.animal_naming_random_button);
    Button doneButton = (Button) rootView.findViewById(R.id.animal_naming_done_button);

    // Without an entity the field stays empty and has no length filter.
    if (_entity != null) {
      _startingName = _entity.getName();

      // A generated name is written to the entity before the user does anything, so accepting it
      // unchanged takes the unchanged path at commit.
      if (_startingName == null) {
        _startingName = _controller.generateBabyNameForEntity(_entity);
        _entity.setName(_startingName);
      }

      _enteredName = _startingName;
      _animalEditText.setText(_startingName);
      _animalEditText.setSelection(_startingName.length());
      // The 32-character cap is installed after the starting name is set, so it governs text set
      // later.
      InputFilter[] FilterArray = new InputFilter[1];
      FilterArray[0] = new InputFilter.LengthFilter(32);
      _animalEditText.setFilters(FilterArray);
    }

    if (_protoEntity != null) {
      String subType = _localizer.translate("proto_subtypes", _protoEntity.getSubAnimalType().getKey());
      titleText.setText(_localizer.translate("Main", "EditNameTitle", "subtype", subType));
      animalTypeText.setText(_protoEntity.getProtoName());

      String progressionString;
      // Counts the star steps left to the top rarity; for example, 5 stars at the maximum and 3
      // for this animal give 2 steps, which picks the progression message; 0 or less picks the
      // already-at-maximum message.
      int stepsToChamp = ZooVilleEntityUtil.getStarCountForRarityType(ZooVilleEntityUtil.MAX_ENTITY_RARITY) -
                         ZooVilleEntityUtil.getStarCountForRarityType(_protoEntity.getRarity());
      if (stepsToChamp > 0) {
        String localizedRarityString = _localizer.translate("Main", ZooVilleEntityUtil.MAX_ENTITY_RARITY.getKey());
        ZMLocalizationObjectToken stepToken = _localizer.translateToken("Main", "Step", stepsToChamp);
        progressionString = _localizer.translate("Main", "EditNameRarityProgression", "count", Integer.toString(stepsToChamp),
                                                 "maxRarity", localizedRarityString, "animalSubtype", subType, "steps", stepToken);
      } else {
        progressionString = _localizer.translate("Main", "EditNameRarityMaxProgression", "animalProtoName", _protoEntity.getProtoName());
      }
      progressionText.setText(progressionString);

      int resId = ZooVilleEntityUtil.getRaritySmallStarsResourceIdForRarityType(_protoEntity.getRarity());
      // A resource id of 0 means no image exists for this rarity, so the layout's image is left as
      // is.
      if (resId != 0) {
        animalRarityProgression.setImageResource(resId);
      }

      resId = ZooVilleEntityUtil.getRarityBadgeResourceIdForRarityType(_protoEntity.getRarity());
      if (resId != 0) {
        animalRarityBadge.setImageResource(resId);
      }

      // `_protoEntity` is set only when `_entity` is non-null, so the genetics lookup is safe
      // here. The snapshot is queued first so that `getSnapshotsAsync` picks it up.
      queueSnapshot(_protoEntity, _animalSnapshot, _entity.getGenetics(), true, false, false);
      getSnapshotsAsync();
    }

    randomButton.setText(_localizer.translate("Main", "EditNameRandomButtonText"));
    doneButton.setText(_localizer.translate("Main", "Done"));

    _animalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
          dismiss();
        }

        // Returning false lets the default editor action handling still run after the dismiss.
        return false;
      }
    });

    _animalEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change, including the random button's own `setText`. That is why the
        // click handler sets the flag back to true after the text is set.
        _isRandomGenerated = false;
      }
    });

    _animalEditText.addTextChangedListener(_nameTextWatcher);

    randomButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        _enteredName = _controller.generateBabyNameForEntity(_entity);
        _animalEditText.setText(_enteredName);
        _animalEditText.setSelection(_enteredName.length());

        // Must come after `setText`, whose change callback has just cleared the flag.
        _isRandomGenerated = true;
      }
    });

    doneButton.setOnClickListener(new ShieldedOnClickListener() {
      @Override
      public void onClickImpl(View v) {
        // Dismissing routes through `onDismiss`, which commits the name.
        dismiss();
      }
    });

    return rootView;
  }

  @Override
  protected Object prepareForSnapshot(ProtoEntity proto, Genetics genetics, boolean silhouette) throws IOException {
    SnapshotManager snapshotManager = getSnapshotManager();
    return (snapshotManager != null) ? snapshotManager.prepareForSnapshot(proto, genetics, silhouette) : null;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // A dismissal caused by a configuration change commits nothing; with no activity attached the
    // dismissal counts as final and commits.
    if (getActivity() == null || !getActivity().isChangingConfigurations()) {
      finalizeAnimalNameAndDismiss(_enteredName, _isRandomGenerated);
    }
    completeFocusOperation();
    super.onDismiss(dialog);
  }

  /**
   * An invalid name commits nothing, so the entity keeps its previous name, possibly the one
   * generated when the view was built. A changed name is profanity-filtered against the starting
   * name, stored on the entity, and passed to the listener together with the random flag.
   */
  private void finalizeAnimalNameAndDismiss(String enteredName, boolean isRandom) {
    if (NameValidator.isAnimalNameValid(enteredName, _controller.getLocalizationManager(), _controller.getZooVilleGameActivity())) {
      if (!enteredName.equals(_startingName)) {
        enteredName = _controller.filterProfanity(enteredName, _startingName);
        _entity.setName(enteredName);

        if (_animalNamingListener != null) {
          _animalNamingListener.onNewNameGenerated(enteredName, isRandom);
        }
      }

      // The name is always set, even when it is unchanged.
      _controller.setEntityName(_entity, enteredName);
      // After any valid commit, a baby-stage animal also gets its birth certificate shown,
      // provided the game activity exists.
      if (_entity.atBabyStage() && _controller.getZooVilleGameActivity() != null) {
        _controller.getZooVilleGameActivity().showBirthCertificateView(_entity);
      }
    }
  }

  public static AnimalNamingView spawnAnimalNamingView(FragmentActivity parentActivity, ZooAnimalEntity entity) {
    return spawnAnimalNamingView(parentActivity, entity, null);
  }

  public static AnimalNamingView spawnAnimalNamingView(FragmentActivity parentActivity, ZooAnimalEntity entity, NamingListener listener) {
    AnimalNamingView fragment = new AnimalNamingView(entity);
    // The listener is attached before the fragment is shown, so it is in place before the dialog
    // can be dismissed.
    fragment._animalNamingListener = listener;
    DialogFragmentUtil.spawnDialogFragment(fragment, parentActivity.getSupportFragmentManager());
    return fragment;
  }

  /**
   * Created with the instance; its `afterTextChanged` copies the whole field text into
   * `_enteredName` after each edit.
   */
  private TextWatcher _nameTextWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      _enteredName = s.toString();
    }
  };
}
