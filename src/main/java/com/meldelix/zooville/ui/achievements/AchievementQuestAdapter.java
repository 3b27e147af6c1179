/*
 * Drives a list view from a list of quests that the adapter keeps by reference, so removals here
 * also change the caller's list. getView binds each quest into a DetailedGoalCellView and reuses a
 * recycled cell only if that cell has not been collected. When a cell reports collection,
 * completeAndRemoveQuest drops the quest and refreshes the list, then grants the rewards and
 * completes the quest on a worker thread.
 */
package com.meldelix.zooville.ui.achievements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.quest.QuestManager;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.views.achievements.DetailedGoalCellView;
import com.meldelix.zooville.views.achievements.GoalCollectListener;

import java.util.List;

public class AchievementQuestAdapter extends BaseAdapter
{
	private List<ProtoQuest> _suggestedQuests;
	private ZooVilleController _zooController;
	private QuestManager _questMan;
	private GoalCollectListener _listener;
	
	public AchievementQuestAdapter(final List<ProtoQuest> questList, final ZooVilleController controller, GoalCollectListener listener)
	{
		_zooController = controller;
		_questMan = _zooController.getQuestManager();
		_suggestedQuests = questList;
		_listener = listener;
	}
	
	@Override
	public int getCount()
	{
		return _suggestedQuests.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _suggestedQuests.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so after a removal every later quest's id shifts down by one.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		DetailedGoalCellView cell = null;
		final ProtoQuest quest = _suggestedQuests.get(position);
		
		// if we haven't been given a view to recycle, or that view used to hold a collected quest then we should allocate a new view
		if(convertView != null && convertView instanceof DetailedGoalCellView && !((DetailedGoalCellView)convertView)._collected)
		{
			cell = (DetailedGoalCellView)convertView;
		}
		else
		{
			cell = new DetailedGoalCellView(parent.getContext(), this, _listener);
		}
		
		cell.setProtoQuest(quest, _zooController.getQuestManager(), _zooController.getLocalizationManager());
		
		return cell;
	}
	
	public void completeAndRemoveQuest(final ProtoQuest quest, final Rewards rewards)
	{
		// The contains check makes a repeat call for an already removed quest do nothing, so
		// rewards are granted once per removal.
		if(quest != null && _suggestedQuests.contains(quest))
		{
			_zooController.playSound("doober_collect_xp");
			_suggestedQuests.remove(quest); 
			// Removal and refresh happen on the calling thread before the worker task is queued,
			// so the cell disappears without waiting for the reward and completion work.
			notifyDataSetChanged();
			_zooController.runOnWorkerThread(new Runnable() 
			{
				@Override
				public void run()
				{
					_zooController.addRewards(rewards);
					_zooController.completeQuest(quest, null);
				}
			});
		}
	}
}
