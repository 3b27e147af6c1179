/*
 * Runs a full-screen animal store: a horizontal gallery of habitats, loaded off the UI thread,
 * drives up to six animal cells for the selected habitat. Each selection, whether by swipe or by
 * the arrow buttons, goes through setupForHabitatPosition. It snaps selections beyond the first
 * locked habitat back, updates the title and arrows, and then either reuses cached animals from
 * _animalsByHabitat or starts a GetAnimalsForHabitatTask whose result fills the cells. The first
 * selection after the adapter is attached is replaced by the habitat index saved in user settings,
 * and onDestroy writes the current index back. Tapping an unlocked cell opens either the
 * locked-subtype dialog or the animal selection screen.
 */
package com.meldelix.zooville.activities.animals;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.quest.QuestEffectData;
import com.meldelix.zooville.dialog.ZooDialogFragment;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.animals.AnimalsAnimalCell;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.views.ZooActivityIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.R;

public class AnimalsActivity extends ZooDialogFragment {
    public static final String TAG = AnimalsActivity.class.getSimpleName();

    /**
     * Must equal the number of cells added in createContentView, because setupForOrderedAnimals
     * hides the cells from the list size up to this bound.
     */
    private static final int MAX_ANIMALS = 6;
    /**
     * User-settings key that holds the last viewed gallery position between openings.
     */
    private static final String ANIMALS_ACTIVITY_HABITAT = "AnimalsActivityHabitat";

    private ImageButton _prevHabitatButton;
    private ImageButton _nextHabitatButton;

    private ImageView _selectedHabitatOverlayImageView;

    private ViewGroup _animalCellsLayout;
    private ArrayList<AnimalsAnimalCell> _animalCells;
    private ZooActivityIndicator _animalsActivityIndicator;
    private ZooActivityIndicator _habitatActivityIndicator;
    private Gallery _habitatGallery;

    /**
     * Stays null until _habitatTask's background step finishes; the adapter, the arrow buttons and
     * the position lookups all index into it.
     */
    private List<ProtoEntity> _sortedHabitats;

    /**
     * Caches each habitat's animal list, one entry per subtype run. The background task writes it
     * and the UI thread reads it, so a habitat is queried only on its first visit.
     */
    private Map<ProtoEntity, List<ProtoEntityLight>> _animalsByHabitat;
    private GetAnimalsForHabitatTask _getAnimalsTask;

    /**
     * Set in createContentView and cleared by the first selection callback, which then jumps to
     * the saved position.
     */
    private boolean _openAtLastViewedHabitat;
    /**
     * Only selections after the initial restore update this; onDestroy persists it.
     */
    private int _habitatGalleryPosition;

    /**
     * True while a quest highlight arrow is shown; it moves the locked boundary back by one
     * habitat.
     */
    private boolean _ftueInProgress = false;
    private AnimalsHabitatGalleryAdapter _habitatAdapter = null;

    public static AnimalsActivity newInstance() {
        AnimalsActivity instance = new AnimalsActivity();
        return instance;
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        // The shared cell click listener is re-armed each time this screen becomes visible.
        _animalCellClickListener.reEnableClicks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.animals_layout, null, false);

        // Arms the one-time jump to the saved habitat for the first selection event.
        _openAtLastViewedHabitat = true;
        _animalsByHabitat = new HashMap<ProtoEntity, List<ProtoEntityLight>>();

        setTitleImage(R.drawable.hud2_hud_menu_icon_animals);
        setBackButtonVisible(false);

        _animalCellsLayout = (ViewGroup) contentView.findViewById(R.id.animals_cell_layout);

        _animalsActivityIndicator = (ZooActivityIndicator) contentView.findViewById(R.id.animals_activity_indicator);
        _animalsActivityIndicator.setHideWhenStopped(true);
        // Cells stay hidden and the spinner runs until setupForOrderedAnimals shows the first
        // habitat's animals.
        _animalCellsLayout.setVisibility(View.GONE);
        _animalsActivityIndicator.startAnimating();

