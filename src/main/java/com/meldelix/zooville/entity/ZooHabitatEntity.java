/*
 * Represents a habitat building on the grid that holds up to three resident entities, animals and
 * a nest, and works out from those residents whether it can be sold, find a mate, breed or
 * upgrade. Residents come in through addResidentEntity or setResidentEntities and are then snapped
 * to home cells, taken from the prototype's animal points or from a fixed nest point; removing the
 * last resident destroys the habitat. The collection and contextual signs are linked back to the
 * habitat in the constructors, and the contextual sign is refreshed as residents change. For
 * drawing, the habitat keeps a grid of 4x4-unit cells around itself that marks where it or a
 * neighboring habitat lies, and turns that grid into per-cell alpha masks on its sprite. Sprite
 * updates that find no visual yet are deferred to onUpdate. A breadth-first search collects
 * connected habitats of the same sub habitat type.
 */
package com.meldelix.zooville.entity;

import android.graphics.Point;

import com.meldelix.mobileville.bonus.BonusEntity;
import com.meldelix.mobileville.bonus.BonusRecipient;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.ResidenceBuildingEntity;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.EntitySubHabitatType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.visual.collectionsign.CollectionSign;
import com.meldelix.zooville.visual.contextualsign.ContextualSign;
import com.meldelix.zooville.visual.habitat.ZooHabitatSprite;
import com.meldelix.zooville.visual.habitat.ZooHabitatVisual;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.andengine.util.adt.spatial.bounds.util.IntBoundsUtils;

/**
 * Serves as a bonus recipient that accepts bonuses only from habitats of the same sub habitat
 * type, and as a detail-mode entity that passes the mode on to its residents, props and signs.
 */
public class ZooHabitatEntity extends ResidenceBuildingEntity implements BonusRecipient, IDetailModeEntity
{
    private static final String TAG = ZooHabitatEntity.class.getSimpleName();

    /**
     * Max amount of residents that can live in this Habitat.
     */
    private static final int MAX_RESIDENTS = 3;

    /**
     * Offset applied to the baby position while the habitat shows the upgrade state.
     */
    static final int UPGRADE_STATE_BABY_OFFSET_X = 2;
    static final int UPGRADE_STATE_BABY_OFFSET_Y = 1;

    /**
     * One shared mutable Point that getHomeCoordinatesForResident returns as-is for every nest, so
     * changing the returned object would move the nest home of every habitat at once.
     */
    static final Point _nestPoint = new Point(10, 7);

    /**
     * Default velocity used by repositionResidents(boolean); being static, one value applies to
     * all habitats.
     */
    public static float _configAnimalSnapToHabitatVelocity;

    public static float _configFlyoffAdditionalOffset;
    public static byte _configBabyHarvestPercent;

    /**
     * Only stored and returned by its setter and getter in this class.
     */
    public int _residentProduceDuration;

    /**
     * List of residents that live in this habitat.
     */
    protected ArrayList<ZooResidentEntity> _residentEntities = new ArrayList<ZooResidentEntity>();

    /**
     * May be null; when present it is pointed back at this habitat in the constructor, and
     * isReadyToHarvest and canShowStatusBubble read their answer from it.
     */
    protected CollectionSign _collectionSign;
    /**
     * May be null; its state decides whether a baby gets the upgrade offset, and it is refreshed
     * whenever residents are added or removed.
     */
    protected ContextualSign _contextualSign;

    protected ZooNestEntity _zooNest;

    /** First dimension is cell y, second dimension is cell x. True means this Habitat or a neighboring Habitat covers the cell represented by the indices. */
    protected boolean[][] mSurroundingCells;

    /**
     * Set when the alpha masks could not be applied because the habitat visual or its sprite did
     * not exist yet; onUpdate retries every frame until updateHabitatAlphaMasks succeeds and
     * clears it.
     */
    private boolean mUpdateHabitatAlphaMasksPending;
    /**
     * Same deferral as the alpha-mask flag, but for the sprite's texture coordinates.
     */
    private boolean mUpdateHabitatTextureCoordinatesPending;

    /**
     * Links each non-null sign to this habitat, then sizes the surrounding-cell grid from the grid
     * width and height the base class reports.
     */
    public ZooHabitatEntity(int pEntityID, ProtoEntity pProtoEntity, CollectionSign collectionSign, ContextualSign contextualSign)
    {
        super(pEntityID, pProtoEntity);

        this._collectionSign = collectionSign;

        if (collectionSign != null)
        {
            this._collectionSign.setZooHabitatEntity(this);
        }

        this._contextualSign = contextualSign;

        if (contextualSign != null)
        {
            this._contextualSign.setZooHabitatEntity(this);
        }

        // Must run before any surrounding-cell or alpha-mask update, because those index
        // mSurroundingCells directly and it is null until allocated here.
        initZooHabitat();
    }

    /**
     * Same sign wiring as the other constructor; the base class also receives an explicit grid
     * position and orientation.
     */
    public ZooHabitatEntity(int entityID, ProtoEntity protoEntity, CollectionSign collectionSign, ContextualSign contextualSign,
                            int gridX, int gridY, VisualOrientation orientation)
    {
        super(entityID, protoEntity, gridX, gridY, orientation);

        _collectionSign = collectionSign;

        if (collectionSign != null)
        {
            _collectionSign.setZooHabitatEntity(this);
        }

        _contextualSign = contextualSign;

        if (contextualSign != null)
        {
            _contextualSign.setZooHabitatEntity(this);
        }

        initZooHabitat();
    }

    public void addVisitorAvatar(String zid)
    {
        // Nothing by default.
    }

