/*
 * Callback that receives the resource type paid to inflate a flat tire.
 */
package com.meldelix.zooville.activities.expeditions;

import com.meldelix.mobileville.enums.ResourceType;

public interface ExpeditionInflateTireListener {
    void paidForFlatTireInflation(ResourceType resourceType);
}