        _habitatActivityIndicator = (ZooActivityIndicator) contentView.findViewById(R.id.habitat_activity_indicator);
        _habitatActivityIndicator.setHideWhenStopped(true);
        _habitatActivityIndicator.startAnimating();

        // Order matters: entry i of an animal list is drawn into cell i.
        _animalCells = new ArrayList<AnimalsAnimalCell>();
        _animalCells.add((AnimalsAnimalCell) contentView.findViewById(R.id.animals_animal_cell_1));
        _animalCells.add((AnimalsAnimalCell) contentView.findViewById(R.id.animals_animal_cell_2));
        _animalCells.add((AnimalsAnimalCell) contentView.findViewById(R.id.animals_animal_cell_3));
        _animalCells.add((AnimalsAnimalCell) contentView.findViewById(R.id.animals_animal_cell_4));
        _animalCells.add((AnimalsAnimalCell) contentView.findViewById(R.id.animals_animal_cell_5));
        _animalCells.add((AnimalsAnimalCell) contentView.findViewById(R.id.animals_animal_cell_6));

        _selectedHabitatOverlayImageView = (ImageView) contentView.findViewById(R.id.selected_habitat_image_overlay);
        _selectedHabitatOverlayImageView.setVisibility(View.GONE);

        _habitatGallery = (Gallery) contentView.findViewById(R.id.animals_habitat_gallery);
        _habitatGallery.setSpacing(0);
        _habitatGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (_openAtLastViewedHabitat) {
                    // Example: if the saved value is 3, the gallery moves to 3 and habitat 3 is
                    // set up. _habitatGalleryPosition is not set here, so it changes only when a
                    // later selection callback arrives.
                    position = _controller.getUserSettings().getInt(ANIMALS_ACTIVITY_HABITAT, 0);
                    _habitatGallery.setSelection(position);

                    _openAtLastViewedHabitat = false;
                } else {
                    _habitatGalleryPosition = position;
                }

                setupForHabitatPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Selection callbacks fire only once a fling settles, so habitats passed during the fling
        // are neither set up nor loaded.
        _habitatGallery.setCallbackDuringFling(false);

        _prevHabitatButton = (ImageButton) contentView.findViewById(R.id.animals_prev_habitat_button);
        _nextHabitatButton = (ImageButton) contentView.findViewById(R.id.animals_next_habitat_button);

        // The arrows stay hidden until setupForHabitatPosition decides their visibility for an
        // actual habitat.
        _prevHabitatButton.setVisibility(View.GONE);
        _nextHabitatButton.setVisibility(View.GONE);