    /**
     * Adds a resident to the Habitat, if there is space for it.
     */
    public void addResidentEntity(final ZooResidentEntity zooResident)
    {
        // A habitat whose list was nulled by destroy ignores new residents and does not refresh
        // its sign.
        if (_residentEntities != null)
        {
            // When the habitat is full, only an incoming animal can make room, and it does so only
            // by taking the nest out of the list (the nest is not destroyed here). Example: two
            // adults and a nest plus a new baby animal leaves two adults and the baby. A nest
            // arriving at a full habitat, or any animal arriving with three animals already
            // present, is turned away with no change.
            if (getResidentCount() == MAX_RESIDENTS)
            {
                // animals always trump nests, so just remove the nest instead.
                ZooNestEntity zooNest = getZooNest();

                if (zooResident instanceof ZooAnimalEntity && zooNest != null)
                {
                    _residentEntities.remove(zooNest);
                }
                else
                {
                    return;
                }
            }

            // Appended at the end, so list order is arrival order, and
            // getHomeCoordinatesForResident uses that order as the slot index.
            _residentEntities.add(zooResident);

            this.updateContextualSign();
            // Snaps after the add so the new resident and any residents whose index changed move
            // to their slots.
            this.repositionResidents();
        }
    }

    /**
     * Accepts any BaseEntity but only removes ZooResidentEntity instances; the emptiness check
     * below still runs when nothing was removed.
     */
    public void removeResidentEntity(BaseEntity zooResident)
    {
        if (_residentEntities != null && zooResident != null)
        {
            if (zooResident instanceof ZooResidentEntity)
            {
                ZooResidentEntity zre = (ZooResidentEntity)zooResident;

                _residentEntities.remove(zre);
            }
        }

        // An empty habitat destroys itself unless _destroyed is already set. After destroy the
        // list is null, so getResidentCount keeps reporting zero from then on.
        if (!_destroyed && getResidentCount() == 0)
        {
            destroy();
        }
        else
        {
            this.updateContextualSign();
        }
    }

    public void updateContextualSign()
    {
        if (_contextualSign != null)
        {
            _contextualSign.update();
        }
    }

    public int getResidentCount()
    {
        // Treats the null list left by destroy as zero residents.
        return (_residentEntities == null) ? 0 : _residentEntities.size();
    }

    public boolean hasResidents()
    {
        return _residentEntities != null && _residentEntities.size() > 0;
    }

    /**
     * The first resident gets slot 0 and every later adult gets slot 1, falling back to slot 0
     * when the prototype has only one point; babies always take the last point. Example with
     * points (2,3), (5,3) and (4,6): index 0 gives (2,3), index 2 gives (5,3), a baby gives (4,6),
     * or (6,7) while the contextual sign is in UPGRADE.
     */
    public Point chooseRelativePositionForAnimalNumber(int residentCount, boolean baby)
    {
        Point[] animalPoints = getProtoEntity().getAnimalPoints();

        // With no points configured, every resident lands at offset (0,0).
        if (animalPoints.length == 0)
        {
            return new Point(0, 0);
        }

        if (baby)
        {
            // Babies use the last location in the list.
            Point basePos = animalPoints[animalPoints.length - 1];
            // Copied so that adding the upgrade offset below leaves the prototype's point
            // unchanged.
            final Point point = new Point(basePos.x, basePos.y);

            if (_contextualSign != null && _contextualSign._state == ContextualSign.HabitatContextualState.UPGRADE)
            {
                point.x += UPGRADE_STATE_BABY_OFFSET_X;
                point.y += UPGRADE_STATE_BABY_OFFSET_Y;
            }

            return point;
        }
        else if (residentCount == 0)
        {
            return animalPoints[0];
        }
        else if (animalPoints.length > 1)
        {
            return animalPoints[1];
        }
        else
        {
            return animalPoints[0];
        }
    }

    public void repositionResidents()
    {
        // Snaps with scrolling off, using the configured default velocity.
        repositionResidents(false);
    }

    public void repositionResidents(boolean scroll)
    {
        repositionResidents(scroll, _configAnimalSnapToHabitatVelocity);
    }

    /**
     * Walks the residents from last to first and snaps each one to its home cell. When scroll is
     * true nothing is moved at all, and residents whose home is null are left where they are.
     */
    public void repositionResidents(boolean scroll, float velocity)
    {
        if (_residentEntities != null)
        {
            for (int i = getResidentCount() - 1; i >= 0; --i)
            {
                final ZooResidentEntity resident = _residentEntities.get(i);

                if (resident != null)
                {
                    final Point offset = getHomeCoordinatesForResident(resident);

                    // Only snapping is done here; interpolated moves are not handled.
                    if (offset != null && !scroll)
                    {
                        resident.setGridPosition(offset.x, offset.y);
                        // Zeroing the sub position puts the resident exactly on its cell and not
                        // part way between cells.
                        resident.setGridSubPosition(0, 0);

                        // Animals get their animation update handler reactivated after the jump.
                        if (resident instanceof ZooAnimalEntity)
                        {
                            ((ZooAnimalEntity) resident).reactivateAnimationUpdateHandler();
                        }
                    }
                }
            }
        }
    }

