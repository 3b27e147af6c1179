/*
 * Public holder grouping the current location record, the past records and the reward map,
 * matching the inputs of startCheckInRewardActivity.
 */
package com.meldelix.zooville.views.checkin;

import com.meldelix.mobile.location.ZMLocationRecord;

import java.util.ArrayList;
import java.util.Map;

public class CheckInRewardContents {
	public ZMLocationRecord _location;
	public ArrayList<ZMLocationRecord> _oldLocations;
	public Map<String, String> _rewardInfo;

	public CheckInRewardContents(ZMLocationRecord location, ArrayList<ZMLocationRecord> oldLocations, Map<String, String> rewardInfo) {
		_location = location;
		_oldLocations = oldLocations;
		_rewardInfo = rewardInfo;
	}
}
