/*
 * Shows one stork breeding slot as a grid cell that can be tapped. The constructor inflates the
 * layout and caches the controller and localizer. It also wires a touch listener that darkens the
 * image while pressed, and a click listener that reports state, slot and grid position to the
 * listener. Every setStorkState overload ends in the five-argument version, which skips repeated
 * updates, blanks the cell and then fills the image, title, rarity and parent snapshots for the
 * chosen state. updateDeliveryTimer refreshes the en-route title and moves the cell to the
 * delivered state once the slot's delivery text is empty.
 */
package com.meldelix.zooville.views.breeding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlot;
import com.meldelix.zooville.ui.breeding.StorkDeliveryCellListener;

import java.util.ArrayList;

import org.andengine.R;

public class StorkDeliveryCellView extends RelativeLayout
{
    /**
     * The states are held in the int _storkState. Values outside 0 to 5 fall to the switch's
     * default branch and are drawn the same as invisible.
     */
    public static final byte STORK_STATE_AVAILABLE = 0;
    public static final byte STORK_STATE_DELIVERY_EN_ROUTE = 1;
    public static final byte STORK_STATE_DELIVERED = 2;
    public static final byte STORK_STATE_SEARCHING = 3;
    public static final byte STORK_STATE_LOCKED = 4;
    public static final byte STORK_STATE_INVISIBLE = 5;

    private static final String TAG = StorkDeliveryCellView.class.getSimpleName();


    private StorkDeliveryCellListener _listener;
    private ZooVilleController _zooController;

    // layout fields
    private TextView _rarity;
    private TextView _title;
    private ImageView _image;
    public ImageView _snapshot1;
    public ImageView _snapshot2;

    /**
     * Starts as locked in the constructor and is sent to the listener on every click.
     */
    private int _storkState;
    /**
     * The touch highlight checks this index: while the market is locked, only index 0 is
     * highlighted.
     */
    private int _positionInGrid;
    /**
     * Compared with equals against the incoming slot to detect repeated updates.
     */
    private StorkSlot _storkSlot = null;

    /**
     * Set only for an en-route slot whose residence has at least two adult residents, taking the
     * first two. clearCellValues does not reset them, so they keep earlier values in every other
     * case.
     */
    public ZooAnimalEntity _parentEntity1 = null;
    public ZooAnimalEntity _parentEntity2 = null;

    /**
     * When true, the searching image and instant-delivery title replace whatever the state switch
     * would show.
     */
    private boolean _breedingRequestWasSent = false;

    private ZMLocalization _localizer;

    public int getStorkState()
    {
        return _storkState;
    }

    public int getPositionInGrid()
    {
        return _positionInGrid;
    }

    public void setPositionInGrid(int positionInGrid)
    {
        _positionInGrid = positionInGrid;
    }

    public StorkDeliveryCellView(Context context, ZooVilleController zooController, StorkDeliveryCellListener listener)
    {
        super(context);

        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById lookups below must come after it.
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stork_delivery_cell_layout, this);
        setSoundEffectsEnabled(false);

        // cache controller instance
        _zooController = zooController;

        // store listener
        _listener = listener;

        // cache localizer instance

        _localizer = _zooController.getLocalizationManager();

        // No tag is set yet, so the first setStorkState call always redraws, even with the locked
        // state.
        _storkState = STORK_STATE_LOCKED;

        // get controls from layout
        _title = (TextView)findViewById(R.id.stork_delivery_cell_title);
        _rarity = (TextView)findViewById(R.id.stork_delivery_cell_rarity_text);
        _image = (ImageView)findViewById(R.id.stork_delivery_cell_image);
        _snapshot1 = (ImageView)findViewById(R.id.stork_delivery_cell_parent1);
        _snapshot2 = (ImageView)findViewById(R.id.stork_delivery_cell_parent2);

