/*
 * Shows the zoo grade dialog: overall, rarity and variety grade letters plus a grid of animals.
 * createContentView builds the fixed texts and the grid's click listener, then calls
 * loadDataAsync. That runs loadData in the background to fill the grade strings, animal list, cell
 * count and per-cell flag arrays, and populateDialog then writes the grades and attaches the
 * adapter. The adapter and the click listener both index into those shared fields, which are ready
 * only after loadData finishes. Tapping a cell may open a locked-subtype dialog or an animal
 * selection dialog, and records an analytics count.
 */
package com.meldelix.zooville.views.zoorating;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.zooville.activities.animals.AnimalSelectionActivity;
import com.meldelix.zooville.activities.animals.AnimalSubtypeLockedDialog;
import com.meldelix.zooville.dialog.ZooDialogFragment;
import com.meldelix.zooville.game.ZooRating;
import com.meldelix.zooville.game.ZooRating.ZooRatingComponent;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;

import java.util.ArrayList;

import org.andengine.R;

public class ZooRatingView extends ZooDialogFragment{
	
	/**
	 * Upper limit on cells shown for animals whose required level is above the zoo level.
	 */
	private static final int NUM_TEASER_CELLS = 4;
	
	private ZMLocalization _localizer;
	
	public static final String TAG = ZooRatingView.class.getSimpleName();
	
	private String _gradeOverall;
	private String _gradeRarity;
	private String _gradeVariety;
	
	private TextView _gradeOverallField;
	private TextView _gradeRarityField;
	private TextView _gradeVarietyField;
	
	private ArrayList<Pair<ProtoEntityLight, Genetics>> _animalDataObjects;
	private int _zooLevel;
	/**
	 * Number of cells shown. They are the first _numGridCells entries of _animalDataObjects, so
	 * grid positions equal list indices, and both flag arrays have this length.
	 */
	private int _numGridCells;
	/**
	 * Per-cell flags filled in loadData. A subtype counts as locked when some rarity has been
	 * achieved for it but not every habitat has a champion family.
	 */
	private boolean[] _allHabitatsChampionFamily;
	private boolean[] _subTypeLocked;
	
	private GridView _animalsGridView;
	private ZooRatingAnimalGridAdapter _gridAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
        
