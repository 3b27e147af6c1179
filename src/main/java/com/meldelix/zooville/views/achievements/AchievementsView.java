package com.meldelix.zooville.views.achievements;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.achievements.AchievementQuestAdapter;
import com.meldelix.zooville.views.CurrencyToastView;
import com.meldelix.zooville.views.RoundedCornerProgressBar;
import com.meldelix.zooville.views.ZooActivityIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.andengine.R;

/*
 * The dialog we use to show achievements
 */
public class AchievementsView extends ZDialogFragment implements GoalCollectListener
{
  // Settings
  private static final byte MINIMUM_GOAL_LEVEL_TO_DISPLAY = 2;  // Unlocking goals start at 2
  private static final byte CURRENT_GOALS_SIZE = 3;
  private static final byte NUMBER_OF_BUCKET_QUESTS_TO_INCLUDE = 5;

  // UI
  private ListView _detailedGoalsLayout;
  private ZooActivityIndicator _loadingSpinner;
  private TextView _currentLevelText;
  private TextView _currentXpText;

  private TextView _goalName1;
  private TextView _goalName2;
  private TextView _goalName3;

  private TextView _goalXp1;
  private TextView _goalXp2;
  private TextView _goalXp3;

  private FrameLayout _collectionToastTrack;

  private View _goalFrame1;
  private View _goalFrame2;
  private View _goalFrame3;

  // Progressbars for unlock goals
  private RoundedCornerProgressBar _progressBar1;
  private RoundedCornerProgressBar _progressBar2;
  private RoundedCornerProgressBar _progressBar3;

  // Progress data
  private int _level;
  private int _currentXp;
  private int _fallBackXp;
  private int[] _progressGoalXp = new int[CURRENT_GOALS_SIZE];
  private int[] _progressGoalLevel = new int[CURRENT_GOALS_SIZE];
  private String[] _progressGoalName = new String[CURRENT_GOALS_SIZE];

  /**
   * Toast Stack
   */
  private Stack<CurrencyToastView> _toasts = new Stack<CurrencyToastView>();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Set Dialog Styles
    setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Report that the goals screen was brought up
    _controller.updateQuest(QuestDataSubType.BROUGHT_UP_GOALS_CONTROLLER, -1, null);

    // Load
    View rootView = inflater.inflate(R.layout.achievements_activity, container, false);
    View vCloseButton = rootView.findViewById(R.id.close_button);
    ImageButton closeButton = (ImageButton)vCloseButton;
    closeButton.setOnClickListener(new ShieldedOnClickListener() {
      @Override
      public void onClickImpl(View v)
      {
        dismiss();
      }
    });


    _collectionToastTrack = (FrameLayout)rootView.findViewById(R.id.achievement_toast_track);

    // Load level title
    TextView textView = (TextView)rootView.findViewById(R.id.title_text);
    textView.setText(_controller.getLocalizationManager().translate("Main", "HUDGoalTitle"));

    // Load level text
    TextView textView1 = (TextView)rootView.findViewById(R.id.achievement_level_static);
    textView1.setText(_controller.getLocalizationManager().translate("Main", "Level", "level", ""));

    // Grab these views
    _currentLevelText = (TextView)rootView.findViewById(R.id.achievements_current_level);
    _currentXpText = (TextView)rootView.findViewById(R.id.achievement_current_xp);
    _progressBar1 = (RoundedCornerProgressBar)rootView.findViewById(R.id.achievement_progressbar1);
    _progressBar2 = (RoundedCornerProgressBar)rootView.findViewById(R.id.achievement_progressbar2);
    _progressBar3 = (RoundedCornerProgressBar)rootView.findViewById(R.id.achievement_progressbar3);

    // Clean up progressbars
    _progressBar1.setBackgroundVisible(false);
    _progressBar2.setBackgroundVisible(false);
    _progressBar3.setBackgroundVisible(false);

    // Set progressbars colors
    _progressBar1.setProgressDrawable(R.drawable.hud2_prog_xp_fill_right_cap_d9p);
    _progressBar2.setProgressDrawable(R.drawable.hud2_prog_xp_fill_right_cap_d9p);
    _progressBar3.setProgressDrawable(R.drawable.hud2_prog_xp_fill_right_cap_d9p);


    // Load the smart formatted layouts
    _detailedGoalsLayout = (ListView)rootView.findViewById(R.id.achievement_detailed_goals_layout);
    // The list stays hidden until quest data arrives and an adapter is set.
    _detailedGoalsLayout.setVisibility(View.INVISIBLE);

    _goalFrame1 = rootView.findViewById(R.id.achievement_goal_frame1);
    _goalFrame2 = rootView.findViewById(R.id.achievement_goal_frame2);
    _goalFrame3 = rootView.findViewById(R.id.achievement_goal_frame3);