        _prevHabitatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = _habitatGallery.getSelectedItemPosition();
                // Stops at the first habitat. The next button only stops at the end of the list;
                // setupForHabitatPosition snaps back any move into locked habitats.
                if (position > 0) {
                    _habitatGallery.setSelection(position - 1);
                }
            }
        });

        _nextHabitatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = _habitatGallery.getSelectedItemPosition();
                if (position < _sortedHabitats.size() - 1) {
                    _habitatGallery.setSelection(position + 1);
                }
            }
        });

        // Loads the habitat list. The adapter is attached only in onPostExecute, so
        // _sortedHabitats is set before the gallery reads it.
        executeTask(_habitatTask, true);

        return contentView;
    }

    @Override
    protected void highlightUIInViewController(QuestEffectData effectData) {
        super.highlightUIInViewController(effectData);
        // The inherited step decides whether a highlight arrow exists. The flag feeds the boundary
        // shift in setupForHabitatPosition, and the gallery views are refreshed.
        _ftueInProgress = (_ftueArrow != null);

        // Either may still be null if a highlight arrives before the view is created or before the
        // habitats finish loading.
        if (_habitatGallery != null && _habitatAdapter != null)
            _habitatAdapter.notifyDataSetChanged();
    }

    /**
     * Queries every habitat in the background. On the UI thread it shows the selection overlay,
     * stops the habitat spinner and attaches the adapter; the gallery's first selection callback
     * then performs the saved-position restore.
     */
    private ZAsyncTask<Void, Void, Void> _habitatTask = new ZAsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            _sortedHabitats = _controller.getProtoDatabase().getAllHabitats();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            _selectedHabitatOverlayImageView.setVisibility(View.VISIBLE);
            _habitatActivityIndicator.stopAnimating();
            _habitatAdapter = new AnimalsHabitatGalleryAdapter(getActivity());
            _habitatGallery.setAdapter(_habitatAdapter);
        }
    };

    /**
     * Draws one gallery cell per habitat. Item and item id are simply the position, and cell
     * contents come from _sortedHabitats.
     */
    public class AnimalsHabitatGalleryAdapter extends BaseAdapter {
        private Context _context;

        private int _widthPx;
        private int _heightPx;

        public AnimalsHabitatGalleryAdapter(Context context) {
            _context = context;

            Resources r = _context.getResources();
            // Converts 60 x 50 dp to pixels for the current screen density.
            _widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
            _heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        }

        /**
         * This is safe to read because the adapter is only built after _sortedHabitats is loaded.
         */
        public int getCount() {
            return _sortedHabitats.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout view = null;
            GalleryViewHolder holder = null;

            // A new cell is inflated only when no recycled view is passed in. The holder is stored
            // in the tag so recycled cells skip findViewById, and the fixed dp size is applied
            // once.
            if (convertView == null) {
                view = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.animals_habitat_gallery_view, null);
                holder = new GalleryViewHolder(view);

                view.setTag(holder);
                view.setLayoutParams(new Gallery.LayoutParams(_widthPx, _heightPx));
            } else {
                view = (RelativeLayout) convertView;
                holder = (GalleryViewHolder) view.getTag();
            }

            ProtoEntity entity = getHabitatProtoForGalleryPosition(position);
            // A habitat shows the lock icon when its required level exceeds the player's level.
            // Unlike setupForHabitatPosition, this check ignores the quest shift.
            boolean isLocked = (entity.getRequiredLevel() > _controller.getLevel());
            Drawable icon = ZooVilleEntityUtil.getResourceDrawable("expedition_icons_",
                    entity.getIcon(), getResources());

            holder._imageView.setImageDrawable(icon);
            holder._lockImageView.setVisibility((isLocked ? View.VISIBLE : View.GONE));

            // Alternating shades: even positions get brown_two and odd positions get brown_one.
            if (position % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.animals_gallery_cell_brown_two));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.animals_gallery_cell_brown_one));
            }
            return view;
        }

        private class GalleryViewHolder {
            public ImageView _imageView;
            public ImageView _lockImageView;

            public GalleryViewHolder(RelativeLayout layout) {
                _imageView = (ImageView) layout.findViewById(R.id.animal_habitat_gallery_imageview);
                _lockImageView = (ImageView) layout.findViewById(R.id.animal_habitat_gallery_lock_imageview);
            }
        }
    }

    /**
     * Returns the number of leading habitats whose required level is within the player's level.
     * That is the index of the first locked one, or the list size if none is locked. Example:
     * levels 1, 1, 5, 2 with player level 3 give 2, because the scan stops at the first locked
     * entry even though a later one is unlocked.
     */
    private int indexOfFirstLockedHabitat() {
        int index = 0;
        for (ProtoEntity curHabitat : _sortedHabitats) {
            if (curHabitat.getRequiredLevel() > _controller.getLevel()) {
                break;
            }
            index++;
        }
        return index;
    }

    private void setupForHabitatPosition(int position) {
        // While the FTUE is in progress, the last unlocked habitat is treated as locked
        int indexLockedHabitat = indexOfFirstLockedHabitat();
        // Example: a first locked index of 2 becomes 1 during the quest; 0 stays 0.
        if (_ftueInProgress) {
            indexLockedHabitat = Math.max(indexLockedHabitat - 1, 0);
        }
        ProtoEntity habitatEntity = getHabitatProtoForGalleryPosition(position);
        // Logs a view event with the lowercase subhabitat key, or null. The boundary position
        // itself is reported as "locked" even though the branch below still displays it.
        _controller.count("animal_store", "viewed",
                (habitatEntity != null && habitatEntity.getProtoEntity() != null) ? habitatEntity.getProtoEntity().getSubHabitatType()
                        .getKey().toLowerCase() : null, (position >= indexLockedHabitat) ? "locked" : "unlocked", null, null, "1");

        // Only positions past the boundary are refused. The boundary habitat stays viewable, and
        // the selection jumps back to it, which sets it up in turn.
        if (position > indexLockedHabitat) {
            _controller.playSound("locked_01");
            _habitatGallery.setSelection(indexLockedHabitat);
        } else {
            _controller.playSound("safari_select");

            _titleTextView.setText(_controller.getLocalizationManager().translate("Main", "ExpeditionTrophyTitle", "habitatName",
                    habitatEntity.getProtoName()));

            _prevHabitatButton.setVisibility((position > 0) ? View.VISIBLE : View.GONE);

            // The next arrow disappears at the end of the list and at the boundary, so it can
            // never lead into a refused habitat.
            boolean isLastPosition = (position == _sortedHabitats.size() - 1);
            boolean isLastVisiblePosition = (indexLockedHabitat == position);
            _nextHabitatButton.setVisibility(isLastPosition || isLastVisiblePosition ? View.GONE : View.VISIBLE);

            // Cancels any pending load so that its onPostExecute skips the cells and a stale
            // habitat's animals cannot overwrite the new one.
            if (_getAnimalsTask != null) {
                _getAnimalsTask.cancel(true);
            }

            if (_animalsByHabitat.containsKey(habitatEntity)) {
                setupForOrderedAnimals(_animalsByHabitat.get(habitatEntity));
            } else {
                _animalCellsLayout.setVisibility(View.GONE);
                _animalsActivityIndicator.startAnimating();

                _getAnimalsTask = new GetAnimalsForHabitatTask(habitatEntity);
                executeTask(_getAnimalsTask, true);
            }
        }
    }

    /**
     * Loads the animals for one habitat, keeping one entry per subtype run. It caches the list in
     * _animalsByHabitat and draws it into the cells unless it was cancelled.
     */
    public class GetAnimalsForHabitatTask extends ZAsyncTask<Void, Void, Void> {
        private ProtoEntity _habitatEntity;
        private List<ProtoEntityLight> _orderedAnimals;

        public GetAnimalsForHabitatTask(ProtoEntity habitatEntity) {
            _habitatEntity = habitatEntity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            _orderedAnimals = new ArrayList<ProtoEntityLight>();
            // The query returns the animals ordered by required level. The loop keeps the first
            // entity of each run of equal subtype values, so only adjacent repeats collapse:
            // subtypes A, A, B, A become A, B, A.
            List<ProtoEntityLight> animals = _controller.getProtoDatabase().getProtoAnimalsForHabitatSortedRequiredLevel(
                    _habitatEntity._objectId);
            EntitySubAnimalType curSubType = null;
            for (ProtoEntityLight curEntity : animals) {
                if (curSubType == null || curSubType.getValue() != curEntity._subAnimalType.getValue()) {
                    _orderedAnimals.add(curEntity);
                    curSubType = curEntity._subAnimalType;
                }
            }
            // The list is cached even if the task is cancelled later, so a return visit to this
            // habitat reads the cache instead of querying again.
            _animalsByHabitat.put(_habitatEntity, _orderedAnimals);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cancelled tasks leave both the cells and _getAnimalsTask alone, because a newer task
            // may already own that field.
            if (!isCancelled()) {
                setupForOrderedAnimals(_orderedAnimals);
                _getAnimalsTask = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (_getAnimalsTask != null) {
            _getAnimalsTask.cancel(true);
        }

        // Persists the gallery position so that the next opening restores this habitat.
        _controller.getUserSettings().setInt(ANIMALS_ACTIVITY_HABITAT, _habitatGalleryPosition);

        super.onDestroy();
    }

    /**
     * Shows the first count cells and hides the rest, which expects at most MAX_ANIMALS entries.
     * Example: 4 animals fill cells 0 to 3 and hide cells 4 and 5. Locked animals get a null
     * listener, so their cells cannot be tapped.
     */
    private void setupForOrderedAnimals(List<ProtoEntityLight> orderedAnimals) {
        int count = orderedAnimals.size();
        for (int i = 0; i < count; i++) {
            ProtoEntityLight animalEntity = orderedAnimals.get(i);
            // This is the adults-only rarity, while the click handler checks the general rarity
            // for the same subtype.
            EntityRarityType maxRarity = _controller.getHighestRarityAchievedForAnimalSubtypeForAdults(animalEntity._subAnimalType);
            boolean isLocked = (animalEntity._requiredLevel > _controller.getLevel());

            AnimalsAnimalCell animalCell = _animalCells.get(i);
            animalCell.setVisibility(View.VISIBLE);
            animalCell.setupForEntity(animalEntity, maxRarity, isLocked ? null : _animalCellClickListener, isLocked,
                    _controller.getLocalizationManager());
        }

        for (int i = count; i < MAX_ANIMALS; i++) {
            AnimalsAnimalCell animalCell = _animalCells.get(i);
            animalCell.setVisibility(View.GONE);
        }

        _animalCellsLayout.setVisibility(View.VISIBLE);
        _animalsActivityIndicator.stopAnimating();
    }

    private ShieldedOnClickListener _animalCellClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View v) {
            // Only views whose tag is a ProtoEntityLight are handled; any other tap is ignored.
            if (v.getTag() != null && v.getTag() instanceof ProtoEntityLight) {
                ProtoEntityLight protoEntityLight = (ProtoEntityLight) v.getTag();
                ProtoEntity animalEntity = protoEntityLight.getProtoEntity();
                ProtoEntity habitatEntity = getHabitatProtoForGalleryPosition(_habitatGallery.getSelectedItemPosition());
                EntityRarityType maxRarity = _controller.getHighestRarityAchievedForAnimalSubtype(animalEntity.getSubAnimalType());
                boolean allHabitatsChampionFamily = _controller.allHabitatsHaveChampionFamilyForAnimalSubtype(animalEntity
                        .getSubAnimalType());
                // A subtype counts as locked when some rarity has been reached but not every
                // habitat has a champion family for it. Example: UNSPECIFIED rarity opens the
                // selection screen even if champion families are missing.
                boolean isAnimalLocked = ((maxRarity != EntityRarityType.UNSPECIFIED) && !allHabitatsChampionFamily);

                String animalType = animalEntity.getSubAnimalType().getKey().toLowerCase();
                // Track the click
                _controller.count("animal_store", "animal_clicked", animalType, (!allHabitatsChampionFamily) ? "needs_champion" : "",
                        null, null, "1");
                // The locked branch shows the subtype dialog, which keeps the subtype across
                // recreation. The other branch opens the selection screen for this animal in the
                // habitat currently selected in the gallery.
                if (isAnimalLocked) {
                    _controller.playSound("locked_01");
                    AnimalSubtypeLockedDialog lockedDialog = new AnimalSubtypeLockedDialog(animalEntity.getSubAnimalType());
                    DialogFragmentUtil.spawnDialogFragment(lockedDialog, getActivity().getSupportFragmentManager());
                } else {
                    _controller.playSound("animal_select_02");
                    AnimalSelectionActivity animalSelectionActivity = new AnimalSelectionActivity(animalEntity, habitatEntity,
                            animalEntity.getSubAnimalType(), null);
                    DialogFragmentUtil.spawnDialogFragment(animalSelectionActivity, getActivity().getSupportFragmentManager());
                }
            }
        }
    };

    /**
     * Returns null for positions at or beyond the end of the list, which setupForHabitatPosition
     * handles when building its log values.
     */
    private ProtoEntity getHabitatProtoForGalleryPosition(int position) {
        int index = position;
        return index >= _sortedHabitats.size() ? null : _sortedHabitats.get(index);
    }
}
