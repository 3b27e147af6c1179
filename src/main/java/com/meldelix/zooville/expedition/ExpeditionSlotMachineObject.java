/*
 * One expedition slot-machine result held as public mutable fields. The constructor sets only the
 * name and id, so genetics, the flat-tire flag, the image name and the proto entity start null or
 * false.
 */
package com.meldelix.zooville.expedition;

import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.proto.ProtoEntity;

public class ExpeditionSlotMachineObject {
    public Genetics _animalGenetics;
    public boolean _isFlatTire;
    public String _itemName;
    public int _itemId;
    public String _imageName;
    public ProtoEntity _itemTypeForObject;
    
    public ExpeditionSlotMachineObject(String itemName, int itemTypeId) {
        _itemName = itemName;
        
        _itemId = itemTypeId;
    }
}
