/*
 * Shows a full-screen birth certificate for a newborn animal, with its name, rarity, earnings, the
 * rarity it breeds toward and a rendered snapshot, plus Edit, Done and share buttons. Only the
 * animal's entity id survives recreation, and onCreate looks the animal up again through the
 * controller; each entity-dependent part checks for a missing animal. Edit opens the naming view,
 * whose listener updates the shown name and whether it was random, which Done reports before
 * dismissing. Share builds the Facebook post strings once and posts at once with a valid session,
 * or after a successful login, then hides the share button.
 */
package com.meldelix.zooville.views.breeding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.ui.NamingListener;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.views.animals.AnimalNamingView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.andengine.R;

public class BirthCertificateView extends ZDialogFragment {

  public static final String TAG = BirthCertificateView.class.getSimpleName();

  private ZooAnimalEntity _animalEntity;
  private TextView _animalName;
  private Button _shareButton;
  private ImageView _animalSnapshot;
  private ZooVilleFacebookManager _faceMan;
  private ZMLocalization _localizer;
  /**
   * Set once the post strings are built, so later share taps reuse them instead of translating
   * again.
   */
  private boolean _fbPostStringsGenerated = false;
  /**
   * Stays true until the naming view reports a custom name; Done reports it as random or custom.
   */
  private boolean _isNameRandomized = true;
  /**
   * Localized pieces of the Facebook post, filled by generateStringsForFacebookPost; the pattern
   * name is an empty string when the genetics have no pattern.
   */
  private String _fbPostBaseColourName;
  private String _fbPostPatternName;
  private String _fbPostAnimalType;

  /**
   * Used on recreation; the animal is then restored from the saved entity id in onCreate.
   */
  public BirthCertificateView() {
  }

