/*
 * Shows a full-screen dialog with the habitats returned by getAllHabitats in a grid, so the player
 * can pick one to start an expedition from. createContentView fills in the title and instructions,
 * starts a loading indicator, then loads and sorts the habitats on a worker thread. Only when that
 * work finishes does onPostExecute attach the adapter, which reads the shared _habitats list.
 * SafariHabitatSelectionGridView.setUpForHabitat binds each cell and stores its habitat as the
 * cell's tag, and the click listener reads that tag back to decide between opening
 * ExpeditionPurchaseDialog and playing a locked sound.
 */
package com.meldelix.zooville.activities.animals;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.activities.expeditions.ExpeditionPurchaseDialog;
import com.meldelix.zooville.dialog.ZooDialogFragment;
import com.meldelix.zooville.expedition.ExpeditionManager;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.views.TTFTextView;
import com.meldelix.zooville.views.ZooActivityIndicator;

import java.util.Collections;
import java.util.List;

import org.andengine.R;

public class SafariHabitatSelectionDialog extends ZooDialogFragment {
    public static final String TAG = SafariHabitatSelectionDialog.class.getSimpleName();

    private TTFTextView _instructionsTextView;
    private ZooActivityIndicator _activityIndicator;
    private GridView _gridView;
    /**
     * Written on the worker thread in doInBackground and read by the adapter; it stays null until
     * loading finishes, so the adapter must not be attached any earlier.
     */
    private List<ProtoEntity> _habitats;

    public static SafariHabitatSelectionDialog newInstance() {
        SafariHabitatSelectionDialog frag = new SafariHabitatSelectionDialog();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.expedition_habitat_selection_dialog, null, false);

        String titleString = _controller.getLocalizationManager().translate("Main", "HabitatsTitle");
        _titleTextView.setText(titleString);
        _titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.hud2_hud_menu_icon_expedition));

        _instructionsTextView = (TTFTextView)contentView.findViewById(R.id.expedition_habitat_instructions_textview);
        String instructionsString = _controller.getLocalizationManager().translate("Main", "HabitatsDescription");
        _instructionsTextView.setText(instructionsString);

        _gridView = (GridView)contentView.findViewById(R.id.expedition_habitat_gridview);

        // show a loading indicator
        _activityIndicator = (ZooActivityIndicator)contentView.findViewById(R.id.expedition_habitat_activity_indicator);
        // With hide-when-stopped set, the stopAnimating call in onPostExecute also hides the
        // indicator.
        _activityIndicator.setHideWhenStopped(true);
        _activityIndicator.startAnimating();

        ZAsyncTask<Void, Void, Void> loadDataTask = new ZAsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the worker thread; Collections.sort then reorders this returned list in
                // place with the required-level comparator.
                _habitats = _controller.getProtoDatabase().getAllHabitats();

                Collections.sort(_habitats, new ExpeditionManager.ProtoEntityRequiredLevelComparator());

                return null;
            }

            @Override
            protected void onPostExecute(Void result){
                // Called after doInBackground returns, so _habitats is already filled and sorted
                // when the adapter first reads it.
                _gridView.setAdapter(new HabitatSelectionGridAdapter(_gridView.getContext()));
                _gridView.setVisibility(View.VISIBLE);

                _activityIndicator.stopAnimating();
            }
        };

        _controller.executeOnWorkerThread(loadDataTask);

        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only cells built by the adapter carry a ProtoEntity tag, which setUpForHabitat
                // sets; taps on anything else are ignored.
                if (view instanceof SafariHabitatSelectionGridView && view.getTag() instanceof ProtoEntity){
                    ProtoEntity habitatEntity = (ProtoEntity)view.getTag();

                    boolean isLocked = false;
                    // Same lock rule as the cell: a habitat with a required level of 10 is locked
                    // at player level 9 but open at level 10.
                    if (habitatEntity.getRequiredLevel() > _controller.getLevel()){
                        isLocked = true;
                    }

                    if (!isLocked){
                        _controller.playSound("safari_select");

                        // show a screen for the habitat selected
                        ExpeditionPurchaseDialog newFragment = ExpeditionPurchaseDialog.newInstance(habitatEntity);
                        // Hands the purchase dialog for the chosen habitat to the activity's
                        // fragment manager.
                        DialogFragmentUtil.spawnDialogFragment(newFragment, getActivity().getSupportFragmentManager());
                    }
                    else{
                        _controller.playSound("locked_01");
                    }

                }
            }
        });

        return contentView;
    }

    /**
     * Serves the sorted habitats to the grid; the count and item calls read the outer _habitats
     * list directly.
     */
    private class HabitatSelectionGridAdapter extends BaseAdapter {
        private Context _context;

        public HabitatSelectionGridAdapter(Context context){
            super();
            _context = context;
        }

        @Override
        public int getCount() {
            return _habitats.size();
        }

        @Override
        public Object getItem(int position) {
            return _habitats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SafariHabitatSelectionGridView cellView = null;

            // Reuses a recycled cell when the grid offers one; setUpForHabitat rewrites the tag,
            // icon, name, visibility and tint, so a recycled cell shows only the new habitat.
            if (convertView == null){
                cellView = new SafariHabitatSelectionGridView(_context);
            }
            else{
                cellView = (SafariHabitatSelectionGridView)convertView;
            }

            // get the habitat at this index
            ProtoEntity habitatEntity = (ProtoEntity)getItem(position);
            cellView.setUpForHabitat(habitatEntity, _controller);
            return cellView;
        }
    }
}
