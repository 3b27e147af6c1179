/*
 * Shows a modal dialog telling the player that a baby left waiting in a stork delivery slot has
 * wandered off, and offers to pay cash to find it or to let it go. When the view is built with a
 * slot, the message and recovery cost are gathered on a background task and then written into the
 * views on the main thread. The Find button dismisses the dialog and runs FindBabyTask, which
 * delivers the baby only if the player can afford the cost and otherwise opens the not-enough-cash
 * dialog; Let Go hands the nest to the controller for release. Viewing, cancelling and a
 * successful find each report a find_baby_purchase stats event tagged with the source string given
 * at construction.
 */
package com.meldelix.zooville.views.breeding;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;

import org.andengine.R;

/**
 * This dialog is shown when a baby animal has been on its stork delivery screen for a certain period of
 * time. One cannot leave a baby alone for too long!
 *
 */
public class BabyMissingDialog extends BaseModalDialog implements BaseDialogListener{

  public static final String TAG = BabyMissingDialog.class.getSimpleName();

  /**
   * Values a caller passes as statsSource; the chosen one is sent as a field of every
   * find_baby_purchase event this dialog reports.
   */
  public static final String STATS_SOURCE_GAME_LAUNCH = "game_launch";
  public static final String STATS_SOURCE_STORK_DELIVERY_SCREEN = "stork_delivery_screen";
  public static final String STATS_SOURCE_NEST = "nest";

  /**
   * Indices into the extra button arrays built in onCreateView; dialogButtonClicked maps the
   * reported index back to the Find or Let Go handler.
   */
  private static final byte BUTTON_LET_GO = 0;
  private static final byte BUTTON_FIND = 1;
  private static final byte BUTTON_COUNT = 2;

  private TextView _bodyTextView;
  private TextView _recoveryCostAmountTextView;
  private String _message;
  // Cost to find baby after it has had wandered...
  private int _costToFind;

  /**
   * Set when the fragment is recreated from saved state. The slot is not saved, so a recreated
   * dialog would have none; it is kept invisible and dismissed as soon as it becomes visible.
   */
  private boolean _killOnRelaunch = false;

  private ZooVilleInventoryManager.StorkSlot _slot;
  private String _statsSource;

  /**
   * Registers itself as its own listener so the Find, Let Go and Cancel clicks arrive at the
   * callbacks below.
   */
  public BabyMissingDialog(ZooVilleInventoryManager.StorkSlot slot,
                           String statsSource) {
    super(8);
    _slot = slot;
    _statsSource = statsSource;
    setListener(this);
  }

  /**
   * Used when the system recreates the fragment; with a null slot no data is loaded, the cancel
   * stats call is skipped and both button handlers do nothing but dismiss.
   */
  public BabyMissingDialog() {
    this(null, null);
  }