  public BirthCertificateView(ZooAnimalEntity zooAnimal) {
    _animalEntity = zooAnimal;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Only the id is stored, since the entity is fetched from the controller again on restore.
    if (_animalEntity != null) {
      savedInstanceState.putInt("animalEntity", _animalEntity.getEntityId());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(ZDialogFragment.STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

    if (savedInstanceState != null &&
        savedInstanceState.containsKey("animalEntity")) {
      // Only the entity id is saved, so after recreation the animal is fetched from the controller
      // again. If that lookup fails, the entity-dependent views and tracking are skipped.
      _animalEntity = (ZooAnimalEntity)_controller.getEntity(savedInstanceState.getInt("animalEntity"));
    }

    // The Facebook manager and localizer are cached here because onCreateView and the listeners
    // use them even when there is no animal.
    _faceMan = _controller.getSocialManager().getFacebookManager();
    _localizer = _controller.getLocalizationManager();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the main layout
    View rootView = inflater.inflate(R.layout.birth_certificate_layout, container, false);

    TextView title = (TextView)rootView.findViewById(R.id.birth_certificate_title);
    title.setText(_localizer.translate("Main", "BirthCertificateTitle"));

    TextView bornStaticText = (TextView)rootView.findViewById(R.id.birth_certificate_born_static);
    bornStaticText.setText(_localizer.translate("Main", "BirthCertificateBorn"));

    TextView earnsStaticText = (TextView)rootView.findViewById(R.id.birth_certificate_earn_static);
    earnsStaticText.setText(_localizer.translate("Main", "BirthCertificateEarnsStatic"));

    TextView breedsStaticText = (TextView)rootView.findViewById(R.id.birth_certificate_breeds_static);
    breedsStaticText.setText(_localizer.translate("Main", "BirthCertificateBreedsStatic"));

    Button editButton = (Button)rootView.findViewById(R.id.birth_certificate_edit_button);
    editButton.setText(_localizer.translate("Main", "BirthCertificateEdit"));
    Button doneButton = (Button)rootView.findViewById(R.id.birth_certificate_done_button);
    doneButton.setText(_localizer.translate("Main", "BirthCertificateClose"));
    _shareButton = (Button)rootView.findViewById(R.id.birth_certificate_share_button);
    // While quest effects lock the market the share button is hidden and unclickable and its text
    // is left unset.
    if (_controller.getQuestEffectManager() != null && _controller.getQuestEffectManager().isMarketLocked()) {
      _shareButton.setVisibility(View.INVISIBLE);
      _shareButton.setClickable(false);
    } else {
      _shareButton.setText(_localizer.translate("Main", "BirthCertificateTellFriends"));
    }
    ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.close_button);

    if (_animalEntity != null) {
      // Set rarity color
      int rarityColourResourceId = ZooVilleEntityUtil.getColorResourceIdForRarityType(_animalEntity.getProtoEntity().getRarity());

      // Set the subtitle
      TextView subtitle = (TextView)rootView.findViewById(R.id.birth_certificate_subtitle);
      // One rarity colour resource tints both the subtitle and the rarity label.
      subtitle.setText(_localizer.translate("Main", "BirthCertificateBody", "protoname",_animalEntity.getProtoEntity().getProtoName()));
      subtitle.setTextColor(getResources().getColor(rarityColourResourceId));

      // Set the rarity of our new baby
      TextView rarityText = (TextView)rootView.findViewById(R.id.birth_certificate_baby_rarity);
      rarityText.setText(ZooVilleEntityUtil.getLocalizedRarityString(_animalEntity.getProtoEntity().getRarity(), _localizer));
      rarityText.setTextColor(getResources().getColor(rarityColourResourceId));

      // Update the animal snapshot
      _animalSnapshot = (ImageView)rootView.findViewById(R.id.birth_certificate_animal_snapshot);

      // Set the rarity badges
      ImageView rarityBadge = (ImageView)rootView.findViewById(R.id.birth_certificate_rarity_badge);
      rarityBadge.setImageResource(ZooVilleEntityUtil.getRarityBadgeResourceIdForRarityType(_animalEntity.getProtoEntity().getRarity()));
      ImageView rarityStars = (ImageView)rootView.findViewById(R.id.birth_certificate_stars_rarity);
      rarityStars.setImageResource(ZooVilleEntityUtil.getRarityBigStarsResourceIdForRarityType(_animalEntity.getProtoEntity().getRarity()));

      // Set the default name
      _animalName = (TextView)rootView.findViewById(R.id.birth_certificate_animal_name);
      // A baby with no name is given a generated one, stored on the entity itself, before it is
      // shown.
      if(TextUtils.isEmpty(_animalEntity.getName())) {
        _animalEntity.setName(_controller.generateBabyName());
      }
      _animalName.setText(_animalEntity.getName());

      // Set the fields in the middle
      TextView bornValueText = (TextView)rootView.findViewById(R.id.birth_certificate_born_value);
      // The born field shows today's date at the moment the view is built, in the locale's medium
      // date format.
      bornValueText.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()));
      TextView earnsValueText = (TextView)rootView.findViewById(R.id.birth_certificate_earn_value);
      earnsValueText.setText(ZooVilleEntityUtil.getLocalizedProductProductionRate(_animalEntity.getProtoEntity().getProducingProduct(), _localizer));
      TextView breedsValueText = (TextView)rootView.findViewById(R.id.birth_certificate_breeds_value);
      // The breeds field shows the rarity one rank above the animal's own.
      EntityRarityType breedsRarity = ZooVilleEntityUtil.getUpgradedRarityTypeByOneRank(_animalEntity.getProtoEntity().getRarity());
      breedsValueText.setText(ZooVilleEntityUtil.getLocalizedRarityString(breedsRarity, _localizer));

      // Called only when there is an animal, since the snapshot needs its proto and genetics.
      updateAnimalSnapshot();
    }

    // Setup the buttons
    closeButton.setOnClickListener(_doneClickListener);
    doneButton.setOnClickListener(_doneClickListener);
    editButton.setOnClickListener(_editClickListener);
    _shareButton.setOnClickListener(_shareClickListener);