        setOnTouchListener
            (
                new OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                            // The highlight runs when there is no quest effect manager, when the
                            // market is not locked, or when this is cell 0. For example, with the
                            // market locked, the cell at position 2 gets no highlight. Only the
                            // visual feedback is gated here; the click listener is not.
                            if ((_zooController.getQuestEffectManager() != null &&
                                    _zooController.getQuestEffectManager().isMarketLocked() &&
                                    (_positionInGrid == 0)) ||
                                    _zooController.getQuestEffectManager() == null ||
                                    !_zooController.getQuestEffectManager().isMarketLocked())
                            {
                                switch (event.getAction())
                                {
                                    case MotionEvent.ACTION_DOWN:
                                    {
                                        // select cell
                                        selectCell();

                                    }
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                    {
                                        // deselect cell
                                        deselectCell();

                                    }
                                        break;
                                }
                            }
                        // Returning false leaves the event unconsumed, so the view's own click
                        // handling still runs and fires the OnClickListener.
                        return false;
                    }
                }
            );

        setOnClickListener
            (
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // notify listener
                        _listener.onStorkClicked(_storkState, _storkSlot, _positionInGrid);

                    }
                }
            );

    }

    public void setStorkState(int visualState, StorkSlot storkSlot)
    {
        setStorkState(visualState, storkSlot, false);
    }

    public void setStorkState(int visualState, StorkSlot storkSlot, boolean ftueIsShowing)
    {
        setStorkState(visualState, storkSlot, ftueIsShowing, null, null);
    }

    public void setStorkState(int visualState, StorkSlot storkSlot, Bitmap snap1, Bitmap snap2)
    {
        setStorkState(visualState, storkSlot, false, snap1, snap2);
    }


    public void setStorkState(int visualState, StorkSlot storkSlot, boolean ftueIsShowing, Bitmap snap1, Bitmap snap2)
    {
        // The boxed state is kept as the view tag, and Integer.equals compares it by value.
        Integer visualStateTag = new Integer(visualState);

        boolean storkIdChanged = true;

        // An update is skipped only when the tag holds the same state and a non-null slot equals
        // the stored one. State 1 with the same slot returns early. A new slot, a null slot or
        // another state always redraws.
        if (getTag() != null && getTag().equals(visualStateTag))
        {
            if (storkSlot != null && storkSlot.equals(_storkSlot))
            {
                storkIdChanged = false;
            }
        }
        else
        {
            storkIdChanged = true;
        }

        if (!storkIdChanged)
        {
            return; //weeds out unnecessary updates
        }

        // The tag is stored before drawing, so a nested call from updateDeliveryTimer sees the new
        // state.
        setTag(visualStateTag);

        _storkState = visualState;
        _storkSlot = storkSlot;

        // reset cell
        clearCellValues();

        // clearCellValues has just re-enabled the cell, hidden the title and rarity, and blanked
        // the snapshots, so each branch sets only what it shows.
        if (_breedingRequestWasSent == true)
        {
            // searching for partner / super delivery
            _image.setImageResource(R.drawable.stork_cell_stork_cell_searching);
            setTitleText(_localizer.translate("Main", "BreedInstantDelivery"));
        }
        else
        {
            switch (_storkState)
            {
                case STORK_STATE_AVAILABLE:
                    _image.setImageResource(R.drawable.stork_cell_stork_cell_available);
                    setTitleText(_localizer.translate("Main", "BreedSlotAvailable"));

                    break;
                case STORK_STATE_DELIVERY_EN_ROUTE:
                    _image.setImageResource(R.drawable.stork_cell_stork_cell_nocouple);
                    // Without a nest residence, only the no-couple image is shown and the title
                    // stays hidden.
                    if (storkSlot != null && storkSlot.getZooNest() != null && storkSlot.getZooNest().getResidence() != null)
                    {
                        ArrayList<ZooAnimalEntity> animalEntityList = storkSlot.getZooNest().getResidence().getAllAdultResidents();

                        // With fewer than two adults, no parents, rarity, snapshots or timer text
                        // are shown.
                        if (animalEntityList != null && animalEntityList.size() >= 2)
                        {
                            _parentEntity1 = animalEntityList.get(0);
                            _parentEntity2 = animalEntityList.get(1);

                            showChildRarityForStorkSlot(animalEntityList);

                            Drawable placeHolder = getResources().getDrawable(R.drawable.ui_placeholder);

                            // A missing bitmap shows the placeholder drawable instead of leaving
                            // the snapshot empty.
                            if (snap1 == null)
                            {
                                _snapshot1.setImageDrawable(placeHolder);
                            }
                            else
                            {
                                _snapshot1.setImageBitmap(snap1);
                            }

                            if (snap2 == null)
                            {
                                _snapshot2.setImageDrawable(placeHolder);
                            }
                            else
                            {
                                _snapshot2.setImageBitmap(snap2);
                            }
                            // Sets the title from the slot's delivery text. If that text is
                            // already empty, this re-enters setStorkState with DELIVERED, and the
                            // differing tag forces a redraw.
                            updateDeliveryTimer();
                        }
                    }

                    break;
                case STORK_STATE_DELIVERED:
                    _image.setImageResource(R.drawable.stork_cell_stork_cell_searching);
                    setTitleText(_localizer.translate("Main", "BreedSlotReadyToDeliver"));

                    break;
                case STORK_STATE_SEARCHING:
                    _image.setImageResource(R.drawable.stork_cell_stork_cell_missing);
                    setTitleText(_localizer.translate("Main", "BreedInstantDelivery"));

                    break;
                case STORK_STATE_LOCKED:
                {
                    _image.setImageResource(R.drawable.stork_cell_stork_cell_locked);
                    // show related text, depending of ftueIsShowing or not
                    setTitleText(_localizer.translate("Main", ftueIsShowing ? "BreedFTUELock" : "BreedSlotNotOwned"));
                }
                break;
                case STORK_STATE_INVISIBLE:
                // Disabling the cell lets no clicks through. The title was already hidden by
                // clearCellValues.
                default:
                    setEnabled(false);
                    _image.setVisibility(View.INVISIBLE);

                    break;
            }
        }
    }

    public void setTitleText(String title)
    {
        // Null or empty text hides the title instead of showing an empty label.
        if (title == null || title.length() == 0)
        {
            _title.setVisibility(View.INVISIBLE);
        }
        else
        {
            // set title
            _title.setText(title);
            _title.setVisibility(View.VISIBLE);
        }

    }

    public void setChildRarity(EntityRarityType entityRarity)
    {
        // The text comes from a localized template that takes a "rarity" parameter.
        _rarity.setText(_localizer.translate("Main", "BreedRarityBaby", "rarity", ZooVilleEntityUtil.getLocalizedRarityString(entityRarity, _localizer)));
        int colorId = ZooVilleEntityUtil.getColorResourceIdForRarityType(entityRarity);
        // The color is applied and the text shown only for a resource id above 0. Otherwise the
        // text is set but stays invisible after a clearCellValues reset.
        if (colorId > 0)
        {
            _rarity.setTextColor(getResources().getColor(colorId));
            _rarity.setVisibility(View.VISIBLE);
        }
    }

    private void clearCellValues()
    {
        // make blank to fill out as appropriate.
        setTitleText(null);
        _rarity.setVisibility(View.INVISIBLE);
        _image.setVisibility(View.VISIBLE);

        _snapshot1.setImageDrawable(null);
        _snapshot2.setImageDrawable(null);

        setEnabled(true);
    }

    /**
     * The tint stays on from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private void selectCell()
    {
        // apply filter
        _image.setColorFilter(getResources().getColor(R.color.text_black_alpha));
    }

    private void deselectCell()
    {
        // reset filter
        _image.setColorFilter(0);
    }

    private void showChildRarityForStorkSlot(ArrayList<ZooAnimalEntity> animalEntityList)
    {
        if (animalEntityList != null && animalEntityList.size() >= 1)
        {
            // Only the first resident's prototype rarity is used, raised by one rank.
            EntityRarityType entityRarity = animalEntityList.get(0).getProtoEntity().getRarity();
            // infer that child will have a rarity one upgrade from parent1
            EntityRarityType expectedChildRarity = ZooVilleEntityUtil.getUpgradedRarityTypeByOneRank(entityRarity);
            setChildRarity(expectedChildRarity);
        }
    }

    /**
     * Acts only when a slot is set and the state is en route. After the switch to DELIVERED, later
     * calls do nothing, because the state is no longer en route.
     */
    public void updateDeliveryTimer()
    {
        if (_storkSlot != null)
        {
            if (_storkState == STORK_STATE_DELIVERY_EN_ROUTE)
            {
                String newText = _storkSlot.getDeliveryText();
                if (newText == null || newText.length() == 0)
                {
                    // Goes through the two-argument overload, so the FTUE flag is false and no
                    // snapshots are passed.
                    setStorkState(StorkDeliveryCellView.STORK_STATE_DELIVERED, _storkSlot);
                }
                else
                {
                    setTitleText(newText);
                }
            }
        }
    }
}