  @Override
  protected void onBecameVisible() {
    super.onBecameVisible();
    if (_killOnRelaunch) {
      dismiss();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A non-null bundle means this is a recreation, so the view is hidden now and is never seen
    // before onBecameVisible dismisses it.
    if (savedInstanceState != null) {
      view.setVisibility(View.INVISIBLE);
      _killOnRelaunch = true;
    }
  }

  /**
   * Inflates the views.
   *
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Index 0 holds the Let Go text and index 1 the Find text, matching BUTTON_LET_GO and
    // BUTTON_FIND; the button type values are handed to the base dialog as they are.
    _otherButtonTexts = new CharSequence[BUTTON_COUNT];
    _otherButtonTexts[0] = _controller.getLocalizationManager().translate("Main", "BreedingSlotExpiredDontBuy");
    _otherButtonTexts[1] = _controller.getLocalizationManager().translate("Main", "BreedingSlotExpiredBuy");
    _buttonTypes = new int[BUTTON_COUNT];
    _buttonTypes[BUTTON_LET_GO] = 1;
    _buttonTypes[BUTTON_FIND] = 0;

    // The content view and title are given to the base class before its onCreateView builds the
    // view, because the text views below are looked up in the view it returns.
    View view = View.inflate(getActivity(), R.layout.baby_missing_layout, null);
    setContentView(view);
    setTitle(_controller.getLocalizationManager().translate("Main", "BreedingSlotExpiredTitle"));

    View baseView = super.onCreateView(inflater, container, savedInstanceState);

    _bodyTextView = (TextView) baseView.findViewById(R.id.baby_missing_body_text);
    _recoveryCostAmountTextView = (TextView) baseView.findViewById(R.id.baby_missing_recovery_cost_amount);
    TextView recoveryCostStaticTextView = (TextView) baseView.findViewById(R.id.baby_missing_recovery_cost_static_text);
    recoveryCostStaticTextView.setText(_controller.getLocalizationManager().translate("Main", "BabyMissingCostStatic"));

    // Without a slot the body and cost views keep whatever the layout gives them.
    if (_slot != null)
      loadDataAsync();

    return baseView;
  }

  @Override
  public void cancelButtonClicked(DialogFragment dialog) {
    onCancelButtonClicked();
  }

  @Override
  public void dialogButtonClicked(DialogFragment dialog, int buttonIndex) {
    if (buttonIndex == BUTTON_FIND) {
      onFindButtonClicked();
    } else if (buttonIndex == BUTTON_LET_GO) {
      onLetGoButtonClicked();
    }
  }

  /**
   * Loads dialog data on a background thread.
   */
  protected void loadDataAsync() {
    this.executeTask(new ZAsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... aparam) {
        gatherData();
        return null;
      }

      @Override
      protected void onPostExecute(Void nothing) {
        // The dialog may have been dismissed while gathering ran, so writing into its views is
        // skipped then.
        if (isCancelled() || !isDialogAlive()) {
          return;
        }

        populateDialog();
      }

    }, true);
  }

  /**
   * Pull the data from the model and preprocess it for display.
   * Done in background thread.
   */
  protected void gatherData() {

    // let's get the baby animal type
    EntitySubAnimalType babySubAnimalType = null;
    // Walks slot, nest, habitat, then an adult resident to find the species; a null at any step
    // leaves the type null and the fixed English message is used instead.
    if (_slot != null) {
      ZooNestEntity nestEntity = _slot.getZooNest();
      if (nestEntity != null) {
        ZooHabitatEntity habitatEntity = nestEntity.getResidence();
        if (habitatEntity != null) {
          ZooResidentEntity resentEntity =
            habitatEntity.getAnAdultResident();
          if (resentEntity != null) {
            babySubAnimalType = resentEntity.getProtoEntity().getSubAnimalType();
          }
        }
      }
    }
    _message = null;

    if (babySubAnimalType != null) {
      // The singular name of the subtype is inserted into the localized body as its
      // subtype_lowercase parameter.
      ZMLocalizationObjectToken lower_token =
        _controller.getLocalizationManager().translateToken("proto_subtypes", babySubAnimalType.getKey(), 0, "singular");
      _message =
        _controller.getLocalizationManager().translate("Main", "BreedingSlotExpiredBody", "subtype_lowercase", lower_token);

    } else {
      _message = "Oh no! Your baby wandered away because you left it alone for too long.";
    }

    // figure out the cost to find!
    if (_slot != null && _slot.getZooNest() != null) {
      _costToFind = _slot.getZooNest().deliveryCashCost();
    }

    // Stats Calls!
    if (_slot != null) {
      // Counted here on the background task, so each load with a slot reports one viewed event.
      doFindBabyPurchaseStatsCall(_slot.getZooNest(), "viewed");
    }

  }

  /**
   * Update the views with data retrieved from the model.
   * Done on main thread.
   */
  protected void populateDialog() {
    _bodyTextView.setText(_message);
    _recoveryCostAmountTextView.setText(String.valueOf(_costToFind));
  }

  /**
   * Handler for us hitting the 'Find!' button.
   */
  protected void onFindButtonClicked() {
    // The cost is read from the nest again at click time rather than taken from _costToFind, and
    // the same nest is passed as the task argument.
    this.dismiss();
    if (_slot != null && _slot.getZooNest() != null) {
      this.executeTask(new FindBabyTask(_slot.getZooNest().deliveryCashCost()), false, _slot.getZooNest());
    }
  }

  /**
   * Handler for us hitting the 'Let Go' button.
   */
  protected void onLetGoButtonClicked() {
    this.dismiss();
    if (_slot != null) {
      // Release runs in the background; nothing is shown and no stats are counted for letting go.
      this.executeTask(new ZAsyncTask<ZooNestEntity, Void, Void>() {
          @Override
          protected Void doInBackground(ZooNestEntity... aparam) {
            _controller.releaseWanderedBabyNest(aparam[0]);
            return null;
          }
        }, false, _slot.getZooNest());
    }
  }

  /**
   * Handler for us hitting the 'Cancel' button.
   */
  protected void onCancelButtonClicked() {
    // Cancel counts a cancelled event before closing; Find counts succeeded later from its task,
    // and Let Go counts nothing.
    if (_slot != null) {
      doFindBabyPurchaseStatsCall(_slot.getZooNest(), "cancelled");
    }
    this.dismiss();
  }

  /**
   * Buys back the baby: the affordability check and the delivery run in the background, and the
   * result decides on the main thread between announcing the find and offering cash.
   */
  private class FindBabyTask extends ZAsyncTask<ZooNestEntity, Void, ZooAnimalEntity> {

    private ZooNestEntity _nest;
    private int _cashCost;

    public FindBabyTask(int cashCost) {
      _cashCost = cashCost;
      // Kept apart from the task argument so the success stats refer to the slot's nest as it was
      // when the task was made.
      _nest = _slot == null ? null : _slot.getZooNest();
    }

    @Override
    protected ZooAnimalEntity doInBackground(ZooNestEntity... aparam) {
      // A null result covers both an unaffordable cost and a delivery that returned no animal;
      // either way the not-enough-cash dialog follows.
      return
        _controller.canAffordWithCash(_cashCost, 1) ?
        _controller.deliveryBaby(aparam[0], true) :
        null;
    }

    @Override
    protected void onPostExecute(ZooAnimalEntity baby) {
      if (baby != null) {
        doFindBabyPurchaseStatsCall(_nest, "succeeded");
        Toast toast= Toast.makeText(_controller.getVilleGameActivity(), "Baby Successfully Found", Toast.LENGTH_SHORT);
        toast.show();
        _controller.processBabyDelivery(baby);
      } else {
        // Looks up a store product fitting the full cash cost and offers it in the not-enough-cash
        // dialog.
        IapProduct product =
          _controller.getBestFitIapProduct(_cashCost);
        NotEnoughResourcesDialogHelper.showNotEnoughCashDialog(_controller.getVilleGameActivity(),
                                                               _controller.getVilleGameActivity().getSupportFragmentManager(),
                                                               _controller, product);
      }
    }
  }

  /**
   * Sends one find_baby_purchase count with the action, the species' animal type and rarity, the
   * stats source and the nest's stork slot; a null nest gives a null proto and an empty slot
   * field.
   */
  private void doFindBabyPurchaseStatsCall(ZooNestEntity nest, String action) {
    if (_controller == null) {
      return;
    }

    ProtoEntity petProto = nest == null ? null : nest._speciesProtoEntity;

    _controller.count("find_baby_purchase",
                      action,
                      _controller.convertEntityAnimalTypeToZTrackString(petProto),
                      _controller.convertEntityRarityTypeToZTrackString(petProto),
                      _statsSource,
                      nest != null ? String.valueOf(nest.getStorkSlot()) : "",
                      "1");
  }

}