    /**
     * Nests always go to the fixed _nestPoint, and animals get a slot from
     * chooseRelativePositionForAnimalNumber based on their index in the list. Any other resident
     * type, or an animal while the list is null, yields null, which repositionResidents skips.
     */
    public Point getHomeCoordinatesForResident(ZooResidentEntity resident)
    {
        Point offset = null;

        if (resident instanceof ZooNestEntity)
        {
            offset = _nestPoint;
        }
        else if (resident instanceof ZooAnimalEntity)
        {
            if (_residentEntities != null)
            {
                // yes, this is an inefficient way to find an index..
                // but the list is flat and small-ish
                int residentIndex = 0;

                // Matches on entity id, not on reference. If the resident is not in the list, the
                // loop ends with residentIndex equal to the size, which still maps to slot 1 (or
                // slot 0 with a single point or an empty list).
                for (residentIndex = 0; residentIndex < _residentEntities.size(); residentIndex++)
                {
                    if (resident != null && resident.getEntityId() == getResidentEntities().get(residentIndex).getEntityId())
                    {
                        break;
                    }
                }

                // Both the BABY and UNNAMED stages count as baby for placement.
                offset = chooseRelativePositionForAnimalNumber(residentIndex,
                                                               (resident._stage == EntityStage.BABY ||
                                                                resident._stage == EntityStage.UNNAMED));
            }
        }

        return offset;
    }

    public boolean canSell()
    {
        // Selling is blocked only while a nest exists and its delivery has started; a habitat with
        // no nest can always be sold.
        final ZooNestEntity zooNest = getZooNest();
        return zooNest == null || !zooNest.hasDeliveryStarted();
    }

    public boolean canFindMate()
    {
        // True only with exactly one adult animal; zero or two adults both give false.
        return getAdultResidentsCount() == 1;
    }

    public boolean canBreed()
    {
        final ZooNestEntity zooNest = getZooNest();
        // All four conditions must hold: a nest exists, its delivery has not started, there is no
        // baby, and there are exactly two adults.
        return zooNest != null && !zooNest.hasDeliveryStarted() && getBabyResident() == null && getAdultResidentsCount() == 2;
    }