    // we'll give a dialog impression
    if (!_faceMan.isSessionValid()) {
      // Counted each time the view is built while no Facebook session is valid, that is when
      // sharing would first ask the player to connect.
      _controller.count("dialog",
                        "fb_connect",
                        "viewed",
                        "new_baby_share",
                        null,
                        null,
                        "1");
    }

    return rootView;
  }

  @Override
  protected void onBecameVisible() {
    super.onBecameVisible();
    // Edit clicks are re-enabled each time the dialog becomes visible, so the shielded listener
    // can fire again later.
    _editClickListener.reEnableClicks();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Share clicks are re-enabled on resume, and also when the Facebook login dialog is dismissed.
    _shareClickListener.reEnableClicks();
  }

  private ShieldedOnClickListener _doneClickListener = new ShieldedOnClickListener() {
      public void onClickImpl(View v) {
        // Track whether the name was random or custom
        if (_animalEntity != null) {
          // Reports whether the final name came from the generator or the player, with the
          // lower-cased subtype key and the rarity.
          _controller.count("birth_certificate",
                            "edit_name",
                            _isNameRandomized ? "random": "custom",
                            _animalEntity.getProtoEntity().getSubAnimalType().getKey().toLowerCase(),
                            _controller.convertEntityRarityTypeToZTrackString(_animalEntity.getProtoEntity().getRarity()),
                            "",
                            "1");
        }
        // Lets get rid of this birth screen
        dismiss();
      }
    };

  private ShieldedOnClickListener _editClickListener = new ShieldedOnClickListener() {
      public void onClickImpl(View v) {
        // Spawn the naming view for our animal
        if (_animalEntity != null) {
          // Counts the naming view being opened, then spawns it with the listener that feeds the
          // new name back to this view.
          _controller.count("birth_certificate",
                            "edit_name",
                            "viewed",
                            _animalEntity.getProtoEntity().getSubAnimalType().getKey().toLowerCase(),
                            _controller.convertEntityRarityTypeToZTrackString(_animalEntity.getProtoEntity().getRarity()),
                            "",
                            "1");

          AnimalNamingView.spawnAnimalNamingView(getActivity(), _animalEntity, _animalNamingListener);
        }
      }
    };

  private NamingListener _animalNamingListener = new NamingListener() {
      public void onNewNameGenerated(String newName, boolean isRandomGenerated) {
        // Only the shown text and the random flag change here.
        _animalName.setText(newName);
        _isNameRandomized = isRandomGenerated;
      }
    };

  private ShieldedOnClickListener _shareClickListener = new ShieldedOnClickListener() {
      public void onClickImpl(View v) {

        // we'll give a clicked
        _controller.count("social",
                          "share",
                          null,
                          "baby_announce",
                          null,
                          null,
                          null);

        // The share tap above is counted before the animal check, so it is sent even when there is
        // nothing to post; string generation also returns early without an animal.
        generateStringsForFacebookPost();

        if (_animalEntity == null) {
          return;
        }

        // With a valid session the post goes out at once; otherwise the player is asked to log in
        // and the post follows only a successful login.
        if (_faceMan.isSessionValid()) {
          _controller.count("birth_certificate",
                            _animalEntity.getProtoEntity().getSubAnimalType().getKey().toLowerCase(),
                            _controller.convertEntityRarityTypeToZTrackString(_animalEntity.getProtoEntity().getRarity()),
                            "tell_friends",
                            null,
                            null,
                            "1");

          _controller.count("social",
                            "share",
                            "fb_connect",
                            "baby_announce",
                            null,
                            null,
                            null);

          postBabyDetailsToFacebook();
        } else {

          // we'll give a clicked
          _controller.count("dialog",
                            "fb_connect",
                            "clicked",
                            "new_baby_share",
                            "connect",
                            null,
                            "1");

          _faceMan.login(new FacebookLoginListener() {
                public void onInitialConnect(){}
                public void onSuccess() {
                  _controller.count("settings",
                                    "facebook",
                                    "login",
                                    null,
                                    null,
                                    null,
                                    "1");
                  // The post is made on the UI thread because it changes the share button's
                  // visibility.
                  _controller.getZooVilleGameActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          _controller.count("social",
                                            "share",
                                            "fb_connect",
                                            "baby_announce",
                                            null,
                                            null,
                                            null);
                          postBabyDetailsToFacebook();
                        }
                      });
                }
                // Cancelled or failed logins post nothing; the button can be used again once the
                // login dialog is dismissed and its clicks are re-enabled.
                public void onCancel() {
                }
                public void onError() {
                }
                public void onDialogDismissed() {
                  _shareClickListener.reEnableClicks();
                }
              });
        }
      }
    };

  /**
   * Queues the animal's proto and genetics for rendering into _animalSnapshot, then starts loading
   * the queued snapshots asynchronously; it is only called when an animal is present.
   */
  private void updateAnimalSnapshot() {
    queueSnapshot(_animalEntity.getProtoEntity(), _animalSnapshot, _animalEntity.getGenetics(), true, false, false);
    getSnapshotsAsync();
  }

  @Override
  protected Object prepareForSnapshot(ProtoEntity entityProto, Genetics genetics, boolean canvasRotated) throws IOException {
    SnapshotManager snapMan = getSnapshotManager();
    // Returns null when no snapshot manager is available.
    return snapMan != null ? snapMan.prepareForSnapshot(entityProto, genetics, canvasRotated) : null;
  }

  /**
   * Requests localized strings used for a facebook feed post.
   */
  private void generateStringsForFacebookPost() {
    if (_animalEntity == null || _fbPostStringsGenerated) {
      return;
    }

    Genetics genetics = _animalEntity.getGenetics();

    // The base colour name comes from the first colour index of the genetics.
    int baseColourIndex = genetics.getColor1Index();
    _fbPostBaseColourName = _localizer.translateProto("proto_animal_schema", "color_name", baseColourIndex);

    String patternImageName = genetics._pattern;
    _fbPostPatternName = "";
    if (patternImageName != null) {
      int patternChannel = genetics._patternChannel;
      String patternNameKey = patternImageName;
      // The pattern key is the pattern image name plus a channel suffix: channel 1 gives G, 2
      // gives B and any other value R, so pattern stripes on channel 2 becomes
      // stripes_channel_B_name.
      if (patternChannel == 1) {
        patternNameKey += "_channel_G_name";
      } else if (patternChannel == 2) {
        patternNameKey += "_channel_B_name";
      } else {
        patternNameKey += "_channel_R_name";   // if invalid channel, then default to red.
      }
      _fbPostPatternName = _localizer.translateProto("proto_animal_schema", patternNameKey, 0);
    }

    // The animal type word is the translated subtype key.
    _fbPostAnimalType = _localizer.translate("proto_subtypes", _animalEntity.getProtoEntity().getSubAnimalType().getKey());

    sanitizeUnwantedLocalization(_fbPostPatternName);
    sanitizeUnwantedLocalization(_fbPostBaseColourName);

    _fbPostStringsGenerated = true;
  }

  private void sanitizeUnwantedLocalization(String localizedString) {
    // check for bogus colors like ???color.orange???
    if ((localizedString != null) &&
        (localizedString.startsWith("???") && localizedString.endsWith("???"))) {
    }
  }

  private void postBabyDetailsToFacebook() {

    // Posts the name, colour, pattern and type; the share listener runs
    // generateStringsForFacebookPost and checks for an animal first, otherwise these strings would
    // still be null.
    _faceMan
      .postFacebookMessageNewBaby(_animalEntity._name,
                                  _fbPostBaseColourName,
                                  _fbPostPatternName,
                                  _fbPostAnimalType
                                  );

    // Hide the share button once posted
    _shareButton.setVisibility(View.INVISIBLE);
    _shareButton.setClickable(false);

  }
}
