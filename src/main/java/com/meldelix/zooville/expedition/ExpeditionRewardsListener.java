/*
 * Callback contract for expedition reward rolls: populating rewards, flat-tire handling, failures
 * and completion.
 */
package com.meldelix.zooville.expedition;

public interface ExpeditionRewardsListener {

    public void populateRewardsCallbackSelector();
    public void setRewardForFlatTireInflate(ExpeditionSlotMachineObject expeditionSlotMachineObject);
    public void rollRewardsFailed();
    public void flatTireReplacementFailed();
    public void sendExpeditionCompleted();
    public void sendExpeditionFailed();
}
