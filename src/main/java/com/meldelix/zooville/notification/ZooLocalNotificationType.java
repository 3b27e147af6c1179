/*
 * Lists each local notification kind with the message id and category key it is sent under. The
 * five reactivation kinds share one message id and one category key, so only their constant names
 * tell them apart. Static helpers find a constant by its exact name and give null-tolerant access
 * to its fields.
 */
package com.meldelix.zooville.notification;

public enum ZooLocalNotificationType {
	Collect("animal_ready", "AnimalType"),
	CollectGroup("animal_ready_multiple", "AnimalType"),
	Delivery("baby_delivery", "AnimalType"),
	DeliveryGroup("baby_delivery_multiple", "AnimalType"),
	Wander("baby_wandered", "AnimalType"),
	WanderGroup("baby_wandered_multiple", "AnimalType"),
	LandExpansion("expansion_ready", "land"),
	Hours24("reactivation", "reactivationType"),
	Hours48("reactivation", "reactivationType"),
	Weeks1("reactivation", "reactivationType"),
	Weeks2("reactivation", "reactivationType"),
	Months1("reactivation", "reactivationType");
	
	private String _messageId;
	private String _categoryKey;
	
	private ZooLocalNotificationType(String messageId, String categoryKey) {
		_messageId = messageId;
		_categoryKey = categoryKey;
	}

	public String getMessageId() {
		return _messageId;
	}

	public String getCategoryKey() {
		return _categoryKey;
	}
	
	public String getCategoryKeyEnglish() {
		// Builds the English variant by adding a suffix, so AnimalType becomes AnimalType_English.
		return _categoryKey + "_English";
	}

	// Helper method to return the matching value for the given type.
	public static ZooLocalNotificationType findByName(String name)
    {
        ZooLocalNotificationType[] types = values();
        // Constant names are unique, so scanning from the end finds the same match as scanning
        // forward. A null or unknown name returns null.
        for (int i = types.length - 1; i >= 0; i--) {
            if (types[i].name().equals(name))
            	return types[i];
        }
        return null;
    }


	// Helper method to return the matching value for the given type.
	public static String getMessageId(ZooLocalNotificationType type)
    {
        return type==null ? null : type.getMessageId();
    }


	// Helper method to return the matching value for the given type.
	public static String getCategoryKey(ZooLocalNotificationType type)
    {
        // A null type falls back to the category key "default", while getMessageId passes null
        // through.
        return type==null ? "default" : type.getCategoryKey();
    }


    public boolean isType(String type) {
        return name().equals(type);
    }

    public boolean isMessage(String messageId) {
        return _messageId!=null && _messageId.equals(messageId);
    }

    public boolean isCategory(String cat) {
        return _categoryKey!=null && _categoryKey.equals(cat);
    }

	
}