    _goalName1 = (TextView)rootView.findViewById(R.id.achievement_goal_name1);
    _goalName2 = (TextView)rootView.findViewById(R.id.achievement_goal_name2);
    _goalName3 = (TextView)rootView.findViewById(R.id.achievement_goal_name3);

    _goalXp1 = (TextView)rootView.findViewById(R.id.achievement_goal_xp1);
    _goalXp2 = (TextView)rootView.findViewById(R.id.achievement_goal_xp2);
    _goalXp3 = (TextView)rootView.findViewById(R.id.achievement_goal_xp3);


    // Grab the spinner and start it
    _loadingSpinner = (ZooActivityIndicator)rootView.findViewById(R.id.loading_spinner);
    _loadingSpinner.hideWhenStopped();
    _loadingSpinner.startAnimating();


    // Now that the layout is loaded all the way, load in the progress data
    loadProgressDataAsync();

    return rootView;
  }

  /**
  * Loads data for the goal progress
  */
  protected void loadProgressDataAsync()
  {
    // Progress data loads first; quest data and snapshots are only requested after it is shown, so
    // they run in sequence rather than in parallel.
    ZAsyncTask<Void,Void,Void> task = new ZAsyncTask<Void,Void,Void>() {
      @Override
      protected Void doInBackground(Void... voidArgs){
        loadProgressData();
        return null;
      }

      @Override
        protected void onPostExecute(Void result) {
        // Make sure user didn't cancel the task
        if (isCancelled())
        {
          return;
        }

        // If our dialog already stopped, don't do anything
        if (!isDialogAlive()) {
          return;
        }

        // Do UI changes after processing
        populateProgressData();

        // Kick of the load of quest data
        loadQuestDataAsync();

        // Request snapshots
        getSnapshotsAsync();
      }
    };

    // Execute the background task.
    executeTask(task, true);
  }

  /**
  * Loads quest data for display
  */
  protected void loadQuestDataAsync()
  {
    ZAsyncTask<Void, Void, ArrayList<ProtoQuest>> task = new ZAsyncTask<Void, Void, ArrayList<ProtoQuest>>() {
      @Override
      protected ArrayList<ProtoQuest> doInBackground(Void... voidArgs){
          return loadQuestData();
      }

      @Override
      protected void onPostExecute(ArrayList<ProtoQuest> quests) {
          // Make sure user didn't cancel the task
          if (isCancelled())
          {
              return;
          }

          // If our dialog already stopped, don't do anything
          if (!isDialogAlive()) {
            return;
          }

          // Do UI changes after processing
          populateQuestData(quests);
      }
    };

    // Execute the background task.
    executeTask(task, true);
  }

  /**
  * Loads data for the goal progress
  */
  protected void loadProgressData()
  {
    // Grab level and xp
    _level = _controller.getLevel();
    _currentXp = _controller.getXp();
    _fallBackXp = _currentXp;

    // Grab top unlockable level
    int maxUnlockableLevel = _controller.getProtoDatabase().getHighestProtoEntityUnlockableLevel();
    // The starting level is never below 2, so a level-1 player still sees the first unlocking
    // goals.
    int startingLevel = Math.max(_level, MINIMUM_GOAL_LEVEL_TO_DISPLAY);
    int endingLevel = maxUnlockableLevel;

    // Try to build around the highest level
    if (startingLevel + CURRENT_GOALS_SIZE - 1 > maxUnlockableLevel)
    {
      startingLevel = maxUnlockableLevel - CURRENT_GOALS_SIZE + 1;
    }
    else
    {
      endingLevel = startingLevel + CURRENT_GOALS_SIZE - 1;
    }

    // Ok if we have at least X, continue, otherwise nothing to do
    int levelDelta = endingLevel - startingLevel + 1;
    // When fewer than three levels fit (a max unlockable level below 4), no goal data is loaded
    // and the goal arrays keep their zero defaults.
    if (levelDelta >= CURRENT_GOALS_SIZE)
    {
      // Grab goals, make sure no two goals at the same level
      ArrayList<ProtoEntity> protoEntitiesWithReplacement =
        createHolidayAnimalProtoEntitiesList(_controller.getProtoDatabase().getAllAnimalsInLevelRangeInclusive(startingLevel, endingLevel));
      ArrayList<ProtoEntity> unlockableProtoEntities = filterDuplicateLevels(protoEntitiesWithReplacement);

      // Load data for each goal
      loadDataForProgressItem(_goalFrame1, unlockableProtoEntities, 0);
      loadDataForProgressItem(_goalFrame2, unlockableProtoEntities, 1);
      loadDataForProgressItem(_goalFrame3, unlockableProtoEntities, 2);
    }
  }

  /**
   * The passed list is changed in place and also returned; a null input is returned unchanged.
   */
  protected ArrayList<ProtoEntity> createHolidayAnimalProtoEntitiesList( ArrayList<ProtoEntity> protoEntitiesList)
  {
    int sizeArray = (protoEntitiesList == null) ? 0 : protoEntitiesList.size();
    int numHolidayAnimals = 0;

    // Look for holiday animals
    ArrayList<ProtoEntity> holidayAnimals = new ArrayList<ProtoEntity>(2);
    for (int i = 0; i < sizeArray; i++)
    {
      ProtoEntity proto = protoEntitiesList.get(i);
      if (_controller.getProtoDatabase().isProtoEntityAnAnimalOfType(proto, "Holiday"))
      {
        holidayAnimals.add(proto);
      }
    }

    // Replace Animal at level where a holiday animal is located with holiday animal
    numHolidayAnimals = holidayAnimals.size();
    for (int i = 0; i < numHolidayAnimals; i++)
    {
      ProtoEntity holidayAnimal = holidayAnimals.get(i);
      // Every animal at the holiday animal's required level is replaced, so the level then holds
      // only copies of that one entity.
      for (int j = 0; j < sizeArray; j++)
      {
        ProtoEntity proto = protoEntitiesList.get(j);
        if (proto.getRequiredLevel() == holidayAnimal.getRequiredLevel())
        {
          protoEntitiesList.set(j, holidayAnimal);
        }
      }
    }

    // Return our modified list
    return protoEntitiesList;
  }

  /**
   * Only adjacent entries are compared, so duplicates are removed only when entries of the same
   * level sit next to each other in the list.
   */
  protected ArrayList<ProtoEntity> filterDuplicateLevels(ArrayList<ProtoEntity> unlockableProtoEntities )
  {
    int sizeArray = (unlockableProtoEntities == null) ? 0 : unlockableProtoEntities.size();
    int previousLevel = -1;

    // Filter animals to only have one per level
    for (int i = 0; i < sizeArray; )
    {
      ProtoEntity proto  = unlockableProtoEntities.get(i);
      // The index is not advanced after a removal because the next element has shifted into slot
      // i.
      if (previousLevel >= 0 && previousLevel == proto.getRequiredLevel()) {
        unlockableProtoEntities.remove(i);

        // Update the array size with the new size
        sizeArray = (unlockableProtoEntities == null) ? 0 : unlockableProtoEntities.size();
      }
      else {
        previousLevel = proto.getRequiredLevel();
        i++;
      }
    }
    return unlockableProtoEntities;
  }

  protected void loadDataForProgressItem(View goalFrame, ArrayList<ProtoEntity> unlockableProtoEntities, int index)
  {
    // A goal slot with no matching entity keeps its zero defaults.
    if (unlockableProtoEntities == null || index >= unlockableProtoEntities.size())
    {
      return;
    }
    ProtoEntity entity = unlockableProtoEntities.get(index);
    _progressGoalLevel[index] = entity.getRequiredLevel();
    // Goal XP is the XP required to reach the goal's level.
    ProtoLevel protoLevel = _controller.getProtoDatabase().getProtoLevelByLevel(_progressGoalLevel[index]);
    if (protoLevel != null)
    {
      _progressGoalXp[index] = protoLevel.getRequiredXP();
      // The last found XP is kept so a later goal with a missing level entry reuses it, or the
      // player's current XP if none was found yet.
      _fallBackXp = _progressGoalXp[index];
    }
    else
    {
      // Should never happen, but just incase
      _progressGoalXp[index] = _fallBackXp;
    }

    _progressGoalName[index] = _controller.getLocalizationManager().translate("proto_subtypes", entity.getSubAnimalType().getKey());

    // Queue up snapshot for goal
    boolean isAnimalUnlocked = _progressGoalLevel[index] <= _level;
    ImageView animalSnapshot = (ImageView)goalFrame.findViewById(R.id.achievement_goal_frame);
    queueSnapshot(entity, animalSnapshot, null, true, !isAnimalUnlocked, false);
  }

  /**
  * Populates each gaolFrame with relevant data (level, xp, locked)
  */
  protected void populateProgressData()
  {
    // Populate the header
    _currentLevelText.setText(Integer.toString(_level));
    _currentXpText.setText(_currentXp + getResources().getString(R.string.achievements_xp));

    // Load data for each of the goals (icon + text)
    populateProgressItem(_goalFrame1, _goalName1, _goalXp1, 0);
    populateProgressItem(_goalFrame2, _goalName2, _goalXp2, 1);
    populateProgressItem(_goalFrame3, _goalName3, _goalXp3, 2);

    // Fill progressbars
    _progressBar1.setProgress((double)_currentXp / (double)_progressGoalXp[0]);
    _progressBar2.setProgress((double)(_currentXp - _progressGoalXp[0]) / (double)(_progressGoalXp[1] - _progressGoalXp[0]));
    _progressBar3.setProgress((double)(_currentXp - _progressGoalXp[1]) / (double)(_progressGoalXp[2] - _progressGoalXp[1]));
  }

  protected void populateProgressItem(View goalFrame, TextView goalNameText, TextView goalXpText, int index)
  {
    // Remove lock icon if level is existent
    boolean isAnimalUnlocked = _progressGoalLevel[index] <= _level;
    TextView frameLevelText = (TextView)goalFrame.findViewById(R.id.achievement_goal_level_text);
    View lockImage = goalFrame.findViewById(R.id.achievement_goal_lock_image);
    if (isAnimalUnlocked)
    {
      lockImage.setVisibility(View.INVISIBLE);
      frameLevelText.setVisibility(View.INVISIBLE);
    }
    else  {
      lockImage.setVisibility(View.VISIBLE);
      frameLevelText.setVisibility(View.VISIBLE);
    }

    // Populate level, name, XP
    frameLevelText.setText(Integer.toString(_progressGoalLevel[index]));
    goalNameText.setText(_progressGoalName[index]);
    goalXpText.setText(_progressGoalXp[index] + "xp");
  }

  /**
  * Prepares a snapshot of the given proto entity, optionally as a silhouette
  */
  @Override
  protected Object prepareForSnapshot(ProtoEntity proto, Genetics genetics, boolean isLocked)  throws IOException{
    // Returns null when no snapshot manager is available; the false argument differs from the
    // genetics-free call shape of the override.
    Object snapshotUniqueIdentifier_A;

    // Call the Snapshot Manager
    SnapshotManager snapshotManager = getSnapshotManager();
    if(snapshotManager != null) {
        snapshotUniqueIdentifier_A = snapshotManager.prepareForSnapshot(proto, _controller.getProtoDatabase(), false, isLocked);
    } else {
        // Return a null
        snapshotUniqueIdentifier_A = null;
    }

    return snapshotUniqueIdentifier_A;
  }

  /**
  * Loads the existing quests for display
  */
  protected ArrayList<ProtoQuest> loadQuestData()
  {
    return _controller.getQuestManager().getExistingQuests(NUMBER_OF_BUCKET_QUESTS_TO_INCLUDE);
  }

  /**
  * Populates detailedGoalsView with the loaded quests
  */
  protected void populateQuestData(ArrayList<ProtoQuest> quests)
  {
    // Set the data, show it!
    if (quests != null)
    {
      // Setup the view and render the grid in it
      AchievementQuestAdapter achievementQuestAdapter = new AchievementQuestAdapter(quests, _controller, this);
      _detailedGoalsLayout.setAdapter(achievementQuestAdapter);
      _detailedGoalsLayout.setVisibility(View.VISIBLE);

      // Shut off spinner
      _loadingSpinner.stopAnimating();
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // Play the close sound
    _controller.playSound("goals_close");
    super.onDismiss(dialog);
  }

  /**
  *  Show a quest completion toast
  */
  @Override
  public void showToast(String title, Drawable resourceDrawable1, String resourceText1, Drawable resourceDrawable2, String resourceText2)
  {
    // Spawn a new toast or reuse a finished one
    CurrencyToastView toast = null;
    // Toast views are pooled: one is pushed back when its slide ends, so only as many exist as
    // were ever on screen at once.
    if (_toasts.isEmpty())
    {
      toast = CurrencyToastView.spawnNewCurrencyToastView(getActivity(), title, resourceDrawable1,
        resourceText1, resourceDrawable2, resourceText2);
      _collectionToastTrack.addView(toast);
    }
    else
    {
      toast = _toasts.pop();

      // Populate views with resource details
      toast.resetContent();
      // A reused toast is brought to the front so it draws over any toast still animating.
      toast.bringToFront();
      toast.setTitle(title);
      toast.setResource1(resourceText1, resourceDrawable1);
      toast.setResource2(resourceText2, resourceDrawable2);
      toast.setVisibility(View.VISIBLE);
    }

    // Start slide animation
    final CurrencyToastView view = toast;
    toast.startSlideAnimation(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        // The finished toast is hidden and returned to the pool for the next showToast.
        _toasts.push(view);
        view.setVisibility(View.GONE);
      }
    });
  }
}
