/*
 * Builds a lightweight, store-facing entity prototype from one SQLite cursor row, reading columns
 * by fixed position, and exposes its price and store data through IMarketCard. Sub-type fields are
 * decoded only for zoo habitats and zoo animals. Heavier data comes on demand from the
 * ProtoDatabase held by the base class: getProtoEntity returns this when the object is already a
 * full ProtoEntity and otherwise looks it up by _objectId, and the producing product is looked up
 * at most once and cached.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.EntitySubHabitatType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ProductType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.interfaces.IMarketCard;
import com.meldelix.mobileville.proto.database.ProtoDatabase;

public class ProtoEntityLight extends ProtoBase implements IMarketCard
{
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // instance vars

    // essential
    public EntityType _type;
    /**
     * Defaults to UNSPECIFIED; at most one of the two sub types is decoded, since habitats and
     * animals share the same source column.
     */
    public EntitySubAnimalType _subAnimalType;
    public EntitySubHabitatType _subHabitatType;
    public EntityRarityType _rarity;
    public String _protoName;
    public String _protoSubTypeName;
    public int _requiredLevel;
    public int _goldCost;
    public int _cashCost;
    public int _loveCost;
    public int _xpReward;
    public int _goldReward;

    public int _buildLimit;

    public int _storePriority;
    public String _storeImageURL;
    public String _storeCategory;

    public boolean _isNewStoreItem;
    public boolean _availableInStore;
    public int _cashSpecialBuyCost;

    /**
     * False until setMinAssetVersionMet is called; the constructor does not read it from the row.
     */
    public boolean _minAssetVersionMet;

    public ProtoProduct _producingProduct; // only set for Entities who are currently "producing" a product
    protected boolean _producingProductFetched; // keeps us from repeatedly looking for a producing product that doesn't exist

    /**
     * Starts false; setLocked writes it.
     */
    public boolean _locked;
    public int _orderInHabitat; // set for zoo animals - determines ordering within the animal habitat

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // public functions

    public ProtoEntityLight(Cursor pSqliteCursor, ProtoDatabase protoDatabase)
    {
        super(pSqliteCursor, protoDatabase);

        // essential
        this._type = EntityType.getEntityTypeByKey(this.getString(pSqliteCursor, 38)); // type
        // Both sub types start UNSPECIFIED so non-zoo entities, and the sub type whose branch is
        // not taken, still hold a defined value that the isZoo...BySubType checks can compare.
        this._subAnimalType = EntitySubAnimalType.UNSPECIFIED;
        this._subHabitatType = EntitySubHabitatType.UNSPECIFIED;
        if (this._type == EntityType.ZOO_HABITAT || this._type == EntityType.ZOO_HABITAT_EXTENSION)
        {
            // Column 84 holds the sub-type key for both habitats and animals; _type decides which
            // enum it is decoded into.
            this._subHabitatType = EntitySubHabitatType.getEntitySubTypeHabitatByKey(this.getString(pSqliteCursor, 84)); // type of habitat
        }
        else if (this._type == EntityType.ZOO_ANIMAL)
        {
            this._subAnimalType = EntitySubAnimalType.getEntitySubTypeAnimalByKey(this.getString(pSqliteCursor, 84)); // type of animal
            // Habitat ordering is read only for animals; every other entity keeps the default 0.
            this._orderInHabitat = this.getInt(pSqliteCursor, 58);
        }

        // These reads rely on fixed column positions in the row, so a change to the column order
        // of the query shifts every value read here.
        this._rarity = EntityRarityType.getEntityRarityTypeByKey(this.getString(pSqliteCursor, 68)); // rarity
        this._requiredLevel = this.getInt(pSqliteCursor, 69);
        this._goldCost = this.getInt(pSqliteCursor, 41);
        this._cashCost = this.getInt(pSqliteCursor, 25);
        this._loveCost = this.getInt(pSqliteCursor, 49);

        this._storePriority = this.getInt(pSqliteCursor, 83);
        this._storeImageURL = this.getString(pSqliteCursor, 82);
        this._storeCategory = this.getString(pSqliteCursor, 81);

        this._isNewStoreItem = this.getBoolean(pSqliteCursor, 47);
        this._availableInStore = this.getBoolean(pSqliteCursor, 11);
        this._cashSpecialBuyCost = this.getInt(pSqliteCursor, 26);
    }

    /**
     * Avoids a database query when this object is already the full ProtoEntity subclass; otherwise
     * fetches the full prototype by id from the shared database.
     */
    public ProtoEntity getProtoEntity()
    {
        ProtoEntity res = null;
        if (this instanceof ProtoEntity)
        {
            res = (ProtoEntity) this;
        }
        else
        {
            res = _protoDatabase.getProtoEntityById(this._objectId);
        }
        return res;
    }

    public boolean isZooHabitatBySubType(EntitySubHabitatType subType)
    {
        // Checking isZooHabitat first keeps a non-habitat, whose sub type is UNSPECIFIED, from
        // matching when UNSPECIFIED is passed.
        boolean res = this.isZooHabitat() && (this._subHabitatType == subType);
        return res;
    }

    public boolean isZooAnimalBySubType(EntitySubAnimalType subType)
    {
        boolean res = this.isZooAnimal() && (this._subAnimalType == subType);
        return res;
    }

    protected boolean isZooHabitat()
    {
        boolean res = (this._type == EntityType.ZOO_HABITAT || this._type == EntityType.ZOO_HABITAT_EXTENSION);
        return res;
    }

    public boolean isZooAnimal()
    {
        boolean res = (this._type == EntityType.ZOO_ANIMAL);
        return res;
    }

    @Override
    public boolean storeItemSelected()
    {
        // Store selection is not handled on this type: the call is logged as unimplemented and
        // reports false.
        this.logUnimplementedMethod("ProtoEntity", "storeItemSelected");
        return false;
    }

    @Override
    public int getBuildLimit()
    {
        return (this._buildLimit);
    }

    // IMarketCard implementation
    @Override
    public ResourceType getResourceType()
    {
        // Currency priority is cash, then love, then gold as the fallback even when gold cost is
        // 0; e.g. gold 100, cash 0, love 5 gives HEART.
        ResourceType res = ResourceType.GOLD;
        if (this._cashCost > 0)
        {
            res = ResourceType.CASH;
        }
        else if (this._loveCost > 0)
        {
            res = ResourceType.HEART;
        }
        return res;
    }

    @Override
    public int getResourceCost()
    {
        // Mirrors the branches of getResourceType so the amount matches the chosen currency; the
        // same example returns 5.
        int res = this._goldCost;
        if (this._cashCost > 0)
        {
            res = this._cashCost;
        }
        else if (this._loveCost > 0)
        {
            res = this._loveCost;
        }
        return res;
    }

    @Override
    public String getStoreCategory()
    {
        return this._storeCategory;
    }

    @Override
    public String getStoreImageURL()
    {
        return this._storeImageURL;
    }

    @Override
    public int getStorePriority()
    {
        return this._storePriority;
    }

    @Override
    public String getProtoName()
    {
        return this._protoName;
    }

    @Override
    public boolean isLocked()
    {
        return this._locked;
    }

    @Override
    public void setLocked(boolean pLocked)
    {
        this._locked = pLocked;
    }

    public ProtoProduct getProducingProduct()
    {
        // The fetched flag separates not yet looked up from looked up and found nothing, so an
        // entity without a product queries the database once, not on every call; later database
        // changes are not seen after that.
        if (this._producingProduct == null && this._producingProductFetched == false)
        {
            this._producingProduct = this._protoDatabase.getProtoProductForEntity(this._objectId);
            this._producingProductFetched = true;
        }
        return this._producingProduct;
    }

    // returns true only if there is a producing product
    public boolean isProducing()
    {
        // call getProducingProduct in order to refresh a potentially out of date _producingProduct variable
        return (this._producingProduct != null || this.getProducingProduct() != null);
    }

    public boolean isAutoProducing()
    {
        // isProducing runs first and fills _producingProduct through the lookup, and the &&
        // short-circuit keeps the field from being dereferenced while null.
        return this.isProducing() && this._producingProduct._productType == ProductType.AUTO_PRODUCING;
    }

    public ProtoProduct getProducingProduct(int pProtoProductId)
    {
        // Queries the database on every call with the given id and leaves the cached
        // _producingProduct untouched.
        ProtoProduct res = this._protoDatabase.getProtoProductForEntity(pProtoProductId);
        return res;
    }

    // is the MIN ASSET VERSION met?
    public boolean isMinAssetVersionMet()
    {
    	return this._minAssetVersionMet;
    }
    
    public void setMinAssetVersionMet(boolean pVal)
    {
    	this._minAssetVersionMet = pVal;
    }
}