    public boolean canUpgrade()
    {
        // Needs a baby and at least two adults. The first two entries of getAllAdultResidents,
        // which lists adults from the end of the resident list, must both be below max rarity.
        final ZooAnimalEntity baby = getBabyResident();
        if (baby != null && getAdultResidentsCount() >= 2)
        {
            ArrayList<ZooAnimalEntity> parents = getAllAdultResidents();

            if (!parents.get(0).isMaxRarity() && !parents.get(1).isMaxRarity())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Props are hidden (set gone) when detail mode is off and shown when it is on; residents and
     * both signs receive the same flag.
     */
    @Override
    public void setDetailMode(boolean enable)
    {
        if (_residentEntities != null)
        {
            int residentCount = _residentEntities.size();

            for (int i = 0; i < residentCount; i++)
            {
                final ZooResidentEntity resident = _residentEntities.get(i);

                if (resident != null)
                {
                    resident.setDetailMode(enable);
                }
            }
        }

        if (_props != null)
        {
            for (int i = 0; i < _props.length; i++)
            {
                _props[i].setGone(!enable);
            }
        }

        if (_contextualSign != null)
        {
            _contextualSign.setDetailMode(enable);
        }

        if (_collectionSign != null)
        {
            _collectionSign.setDetailMode(enable);
        }
    }

    @Override
    protected boolean isValidNeighbor(BaseEntity baseEntity)
    {
        // Only other habitats are accepted as neighbors.
        return baseEntity instanceof ZooHabitatEntity;
    }

    @Override
    public void onNeighborsChanged()
    {
        // Rebuilds the cells first because the alpha masks are derived from them; in the reverse
        // order the masks would reflect the old neighbor layout.
        updateSurroundingCells();
        updateHabitatAlphaMasks();
    }

    public boolean canShowStatusBubble()
    {
        // The status bubble shows exactly when the collection sign reports something to collect.
        return isReadyToHarvest();
    }

    @Override
    public boolean isReadyToHarvest()
    {
        // Without a collection sign, the habitat is never ready to harvest.
        return (_collectionSign == null) ? false : _collectionSign.isCollectable();
    }

    public ZooAnimalEntity getBabyResident()
    {
        // Scans from the end, so when several animals are at the baby stage the one added most
        // recently is returned. Returns null when there is none or when the list was destroyed.
        if (_residentEntities != null)
        {
            for (int i = _residentEntities.size() - 1; i >= 0; --i)
            {
                final ZooResidentEntity resident = _residentEntities.get(i);

                if (resident != null && resident instanceof ZooAnimalEntity)
                {

                    if (resident.atBabyStage())
                    {
                        return (ZooAnimalEntity) resident;
                    }
                }
            }

            return null;
        }

        return null;
    }

    public CollectionSign getCollectionSign()
    {
        return _collectionSign;
    }

    public ContextualSign getContextualSign()
    {
        return _contextualSign;
    }

    /**
     * Collects the habitats reachable from this one through neighbors of the same sub habitat type.
     */
    public ArrayList<ZooHabitatEntity> getPathableZooHabitatEntities(boolean pOnlyExtensions)
    {
        return getPathableZooHabitatEntities(this, pOnlyExtensions);
    }

    /**
     * Starts from the given habitat, which is always in the result even when it is not an
     * extension. Each neighbor taken must be a habitat, must be an extension when pOnlyExtensions
     * is set, and must share the sub habitat type of the starting habitat, not that of the node
     * being expanded.
     */
    public static ArrayList<ZooHabitatEntity> getPathableZooHabitatEntities(ZooHabitatEntity pZooHabitatEntity, boolean pOnlyExtensions)
    {
        // Breadth First Search
        // - have a nodes to visit queue and a visited set
        // - take a node from the nodes to visit queue, add it to the visited set
        // - push that node's unvisited neighbours to the nodes to visit queue
        // - go to the next node in the nodes to visit queue

        final Set<ZooHabitatEntity> pathableZooHabitatEntities = new HashSet<ZooHabitatEntity>();
        pathableZooHabitatEntities.add(pZooHabitatEntity);
        final Queue<ZooHabitatEntity> unvisitedZooHabitatEntities = new LinkedList<ZooHabitatEntity>();
        unvisitedZooHabitatEntities.add(pZooHabitatEntity);

        while (true)
        {
            // Never null on the first pass because the start was queued, and later passes only run
            // while the queue is non-empty.
            final ZooHabitatEntity currentZooHabitatEntity = unvisitedZooHabitatEntities.poll();

            if (currentZooHabitatEntity.getNeighbors() != null)
            {
                for (int i = currentZooHabitatEntity.getNeighbors().size() - 1; i >= 0; --i)
                {
                    final BaseEntity neighbor = currentZooHabitatEntity.getNeighbors().get(i);

                    if (neighbor instanceof ZooHabitatEntity)
                    {
                        final ZooHabitatEntity neighborHabitat = (ZooHabitatEntity) neighbor;

                        if (pOnlyExtensions && !(neighborHabitat instanceof ZooHabitatExtensionEntity))
                        {
                            continue;
                        }

                        final EntitySubHabitatType entitySubHabitatType = pZooHabitatEntity.getProtoEntity().getSubHabitatType();

                        if (neighbor.getProtoEntity().getSubHabitatType() == entitySubHabitatType)
                        {
                            // The set holds only the start and habitats already taken off the
                            // queue, so a habitat reached from two nodes before it is visited can
                            // be queued twice. Expanding it a second time adds nothing new, and
                            // the set merges the duplicates in the result.
                            if (!pathableZooHabitatEntities.contains(neighbor))
                            {
                                unvisitedZooHabitatEntities.add(neighborHabitat);
                            }
                        }
                    }
                }
            }

            // Marking the habitat as visited after its neighbor scan is what stops it from being
            // queued again later.
            pathableZooHabitatEntities.add(currentZooHabitatEntity);

            if (unvisitedZooHabitatEntities.isEmpty())
            {
                break;
            }
        }

        // Copied from a HashSet, so the returned list is not in visiting order.
        return new ArrayList<ZooHabitatEntity>(pathableZooHabitatEntities);
    }

    public ZooHabitatVisual getZooHabitatVisual()
    {
        // Returns null until the prototype's minimum asset version is met and the base visual is a
        // habitat visual. The texture and alpha-mask updates read null as "not ready yet" and
        // defer.
        if (_protoEntity.isMinAssetVersionMet() && super.getVisual() instanceof ZooHabitatVisual)
        {
            return (ZooHabitatVisual) super.getVisual();
        }

        return null;
    }

    public ZooNestEntity getZooNest()
    {
        // Returns the last nest in the list, or null when there is none or the list was destroyed.
        if (_residentEntities != null)
        {
            for (int i = _residentEntities.size() - 1; i >= 0; --i)
            {
                final ZooResidentEntity resident = _residentEntities.get(i);

                if (resident != null && resident instanceof ZooNestEntity)
                {
                    return (ZooNestEntity) resident;
                }
            }

            return null;
        }

        return null;
    }

    @Override
    public boolean isTemporary()
    {
        // A habitat with no animal at all counts as temporary, as does one whose first animal is
        // in the TEMPORARY state.
        ZooAnimalEntity zooAnimal = getFirstAnimalResident();

        return zooAnimal == null || zooAnimal.isState(AnimalState.TEMPORARY);
    }

    public ArrayList<ZooResidentEntity> getResidentEntities()
    {
        // Returns the live list, not a copy, so callers that change it bypass the capacity check
        // in addResidentEntity; it is null after destroy.
        return _residentEntities;
    }

    public ZooAnimalEntity getFirstAnimalResident()
    {
        // Unlike most lookups here, this scans from the front: it skips nests and returns the
        // earliest added animal, or null.
        ZooAnimalEntity foundResident = null;
        boolean stillSearching = true;
        int index = 0;

        if (_residentEntities != null)
        {
            int residentCount = _residentEntities.size();

            if (residentCount != 0)
            {
                while (stillSearching)
                {
                    if (index < residentCount)
                    {
                        if (_residentEntities.get(index) instanceof ZooAnimalEntity)
                        {
                            foundResident = (ZooAnimalEntity) _residentEntities.get(index);
                            stillSearching = false;
                        }
                        else
                        {
                            index++;
                        }
                    }
                    else
                    {
                        stillSearching = false;
                    }
                }
            }
        }

        return foundResident;
    }

    public void setResidentEntities(ArrayList<ZooResidentEntity> pResidentEntities)
    {
        // Adopts the caller's list by reference with no capacity check, then snaps every resident
        // to its home cell.
        _residentEntities = pResidentEntities;

        this.repositionResidents();
    }

    public void setResidentProduceDuration(int duration)
    {
        _residentProduceDuration = duration;
    }

    public int getResidentProduceDuration()
    {
        return _residentProduceDuration;
    }

    public boolean doesContainProtoEntity(Set<Integer> pProtoEntityIds)
    {
        // Returns true at the first resident whose prototype id is in the set. The scan stops at
        // the first null entry, and a null list gives false.
        boolean hasResident = false;

        if (_residentEntities != null)
        {
            int numResidents = _residentEntities.size();

            for (int i = 0; i < numResidents; i++)
            {
                final ZooResidentEntity resident = _residentEntities.get(i);

                if (resident == null)
                {
                    break;
                }

                if (pProtoEntityIds.contains(resident.getProtoEntityId()))
                {
                    return true;
                }
            }
        }

        return hasResident;
    }

    /**
     * Determine whether or not the supplied animal sub-type type matches the habitat resident
     *
     * @param animalType - the desired animal subtype
     * @return boolean - whether or not animal sub-type matches resident animal
     */
    public boolean hasResidentOfSubAnimalType(final EntitySubAnimalType animalType)
    {
        // Null entries are skipped, and the first resident whose prototype sub animal type matches
        // ends the search; a destroyed or empty habitat gives false.
        boolean result = false;

        if (_residentEntities != null && hasResidents())
        {
            for (final ZooResidentEntity resident : _residentEntities)
            {
                if (resident == null)
                {
                    continue;
                }

                if (resident.getProtoEntity().getSubAnimalType() == animalType)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean hasChampionFamily()
    {
        // Passes EntitySubAnimalType.UNSPECIFIED as the sub type that every family member is
        // checked against.
        return hasChampionFamily(EntitySubAnimalType.UNSPECIFIED);
    }

    public boolean hasChampionFamily(EntitySubAnimalType animalSubType)
    {
        // True only when there is a baby and at least two adults, and the baby and the first two
        // entries of getAllAdultResidents are all max rarity and all pass isSubType for the given
        // sub type; every other case returns false.
        final ZooAnimalEntity baby = getBabyResident();
        if (baby != null && getAdultResidentsCount() >= 2)
        {
            ArrayList<ZooAnimalEntity> parents = getAllAdultResidents();
            ZooAnimalEntity mom = parents.get(0);
            ZooAnimalEntity dad = parents.get(1);

            //check if everyone is max rarity
            if (!(baby.isMaxRarity() && mom.isMaxRarity() && dad.isMaxRarity()))
            {
                return false;
            }

            // Check that all animals are of the sub species, the baby included.
            if (!(baby.isSubType(animalSubType) && mom.isSubType(animalSubType) && dad.isSubType(animalSubType)))
            {
                return false;
            }

        }
        else
        {
            return false;
        }

        return true;
    }

    public EntityRarityType determineHighestResidentRarity()
    {
        // No residents gives UNSPECIFIED. Otherwise the result starts at COMMON and is raised to
        // any resident rarity with a larger getValue, so residents that all rank below COMMON
        // still report COMMON.
        if (!hasResidents())
        {
            return EntityRarityType.UNSPECIFIED;
        }
        else
        {
            EntityRarityType highestRarity = EntityRarityType.COMMON;

            for (int i = _residentEntities.size() - 1; i >= 0; --i)
            {
                final ZooResidentEntity resident = _residentEntities.get(i);

                if (resident != null)
                {
                    EntityRarityType residentRarity = resident.getProtoEntity().getRarity();

                    if (residentRarity.getValue() > highestRarity.getValue())
                    {
                        highestRarity = residentRarity;
                    }
                }
            }

            return highestRarity;
        }
    }

    public ZooAnimalEntity getAnAdultResident()
    {
        // Returns the last adult animal in the list, or null when there is none.
        if (_residentEntities != null && _residentEntities.size() != 0)
        {
            // We only want a resident that is an adult.
            for (int i = _residentEntities.size() - 1; i >= 0; --i)
            {
                final ZooResidentEntity resident = _residentEntities.get(i);

                if (resident != null && resident instanceof ZooAnimalEntity)
                {
                    if (resident.getStage() == EntityStage.ADULT)
                    {
                        return (ZooAnimalEntity) resident;
                    }
                }
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    public ArrayList<ZooAnimalEntity> getAllAdultResidents()
    {
        // Returns null, not an empty list, when there are no residents, but an empty list when
        // there are residents and none is an adult animal. Adults appear in reverse list order,
        // which matters to canUpgrade and hasChampionFamily because they take entries 0 and 1.
        ArrayList<ZooAnimalEntity> adults = null;

        if (hasResidents())
        {
            adults = new ArrayList<ZooAnimalEntity>(MAX_RESIDENTS);

            // We only want a resident that is an adult.
            ArrayList<ZooResidentEntity> residentEntities = this.getResidentEntities();

            for (int i = residentEntities.size() - 1; i >= 0; --i)
            {
                final ZooResidentEntity resident = residentEntities.get(i);

                if (resident instanceof ZooAnimalEntity && resident.getStage() == EntityStage.ADULT)
                {
                    adults.add((ZooAnimalEntity) resident);
                }
            }
        }

        return adults;
    }

    public int getAdultResidentsCount()
    {
        final ArrayList<ZooAnimalEntity> adults = getAllAdultResidents();

        // Folds the null result of getAllAdultResidents into zero.
        return adults == null ? 0 : adults.size();
    }

    @Override
    public void destroy()
    {
        // Destroys the base entity first, then every non-null resident from last to first, and
        // finally drops the list so later add and remove calls find it null.
        super.destroy();

        if (_residentEntities != null)
        {
            for (int i = _residentEntities.size() - 1; i >= 0; --i)
            {
                final ZooResidentEntity residentEntity = _residentEntities.get(i);

                if (residentEntity != null)
                {
                    residentEntity.destroy();
                }
            }

            _residentEntities.clear();
            _residentEntities = null;
        }
    }

    @Override
    public void destroyVisual()
    {
        // Releases the base visual and then both signs' visuals; the residents and their list are
        // left untouched.
        super.destroyVisual();

        if (_collectionSign != null)
        {
            _collectionSign.destroyVisual();
        }

        if (_contextualSign != null)
        {
            _contextualSign.destroyVisual();
        }
    }

    public boolean isZooHabitat()
    {
        return true;
    }

    public boolean isZooHabitatBySubType(EntitySubHabitatType subHabitatType)
    {
        return _protoEntity.isZooHabitatBySubType(subHabitatType);
    }

    public boolean isZooHabitatBySubType(ZooHabitatEntity zooHabitatEntity)
    {
        // Compares against the other habitat's prototype sub habitat type field.
        return isZooHabitatBySubType(zooHabitatEntity._protoEntity._subHabitatType);
    }

    public void updateSurroundingCells()
    {
        // Recomputes every cell of the grid, ring included, from the current or drag positions of
        // this habitat and its neighbors. Reads row 0 for the width, so it relies on
        // initZooHabitat having allocated at least one row, which the +2 there guarantees.
        int surroundingCellsHeight = mSurroundingCells.length;
        int surroundingCellsWidth = mSurroundingCells[0].length;

        for (int surroundingCellY = 0; surroundingCellY < surroundingCellsHeight; surroundingCellY++)
        {
            for (int surroundingCellX = 0; surroundingCellX < surroundingCellsWidth; surroundingCellX++)
            {
                mSurroundingCells[surroundingCellY][surroundingCellX] = isSurroundingCellObstructed(surroundingCellX, surroundingCellY);
            }
        }
    }

    private boolean isSurroundingCellObstructed(int pSurroundingCellX, int pSurroundingCellY)
    {
        // A cell is used when this habitat or any neighboring habitat overlaps it; neighbors that
        // are not habitats are ignored.
        if (isSurroundingCellObstructedBy(this, pSurroundingCellX, pSurroundingCellY))
        {
            return true;
        }

        if (_neighbors != null)
        {
            for (int i = _neighbors.size() - 1; i >= 0; --i)
            {
                BaseEntity baseEntity = _neighbors.get(i);

                if (baseEntity instanceof ZooHabitatEntity && isSurroundingCellObstructedBy((ZooHabitatEntity) baseEntity, pSurroundingCellX, pSurroundingCellY))
                {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isSurroundingCellObstructedBy(ZooHabitatEntity pZooHabitatEntity, int pSurroundingCellX, int pSurroundingCellY)
    {
        int habitatXMin, habitatYMin;

        // Both the tested habitat and this habitat use their drag position while being dragged, so
        // the grid follows a habitat that is still being moved.
        if (pZooHabitatEntity.isDragging())
        {
            habitatXMin = pZooHabitatEntity.getDragGridX();
            habitatYMin = pZooHabitatEntity.getDragGridY();
        }
        else
        {
            habitatXMin = pZooHabitatEntity.getGridX();
            habitatYMin = pZooHabitatEntity.getGridY();
        }

        int habitatXMax = habitatXMin + pZooHabitatEntity.getGridWidth();
        int habitatYMax = habitatYMin + pZooHabitatEntity.getGridHeight();

        int gridX, gridY;

        if (isDragging())
        {
            gridX = getDragGridX();
            gridY = getDragGridY();
        }
        else
        {
            gridX = getGridX();
            gridY = getGridY();
        }

        // Surrounding cells are 4 grid units wide and start one cell outside the habitat.
        int surroundingCellXMin = gridX - 4 + pSurroundingCellX * 4;
        int surroundingCellYMin = gridY - 4 + pSurroundingCellY * 4;

        // Example: with this habitat at gridX 10 and 8 units wide, the grid has 4 columns whose x
        // ranges are 6-10, 10-14, 14-18 and 18-22. Columns 0 and 3 form the ring, and 1 and 2
        // cover the habitat's own span of 10-18.
        int surroundingCellXMax = surroundingCellXMin + 4;
        int surroundingCellYMax = surroundingCellYMin + 4;

        // Rectangle overlap test from AndEngine's IntBoundsUtils, with each box given as min x,
        // min y, max x, max y.
        return IntBoundsUtils.intersects(habitatXMin, habitatYMin, habitatXMax, habitatYMax, surroundingCellXMin, surroundingCellYMin, surroundingCellXMax, surroundingCellYMax);
    }

    private boolean isSurroundingCellUsed(int pSurroundingCellX, int pSurroundingCellY)
    {
        // Indexed y first, then x, matching the layout of mSurroundingCells.
        return mSurroundingCells[pSurroundingCellY][pSurroundingCellX];
    }

    @Override
    public void onUpdate(final VilleController vc, final float secondsElapsed)
    {
        // Runs the base update, then retries any texture or alpha-mask refresh that was deferred
        // because the visual was not built yet.
        super.onUpdate(vc, secondsElapsed);

        if (mUpdateHabitatAlphaMasksPending)
        {
            updateHabitatAlphaMasks();
        }

        if (mUpdateHabitatTextureCoordinatesPending)
        {
            updateHabitatTextureCoordinates();
        }
    }

    @Override
    public void setGridPosition(int pGridX, int pGridY)
    {
        super.setGridPosition(pGridX, pGridY);

        // Refreshes the sprite texture and masks after the base move. The masks use the
        // surrounding-cell grid as last computed by updateSurroundingCells, which this method does
        // not call.
        updateHabitatTextureCoordinates();
        updateHabitatAlphaMasks();
    }

    @Override
    public void setDragPosition(int pGridX, int pGridY)
    {
        super.setDragPosition(pGridX, pGridY);

        // Same refresh as setGridPosition, for the drag position, which both sprite updates prefer
        // while dragging.
        updateHabitatTextureCoordinates();
        updateHabitatAlphaMasks();
    }

    private void updateHabitatTextureCoordinates()
    {
        ZooHabitatVisual habitatVisual = getZooHabitatVisual();

        // Without a sprite, sets the pending flag and returns. Otherwise it clears the flag and
        // aligns the sprite texture to the drag cell while dragging, or to the grid cell
        // otherwise.
        if (habitatVisual == null || habitatVisual.getZooHabitatSprite() == null)
        {
            mUpdateHabitatTextureCoordinatesPending = true;
            return;
        }

        mUpdateHabitatTextureCoordinatesPending = false;

        ZooHabitatSprite habitatSprite = habitatVisual.getZooHabitatSprite();

        if (isDragging())
        {
            habitatSprite.updateTextureCoordinates(getDragGridX(), getDragGridY());
        }
        else
        {
            habitatSprite.updateTextureCoordinates(getGridX(), getGridY());
        }
    }

    private void updateHabitatAlphaMasks()
    {
        ZooHabitatVisual habitatVisual = getZooHabitatVisual();

        // Same deferral pattern as the texture update: the flag stays set until a sprite exists.
        if (habitatVisual == null || habitatVisual.getZooHabitatSprite() == null)
        {
            mUpdateHabitatAlphaMasksPending = true;
            return;
        }

        mUpdateHabitatAlphaMasksPending = false;

        ZooHabitatSprite habitatSprite = habitatVisual.getZooHabitatSprite();

        int surroundingCellsHeight = mSurroundingCells.length;
        int habitatSurroundingCellsXMax = mSurroundingCells[0].length - 2;
        // Inner cells run from index 1 to length-2 on each axis, so reads at x-1, x+1, y-1 and y+1
        // always stay inside the array. Example: an 8x8 habitat has a 4x4 grid, inner cells 1..2
        // on each axis, and a 2x2 block of masks at indices 0..1.
        int habitatSurroundingCellsYMax = surroundingCellsHeight - 2;

        for (int y = 1; y <= habitatSurroundingCellsYMax; y++)
        {
            for (int x = 1; x <= habitatSurroundingCellsXMax; x++)
            {
                int habitatAlphaMaskX = x - 1;
                int habitatAlphaMaskY = y - 1;

                // Starts from the sprite's current mask, so interior cells, and corner cases where
                // no condition below matches, keep the mask they already had.
                ZooHabitatSprite.HabitatAlphaMask habitatAlphaMask = habitatSprite.getHabitatAlphaMask(habitatAlphaMaskX, habitatAlphaMaskY);

                // The four corner branches are tested before the edge branches. When a habitat is
                // only one inner cell wide or tall, several corner tests can match the same cell
                // and the first one wins; a single-cell habitat only ever runs the SOUTH branch.
                if (x == 1 && y == 1)
                {
                    // SOUTH
                    if (isSurroundingCellUsed(x - 1, y) && isSurroundingCellUsed(x, y - 1) && isSurroundingCellUsed(x - 1, y - 1))
                    {
                        // When the x-1 side, the y-1 side and their shared diagonal are all used,
                        // the cell is fully surrounded and blends as CENTER. The later tests fall
                        // back through inner corners, then a single used side, then a bare corner.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CENTER;
                    }
                    else if (isSurroundingCellUsed(x - 1, y) && isSurroundingCellUsed(x, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_SOUTH;
                    }
                    else if (isSurroundingCellUsed(x, y - 1) && isSurroundingCellUsed(x - 1, y - 1) && !isSurroundingCellUsed(x + 1, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.InEs_SOUTH_WEST;
                    }
                    else if (isSurroundingCellUsed(x - 1, y) && isSurroundingCellUsed(x - 1, y - 1) && !isSurroundingCellUsed(x - 1, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.InWs_SOUTH_EAST;
                    }
                    else if (isSurroundingCellUsed(x - 1, y))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_SOUTH_EAST;
                    }
                    else if (isSurroundingCellUsed(x, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_SOUTH_WEST;
                    }
                    else if (!isSurroundingCellUsed(x - 1, y - 1))
                    {
                        // Reached only when neither side is used; if only the diagonal is used, no
                        // mask is chosen and the existing one stays.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CORNER_SOUTH;
                    }
                }
                else if (x == 1 && y == habitatSurroundingCellsYMax)
                {
                    // WEST
                    if (isSurroundingCellUsed(x - 1, y) && isSurroundingCellUsed(x, y + 1) && isSurroundingCellUsed(x - 1, y + 1))
                    {
                        // The same pattern as the SOUTH corner, with the x-1 side, the y+1 side
                        // and their diagonal as the outer neighbors.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CENTER;
                    }
                    else if (isSurroundingCellUsed(x - 1, y) && isSurroundingCellUsed(x, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_WEST;
                    }
                    else if (isSurroundingCellUsed(x - 1, y) && isSurroundingCellUsed(x - 1, y + 1) && !isSurroundingCellUsed(x - 1, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.InSs_NORTH_WEST;
                    }
                    else if (isSurroundingCellUsed(x, y + 1) && isSurroundingCellUsed(x - 1, y + 1) && !isSurroundingCellUsed(x + 1, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.InNs_SOUTH_WEST;
                    }
                    else if (isSurroundingCellUsed(x - 1, y))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_NORTH_WEST;
                    }
                    else if (isSurroundingCellUsed(x, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_SOUTH_WEST;
                    }
                    else if (!isSurroundingCellUsed(x - 1, y + 1))
                    {
                        // Neither side is used here; a used diagonal alone leaves the existing
                        // mask in place.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CORNER_WEST;
                    }
                }
                else if (x == habitatSurroundingCellsXMax && y == 1)
                {
                    // EAST
                    if (isSurroundingCellUsed(x + 1, y) && isSurroundingCellUsed(x, y - 1) && isSurroundingCellUsed(x + 1, y - 1))
                    {
                        // The same pattern, with the x+1 side, the y-1 side and their diagonal as
                        // the outer neighbors.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CENTER;
                    }
                    else if (isSurroundingCellUsed(x + 1, y) && isSurroundingCellUsed(x, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_EAST;
                    }
                    else if (isSurroundingCellUsed(x, y - 1) && isSurroundingCellUsed(x + 1, y - 1) && !isSurroundingCellUsed(x - 1, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.InSs_NORTH_EAST;
                    }
                    else if (isSurroundingCellUsed(x + 1, y) && isSurroundingCellUsed(x + 1, y - 1) && !isSurroundingCellUsed(x + 1, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.InNs_SOUTH_EAST;
                    }
                    else if (isSurroundingCellUsed(x + 1, y))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_SOUTH_EAST;
                    }
                    else if (isSurroundingCellUsed(x, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_NORTH_EAST;
                    }
                    else if (!isSurroundingCellUsed(x + 1, y - 1))
                    {
                        // Neither side is used here; a used diagonal alone leaves the existing
                        // mask in place.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CORNER_EAST;
                    }
                }
                else if (x == habitatSurroundingCellsXMax && y == habitatSurroundingCellsYMax)
                {
                    // NORTH
                    if (isSurroundingCellUsed(x + 1, y) && isSurroundingCellUsed(x, y + 1) && isSurroundingCellUsed(x + 1, y + 1))
                    {
                        // The same pattern, with the x+1 side, the y+1 side and their diagonal as
                        // the outer neighbors.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CENTER;
                    }
                    else if (isSurroundingCellUsed(x + 1, y) && isSurroundingCellUsed(x, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_NORTH;
                    }
                    else if (isSurroundingCellUsed(x, y + 1) && isSurroundingCellUsed(x + 1, y + 1) && !isSurroundingCellUsed(x - 1, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.InWs_NORTH_EAST;
                    }
                    else if (isSurroundingCellUsed(x + 1, y) && isSurroundingCellUsed(x + 1, y + 1) && !isSurroundingCellUsed(x + 1, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.InEs_NORTH_WEST;
                    }
                    else if (isSurroundingCellUsed(x + 1, y))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_NORTH_WEST;
                    }
                    else if (isSurroundingCellUsed(x, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_NORTH_EAST;
                    }
                    else if (!isSurroundingCellUsed(x + 1, y + 1))
                    {
                        // Neither side is used here; a used diagonal alone leaves the existing
                        // mask in place.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CORNER_NORTH;
                    }
                }
                else if (x == 1)
                {
                    // SOUTH WEST
                    if (!isSurroundingCellUsed(x - 1, y - 1) && isSurroundingCellUsed(x - 1, y))
                    {
                        // On the x=1 column only the x-1 column matters. An unused diagonal above
                        // or below next to a used side gives an inner corner, a fully used column
                        // gives CENTER, and an unused side gives the plain side mask; this branch
                        // always assigns.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_SOUTH;
                    }
                    else if (!isSurroundingCellUsed(x - 1, y + 1) && isSurroundingCellUsed(x - 1, y))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_WEST;
                    }
                    else if (isSurroundingCellUsed(x - 1, y))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CENTER;
                    }
                    else
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_SOUTH_WEST;
                    }
                }
                else if (x == habitatSurroundingCellsXMax)
                {
                    // NORTH EAST
                    if (!isSurroundingCellUsed(x + 1, y - 1) && isSurroundingCellUsed(x + 1, y))
                    {
                        // Mirror of the x=1 column, reading the x+1 column.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_EAST;
                    }
                    else if (!isSurroundingCellUsed(x + 1, y + 1) && isSurroundingCellUsed(x + 1, y))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_NORTH;
                    }
                    else if (isSurroundingCellUsed(x + 1, y))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CENTER;
                    }
                    else
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_NORTH_EAST;
                    }
                }
                else if (y == 1)
                {
                    // SOUTH EAST
                    if (!isSurroundingCellUsed(x - 1, y - 1) && isSurroundingCellUsed(x, y - 1))
                    {
                        // On the y=1 row only the y-1 row matters, with the same fallback order as
                        // the column branches.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_SOUTH;
                    }
                    else if (!isSurroundingCellUsed(x + 1, y - 1) && isSurroundingCellUsed(x, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_EAST;
                    }
                    else if (isSurroundingCellUsed(x, y - 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CENTER;
                    }
                    else
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_SOUTH_EAST;
                    }
                }
                else if (y == habitatSurroundingCellsYMax)
                {
                    // NORTH WEST
                    if (!isSurroundingCellUsed(x - 1, y + 1) && isSurroundingCellUsed(x, y + 1))
                    {
                        // Mirror of the y=1 row, reading the y+1 row.
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_WEST;
                    }
                    else if (!isSurroundingCellUsed(x + 1, y + 1) && isSurroundingCellUsed(x, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.INNER_NORTH;
                    }
                    else if (isSurroundingCellUsed(x, y + 1))
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.CENTER;
                    }
                    else
                    {
                        habitatAlphaMask = ZooHabitatSprite.HabitatAlphaMask.SIDE_NORTH_WEST;
                    }
                }

                // Written back even when unchanged, so every inner cell is set before the sprite
                // applies the masks.
                habitatSprite.setHabitatAlphaMask(habitatAlphaMaskX, habitatAlphaMaskY, habitatAlphaMask);
            }
        }

        // Applies all the masks in one call after the loop.
        habitatSprite.updateHabitatAlphaMasks();
    }

    /**
     * Integer division drops partial 4-unit blocks: a footprint 10 wide and 8 tall gives 8/4+2 = 4
     * rows and 10/4+2 = 4 columns.
     */
    protected void initZooHabitat()
    {
        // One ring of 4x4 cells around the habitat's own cells.
        mSurroundingCells = new boolean[getGridHeight() / 4 + 2][getGridWidth() / 4 + 2];
    }

    // BonusRecipient
    @Override
    public boolean canInheritBonuses()
    {
        // Every habitat accepts inherited bonuses.
        return true;
    }

    @Override
    public boolean isSameType(BonusEntity bonusEntity)
    {
        // A bonus source matches only when it is a habitat with the same prototype sub habitat
        // type as this one.
        return bonusEntity instanceof ZooHabitatEntity && this.getProtoEntity().getSubHabitatType() == ((ZooHabitatEntity) bonusEntity).getProtoEntity().getSubHabitatType();
    }
}