        _localizer = _controller.getLocalizationManager();
	}
	
	@Override
	protected View createContentView(final LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.zoo_rating_activity, null, false);
					
		View vCloseButton = rootView.findViewById(R.id.close_button);
        ImageButton closeButton = (ImageButton)vCloseButton;        
        closeButton.setOnClickListener(_closeButtonOnClickListener);
        
        TextView zooTitle = (TextView) rootView.findViewById(R.id.title_text_zoo_name);
        zooTitle.setText(_localizer.translate("Main", "ZooGrade"));
	        
        //Grades
        _gradeOverallField = (TextView)rootView.findViewById(R.id.zoo_rating_overall_grade_grade);
        _gradeRarityField = (TextView)rootView.findViewById(R.id.zoo_rating_rarity_grade);
        _gradeVarietyField = (TextView)rootView.findViewById(R.id.zoo_rating_variety_grade);
        
        //Titles
        TextView tv = (TextView)rootView.findViewById(R.id.zoo_rating_rarity_title);
        tv.setText(_localizer.translate("Main", ZooRatingComponent.RARITY.getLocalizationTitleKey()));
        tv = (TextView)rootView.findViewById(R.id.zoo_rating_variety_title);
        tv.setText(_localizer.translate("Main", ZooRatingComponent.VARIETY.getLocalizationTitleKey()));
        
        //Descriptions
        tv = (TextView)rootView.findViewById(R.id.zoo_rating_rarity_desc);
        tv.setText(_localizer.translate("Main", ZooRatingComponent.RARITY.getLocalizationDescKey()));
        tv = (TextView)rootView.findViewById(R.id.zoo_rating_variety_desc);
        tv.setText(_localizer.translate("Main", ZooRatingComponent.VARIETY.getLocalizationDescKey()));
        
        // Setup Grid
        _gridAdapter = new ZooRatingAnimalGridAdapter(getActivity().getApplication());
        
        _animalsGridView = (GridView)rootView.findViewById(R.id.animal_grid_view);
        _animalsGridView.setOnItemClickListener(new OnItemClickListener() { 
            @Override 
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {   
            	// Tapping the already selected cell clears the selection and opens nothing.
            	if(_gridAdapter._selectedPosition == position){
            		_gridAdapter._selectedPosition = -1;            		
            	}else{
            		_gridAdapter._selectedPosition = position;
            		EntitySubAnimalType subtype = _animalDataObjects.get(position).first._subAnimalType;
            		
            		// Locked subtypes take precedence. Otherwise the selection dialog opens only
            		// if the animal's required level is met, so teaser cells open no dialog.
            		if (_subTypeLocked[position]) {
            			DialogFragmentUtil.spawnDialogFragment(new AnimalSubtypeLockedDialog(subtype), getActivity().getSupportFragmentManager());
            		} else if(_zooLevel >= _animalDataObjects.get(position).first._requiredLevel)
            			DialogFragmentUtil.spawnDialogFragment(new AnimalSelectionActivity(subtype), getActivity().getSupportFragmentManager());
             
            	   // Counted for every newly selected cell, teasers included. The fourth label is
            	   // empty when all habitats already have a champion family, and needs_champion
            	   // otherwise.
            	   _controller.count("zoo_grade", "animal_tapped", (subtype != null) ? subtype.getKey().toLowerCase() : "", _allHabitatsChampionFamily[position] ? "" : "needs_champion", null, null, "1");
            	}
            	
            	_gridAdapter.notifyDataSetChanged();
            } 
        });
        
        //Load needed data
        loadDataAsync();

		return rootView;
	}
	
	/**
	 * populateDialog touches views, so it runs in onPostExecute, after loadData has filled the
	 * fields it reads.
	 */
	protected void loadDataAsync() {
		ZAsyncTask<Void, Void, Void> updateDisplayTask = new ZAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				loadData();			
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				populateDialog();
			}
		};
				
		executeTask(updateDisplayTask, true);
	}
	
	/**
	 * Reads the zoo level and refreshed grades, then decides how many list entries become cells.
	 * Each entry within the zoo level gets a cell. Entries above it get teaser cells until four
	 * exist, and the fifth such entry ends the scan, dropping every later entry even if it is
	 * within level. For example, zoo level 5 with required levels 1, 3, 6, 7, 8, 9, 10, 2 gives
	 * six cells; 10 stops the loop, and the final 2 is not shown.
	 */
	private void loadData(){
		
		_zooLevel = _controller.getLevel();
		
		final ZooRating zooRating = _controller.refreshZooRating();
		_gradeOverall = zooRating.getGradeLetterForOverallRating();
		_gradeRarity = zooRating.getGradeLetterForComponent(ZooRatingComponent.RARITY);
		_gradeVariety = zooRating.getGradeLetterForComponent(ZooRatingComponent.VARIETY);
			
		_animalDataObjects = _controller.getHighestRarityAndGeneticsAchievedForAllAnimals();
	
		_numGridCells = 0;
		int numTeasersShown = 0;
		// A null list yields zero cells and empty flag arrays.
		int numAnimalsToProcess = (_animalDataObjects == null) ? 0 : _animalDataObjects.size();		
		
		for(int i = 0; i <= numAnimalsToProcess - 1; i++){
			ProtoEntityLight proto = _animalDataObjects.get(i).first;
			
			if(proto._requiredLevel <= _zooLevel){
				_numGridCells++;				
			}else{
				
				if((numTeasersShown + 1) > NUM_TEASER_CELLS){
					break;
				}
				
				_numGridCells++;
				numTeasersShown++;
			}
		}
		
		_allHabitatsChampionFamily = new boolean[_numGridCells];
		_subTypeLocked = new boolean[_numGridCells];
		
		// Queries the controller once per shown subtype to fill the flags the click listener
		// reads.
		for(int i = 0; i < _numGridCells; i++){												
			EntitySubAnimalType subType = _animalDataObjects.get(i).first._subAnimalType;
			EntityRarityType rarityType = _controller.getHighestRarityAchievedForAnimalSubtype(subType);
			
			_allHabitatsChampionFamily[i] = _controller.allHabitatsHaveChampionFamilyForAnimalSubtype(subType);
			_subTypeLocked[i] = (rarityType != EntityRarityType.UNSPECIFIED && !_allHabitatsChampionFamily[i]);
		}
	}
	
	/**
	 * Runs after loadData. Attaching the adapter only here keeps the grid from asking for cells
	 * before the list and count exist.
	 */
	protected void populateDialog(){
		_gradeOverallField.setText(_gradeOverall);
		_gradeRarityField.setText(_gradeRarity);
		_gradeVarietyField.setText(_gradeVariety);
		_animalsGridView.setAdapter(_gridAdapter);
		_gridAdapter.notifyDataSetChanged();
	}
	
	private class ZooRatingAnimalGridAdapter extends BaseAdapter{

		/**
		 * Grid position of the selected cell, or -1 for none; it is changed only by the item click
		 * listener.
		 */
		protected int _selectedPosition = -1;
		private Context _context;
		
		public ZooRatingAnimalGridAdapter(Context context){
			_context = context;
		}
		
		@Override
		public int getCount() {
			// Counts only the shown cells, not the whole animal list.
			return _numGridCells;
		}

		@Override
		public Object getItem(int position) {			
			return _animalDataObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the proto's object id as the row id.
			return _animalDataObjects.get(position).first._objectId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZooRatingAnimalGridCell cellView;

			// Reuses the recycled cell when one is given; setupForAnimalData then overwrites what
			// it displays.
			if (convertView == null){
				cellView = new ZooRatingAnimalGridCell(_context);
			}	
			else{
				cellView = (ZooRatingAnimalGridCell) convertView;
			}

			
			Pair<ProtoEntityLight, Genetics> animalData = _animalDataObjects.get(position);						
			// The tag holds the subtype of the animal the cell currently shows.
			cellView.setTag(animalData.first._subAnimalType);
			cellView.setupForAnimalData(animalData, _zooLevel, _localizer);
			
			return cellView;
		}			
	}
	
	/**
	 * Dismisses the dialog when the close button's onClickImpl is invoked.
	 */
	private ShieldedOnClickListener _closeButtonOnClickListener = new ShieldedOnClickListener() {
		@Override
		public void onClickImpl(View v)
		{
			dismiss();
		}
	};
	
}
