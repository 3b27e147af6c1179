/*
 * Keeps every obstruction in an IntQuadTree spanning the world grid, plus an owned flag for each
 * expansion, and answers placement, neighbour and path-finding questions from both. A footprint
 * counts as blocked when any cell leaves the world bounds, when an expansion holding one of its
 * corner cells is not owned, or when another stored item obstructs one of its cells with the
 * footprint's own bits. The path finder reaches this through isBlocked, and placement walks a
 * Spiral until that test passes. Quadtree and flag access is synchronized on this instance. The
 * isInBounds overloads and getExpansionOwnedStatesByIndex are not, and the latter hands out the
 * live array.
 */
package com.meldelix.mobileville.obstruction;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.world.bounds.IWorldBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.andengine.util.IMatcher;
import org.andengine.util.adt.bounds.IIntBounds;
import org.andengine.util.adt.bounds.IntBounds;
import org.andengine.util.adt.spatial.bounds.util.IntBoundsUtils;
import org.andengine.util.adt.spatial.quadtree.IntQuadTree;
import org.andengine.util.algorithm.Spiral;
import org.andengine.util.algorithm.path.IPathFinderMap;
import org.andengine.util.math.MathUtils;

public class ObstructionManager implements IPathFinderMap<IObstructionData>
{
	// ===========================================================
	// Constants
	// ===========================================================

	public static final int OBSTRUCTIONBITS_NONE = ObstructionType.NONE.getValue();

	// ===========================================================
	// Fields
	// ===========================================================
	
	protected final IWorldBounds mWorldBounds;

	/**
	 * Copied once from the world bounds at construction. Width and height are plain max minus min.
	 */
	private final int mXMin, mYMin, mXMax, mYMax;
	private final IntQuadTree<IObstructionData> mQuadTree;

	/**
	 * One flag per expansion, true meaning owned. Java starts every entry false, so all expansions
	 * begin locked and every data-aware isObstructed check fails until some are unlocked.
	 */
	protected final boolean[] mExpansionOwnedStatesByIndex;
	/**
	 * Scratch buffer reused by getRandomOwnedExpansionIndex. It is sized to the flag array, so
	 * even all-owned fits.
	 */
	private final int[] mOwnedExpansionIndices;

	// ===========================================================
	// Constructors
	// ===========================================================

	public ObstructionManager(final IWorldBounds pWorldBounds)
	{
		this.mWorldBounds = pWorldBounds;

		this.mXMin = pWorldBounds.getGridXMin();
		this.mYMin = pWorldBounds.getGridYMin();
		this.mXMax = pWorldBounds.getGridXMax();
		this.mYMax = pWorldBounds.getGridYMax();

		// The tree covers the same rectangle as the grid extents above.
		this.mQuadTree = new IntQuadTree<IObstructionData>(new IntBounds(this.mXMin, this.mYMin, this.mXMax, this.mYMax));

		this.mExpansionOwnedStatesByIndex = new boolean[pWorldBounds.getExpansionXMax() * pWorldBounds.getExpansionYMax()];
		this.mOwnedExpansionIndices = new int[this.mExpansionOwnedStatesByIndex.length];
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public int getXMin()
	{
		return this.mXMin;
	}

	public int getXMax()
	{
		return this.mXMax;
	}

	public int getYMin()
	{
		return this.mYMin;
	}

	public int getYMax()
	{
		return this.mYMax;
	}

	public int getWidth()
	{
		return this.mXMax - this.mXMin;
	}

	public int getHeight()
	{
		return this.mYMax - this.mYMin;
	}

	public boolean[] getExpansionOwnedStatesByIndex()
	{
		return this.mExpansionOwnedStatesByIndex;
	}

	/**
	 * Works in two passes: first it counts the owned flags, then it fills the scratch buffer from
	 * the back so indices sit in ascending order, then it draws one of the filled slots. For
	 * example, flags [F,T,F,T] give a count of 2, a buffer [1,3], and a result of 1 or 3. With
	 * nothing owned it returns 0, which cannot be told apart from expansion 0.
	 */
	public synchronized int getRandomOwnedExpansionIndex()
	{
		int ownedExpansionCount = 0;
		
		boolean[] expansionOwnedStatesByIndex = mExpansionOwnedStatesByIndex;

		for(int i = expansionOwnedStatesByIndex.length - 1; i >= 0; i--)
		{
			if(expansionOwnedStatesByIndex[i])
				ownedExpansionCount++;
		}

		int randomOwnedExpansionIndex = 0;
		
		if(ownedExpansionCount != 0)
		{
			int ownedExpansionIndex = ownedExpansionCount - 1;
			for(int i = expansionOwnedStatesByIndex.length - 1; i >= 0; i--)
			{
				if(expansionOwnedStatesByIndex[i])
				{
					this.mOwnedExpansionIndices[ownedExpansionIndex] = i;
					ownedExpansionIndex--;
				}
			}

			randomOwnedExpansionIndex = this.mOwnedExpansionIndices[MathUtils.random(0, ownedExpansionCount - 1)];
		}

		return randomOwnedExpansionIndex;
	}

	/**
	 * Path-finder hook. The moving item's own footprint and bits are tested at (pX, pY), so
	 * bounds, expansion ownership and other items all count, and the item never blocks itself.
	 */
	@Override
	public synchronized boolean isBlocked(final int pX, final int pY, final IObstructionData pObstructionData)
	{
		return this.isObstructed(pX, pY, pObstructionData);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public synchronized List<IObstructionData> getObstructionData(final int pX, final int pY)
	{
		// Gives null, not an empty list, outside the world, so callers must test for null.
		if(mWorldBounds.isInBounds(pX, pY))
			return this.mQuadTree.query(pX, pY);
		else
			return null;
	}

	/**
	 * Returns the first BaseEntity at the cell whose proto type matches, in whatever order the
	 * tree yields, or null. Unlike the overload above, it does no bounds check.
	 */
	public synchronized BaseEntity getObstructionData(final int pX, final int pY, final EntityType pEntityType)
	{
		IMatcher<IObstructionData> matcher = new IMatcher<IObstructionData>()
		{
			@Override
			public boolean matches(final IObstructionData pObstructionData)
			{
				boolean matches = false;
				if (pObstructionData instanceof BaseEntity)
				{
					BaseEntity baseEntity = (BaseEntity) pObstructionData;
					if (baseEntity.getProtoEntity()._type == pEntityType)
						matches = true;
				}
				return matches;
			}
		};

		final ArrayList<BaseEntity> result = this.mQuadTree.queryForSubclass(pX, pY, matcher, new ArrayList<BaseEntity>());
		if(result.size() > 0)
			return result.get(0);
		else
			return null;
	}

	public synchronized int getObstructionBits(final int pX, final int pY)
	{
		final List<IObstructionData> obstructionDataList = this.getObstructionData(pX, pY);
		// Only the first item at the cell is consulted; others stacked on the same cell are
		// ignored.
		final IObstructionData obstructionData = (obstructionDataList == null || obstructionDataList.isEmpty()) ? null : obstructionDataList.get(0);
		if(obstructionData == null)
			return OBSTRUCTIONBITS_NONE;
		else
			return obstructionData.getObstructionBitsAt(pX, pY);
	}

	public synchronized List<IObstructionData> query(final int pXMin, final int pYMin, final int pXMax, final int pYMax)
	{
		return this.mQuadTree.query(pXMin, pYMin, pXMax, pYMax);
	}

	public synchronized List<IObstructionData> query(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final List<IObstructionData> pResult)
	{
		return this.mQuadTree.query(pXMin, pYMin, pXMax, pYMax, pResult);
	}

	public synchronized List<IObstructionData> query(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IMatcher<IObstructionData> pMatcher)
	{
		return this.mQuadTree.query(pXMin, pYMin, pXMax, pYMax, pMatcher);
	}

	public synchronized List<IObstructionData> query(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IMatcher<IObstructionData> pMatcher, final List<IObstructionData> pResult)
	{
		return this.mQuadTree.query(pXMin, pYMin, pXMax, pYMax, pMatcher, pResult);
	}

	public synchronized boolean containsAny(final int pX, final int pY, final IMatcher<IObstructionData> pMatcher)
	{
		return this.mQuadTree.containsAny(pX, pY, pMatcher);
	}

	public synchronized boolean containsAny(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IMatcher<IObstructionData> pMatcher)
	{
		return this.mQuadTree.containsAny(pXMin, pYMin, pXMax, pYMax, pMatcher);
	}

	/**
	 * The matcher decides what enters pResult, which is filled unchecked as S, so a match of
	 * another type surfaces as ClassCastException.
	 */
	public synchronized <L extends List<S>, S extends IObstructionData> L queryForSubclass(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IMatcher<IObstructionData> pMatcher, L pResult) throws ClassCastException
	{
		return this.mQuadTree.queryForSubclass(pXMin, pYMin, pXMax, pYMax, pMatcher, pResult);
	}

	public synchronized void lockExpansion(final int pExpansionX, final int pExpansionY)
	{
		// Coordinates are turned into a flat index by the world bounds; the index overload does
		// the range check.
		this.lockExpansion(this.mWorldBounds.getExpansionIndexFromExpansionCordinates(pExpansionX, pExpansionY));
	}

	public synchronized void lockExpansion(final int pExpansionIndex)
	{
		// An index outside the flag array is ignored rather than raising.
		if((pExpansionIndex >= 0) && (pExpansionIndex < this.mExpansionOwnedStatesByIndex.length))
			this.mExpansionOwnedStatesByIndex[pExpansionIndex] = false;
	}

	public synchronized void lockAllExpansion()
	{
		Arrays.fill(this.mExpansionOwnedStatesByIndex, false);
	}
	
	public synchronized void unlockExpansion(final int pExpansionX, final int pExpansionY)
	{
		// Same conversion as lockExpansion; an out-of-range result is ignored.
		this.unlockExpansion(this.mWorldBounds.getExpansionIndexFromExpansionCordinates(pExpansionX, pExpansionY));
	}

	public synchronized void unlockExpansion(final int pExpansionIndex)
	{
		if((pExpansionIndex >= 0) && (pExpansionIndex < this.mExpansionOwnedStatesByIndex.length))
			this.mExpansionOwnedStatesByIndex[pExpansionIndex] = true;
	}
	
	public synchronized void unlockAllExpansion()
	{
		Arrays.fill(this.mExpansionOwnedStatesByIndex, true);
	}

	public synchronized void addObstruction(final IObstructionData pObstructionData)
	{
		this.mQuadTree.add(pObstructionData);
	}

	public synchronized boolean removeObstruction(final IObstructionData pObstructionData)
	{
		return this.mQuadTree.remove(pObstructionData);
	}

	/**
	 * The tree is given bounds to use alongside the item, for when its current bounds differ from
	 * the stored ones.
	 */
	public synchronized boolean removeObstruction(final IObstructionData pObstructionData, final IIntBounds oldBounds)
	{
		return this.mQuadTree.remove(pObstructionData, oldBounds);
	}

	public synchronized void removeObstructionsAt(final int pGridX, final int pGridY)
	{
		// Matches are gathered into a list first and removed afterwards, so the tree is not
		// changed during its own query.
		final ArrayList<IObstructionData> result = this.mQuadTree.query(pGridX, pGridY, new ArrayList<IObstructionData>());
		for(int i = result.size() - 1; i >= 0; i--)
			this.removeObstruction(result.get(i));
	}

	public synchronized boolean isObstructed(final IObstructionData pObstructionData)
	{
		// Uses the item's current rectangle, and the item is excluded from colliding with itself.
		return this.isObstructed(pObstructionData.getXMin(), pObstructionData.getYMin(), pObstructionData.getXMax(), pObstructionData.getYMax(), pObstructionData);
	}
	
	public synchronized boolean isObstructed(final int pX, final int pY)
	{
		// Outside the world counts as obstructed; inside, any item at the cell does, whatever its
		// bits. The bounds test comes first, so getObstructionData never returns null here.
		return (!this.mWorldBounds.isInBounds(pX, pY)) || !this.getObstructionData(pX, pY).isEmpty();
	}

	public synchronized boolean isObstructed(final int pX, final int pY, final int pObstructionBits)
	{
		// Unlike the other overloads, a cell outside the world returns false here, because the
		// lookup's null falls into the empty branch.
		final List<IObstructionData> obstructionData = this.getObstructionData(pX, pY);
		if(obstructionData == null || obstructionData.size() == 0)
			return false;
		else 
			return obstructionData.get(0).isObstructingAt(pX, pY, pObstructionBits);
	}
	
	public synchronized boolean isObstructed(final int pXMin, final int pYMin, final int pXMax, final int pYMax)
	{
		// Every cell is checked against the world, then any stored item overlapping the rectangle
		// blocks it, regardless of bits.
		if(!this.isInBounds(pXMin, pYMin, pXMax, pYMax))
			return true;
		else
			return this.mQuadTree.containsAny(pXMin, pYMin, pXMax, pYMax);
	}

	public synchronized boolean isObstructed(final int pXMin, final int pYMin, final IObstructionData pObstructionData)
	{
		// The rectangle comes from the item's size. For example, (10,4) with size 2x3 gives x in
		// [10,12) and y in [4,7).
		return this.isObstructed(pXMin, pYMin, pXMin + pObstructionData.getGridWidth(), pYMin + pObstructionData.getGridHeight(), pObstructionData);
	}

	public synchronized boolean isObstructed(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IObstructionData pObstructionData)
	{
		if(!this.isInBounds(pXMin, pYMin, pXMax, pYMax))
		{
			return true;
		}
		else
		{
			// Max bounds are exclusive, hence the minus one. With xMin 10 and width 2 the last
			// cell is 11, so both corner expansions are found from cells 10 and 11.
			final int expansionXMin = this.mWorldBounds.getExpansionXFromGridX(pXMin);
			final int expansionXMax = this.mWorldBounds.getExpansionXFromGridX(pXMax - 1);
			final int expansionYMin = this.mWorldBounds.getExpansionYFromGridY(pYMin);
			final int expansionYMax = this.mWorldBounds.getExpansionYFromGridY(pYMax - 1);

			// Only the expansions holding the four corner cells are tested. Any one unowned blocks
			// the whole footprint.
			if(this.isExpansionNotOwned(expansionXMin, expansionYMin) || this.isExpansionNotOwned(expansionXMin, expansionYMax) || this.isExpansionNotOwned(expansionXMax, expansionYMin) || this.isExpansionNotOwned(expansionXMax, expansionYMax))
				return true;
			else
				return this.mQuadTree.containsAny(pXMin, pYMin, pXMax, pYMax, new IMatcher<IObstructionData>()
				{
					@Override
					public boolean matches(final IObstructionData pObstructionDataToMatch)
					{
						boolean matched = false;
						// Skipping the candidate itself lets an item already stored in the tree be
						// re-tested or moved without colliding with its own entry.
						if(pObstructionDataToMatch != pObstructionData)
						{
							for(int y = pYMin; y < pYMax; y++)
							{
								for(int x = pXMin; x < pXMax; x++)
								{
									// For each cell of the footprint, the other item is asked
									// whether it blocks the candidate's bits at that absolute
									// cell; the first hit ends the scan.
									if(pObstructionDataToMatch.isObstructingAt(x, y, pObstructionData.getObstructionBitsAt(x, y)))
									{
										return true;
									}
								}
							}
						}
						return matched;
					}
				});
		}
	}

	private synchronized boolean isExpansionNotOwned(final int pExpansionX, final int pExpansionY)
	{
		return !this.isExpansionOwned(pExpansionX, pExpansionY);
	}
	
	private synchronized boolean isExpansionOwned(final int pExpansionX, final int pExpansionY)
	{
		final int expansionIndex = this.mWorldBounds.getExpansionIndexFromExpansionCordinates(pExpansionX, pExpansionY);

		// An index outside the flag array counts as unowned, so such positions read as blocked.
		if((expansionIndex < 0) || (expansionIndex >= this.mExpansionOwnedStatesByIndex.length))
			return false;
		else
			return this.mExpansionOwnedStatesByIndex[expansionIndex];
	}

	public boolean isInBounds(final int pX, final int pY)
	{
		return this.mWorldBounds.isInBounds(pX, pY);
	}

	public boolean isInBounds(final IObstructionData pObstructionData)
	{
		return this.isInBounds(pObstructionData.getXMin(), pObstructionData.getYMin(), pObstructionData);
	}

	public boolean isInBounds(final int pX, final int pY, final IObstructionData pObstructionData)
	{
		return this.isInBounds(pX, pY, pX + pObstructionData.getGridWidth(), pY + pObstructionData.getGridHeight());
	}

	/**
	 * Checks cell by cell, so the cost grows with area. An empty rectangle (max not above min)
	 * returns true. It is unsynchronized because it reads only the world bounds.
	 */
	public boolean isInBounds(final int pXMin, final int pYMin, final int pXMax, final int pYMax)
	{
		for(int y = pYMin; y < pYMax; y++)
		{
			for(int x = pXMin; x < pXMax; x++)
			{
				if(!this.mWorldBounds.isInBounds(x, y))
					return false;
			}
		}
		return true;
	}

	public synchronized List<BaseEntity> getNeighborsToEntity(final BaseEntity pBaseEntity)
	{
		// The entity's rectangle grows by one cell on every side. Items overlapping it or touching
		// it, diagonally too, are returned, except the entity itself.
		final int neighborsMinX = pBaseEntity.getXMin() - 1;
		final int neighborsYMin = pBaseEntity.getYMin() - 1;
		final int neighborsXMax = pBaseEntity.getXMax() + 1;
		final int neighborsYMax = pBaseEntity.getYMax() + 1;

		return this.queryForSubclass(neighborsMinX, neighborsYMin, neighborsXMax, neighborsYMax, new IMatcher<IObstructionData>()
		{
			@Override
			public boolean matches(final IObstructionData obstructionDataToMatch)
			{
				return (obstructionDataToMatch instanceof BaseEntity) && (pBaseEntity != obstructionDataToMatch);
			}
		}, new LinkedList<BaseEntity>());
	}

	public synchronized ArrayList<BaseEntity> getNeighborsToEntity(final BaseEntity baseEntity, IMatcher<IObstructionData> matcher)
	{
		final int neighborsMinX = baseEntity.getXMin() - 1;
		final int neighborsYMin = baseEntity.getYMin() - 1;
		final int neighborsXMax = baseEntity.getXMax() + 1;
		final int neighborsYMax = baseEntity.getYMax() + 1;

		// The caller's matcher alone filters. It must admit only BaseEntity instances, or filling
		// the list fails, and it should exclude baseEntity unless the entity itself is wanted.
		return this.queryForSubclass(neighborsMinX, neighborsYMin, neighborsXMax, neighborsYMax, matcher, new ArrayList<BaseEntity>());
	}

	public synchronized ArrayList<BaseEntity> getNeighborsAdjacentToEntity(final BaseEntity pBaseEntity)
	{
		final int neighborsMinX = pBaseEntity.getXMin() - 1;
		final int neighborsYMin = pBaseEntity.getYMin() - 1;
		final int neighborsXMax = pBaseEntity.getXMax() + 1;
		final int neighborsYMax = pBaseEntity.getYMax() + 1;

		return this.queryForSubclass(neighborsMinX, neighborsYMin, neighborsXMax, neighborsYMax, new IMatcher<IObstructionData>()
		{
			@Override
			public boolean matches(final IObstructionData obstructionDataToMatch)
			{
				boolean matches = false;
				if(obstructionDataToMatch != pBaseEntity && obstructionDataToMatch instanceof BaseEntity)
				{
					BaseEntity baseEntityToMatch = (BaseEntity)obstructionDataToMatch;
					// The one-cell box query gathers candidates, and only those
					// IntBoundsUtils.adjacent accepts for the pair are kept.
					if (IntBoundsUtils.adjacent(pBaseEntity, baseEntityToMatch))
					{
						matches = true;
					}
				}
				return matches;
			}
		}, new ArrayList<BaseEntity>());
	}

	public synchronized boolean repositionAtClosestPossibleGridPosition(final IObstructionData pObstructionData, final boolean pSnapToGridTiles, final int pSearchStepsMaximum)
	{
		// Starts the search at the item's current minimum corner, with no offset.
		return this.positionAtClosestPossibleGridPosition(pObstructionData.getXMin(), pObstructionData.getYMin(), pObstructionData, pSnapToGridTiles, pSearchStepsMaximum);
	}

	/**
	 * Tries to find an unobstructed spot as close as possible to (pX, pY).
	 * If it fails to find a suitable location, it leaves the location at the
	 * initial gridX, gridY and returns false. Otherwise sets the new gridX,
	 * gridY location and returns true.
	 * @param pX
	 * @param pY
	 * @param pObstructionData
	 * @param pSnapToGridTiles
	 * @param pSearchStepsMaximum
	 * @return was a closest area found.
	 */
	public synchronized boolean positionAtClosestPossibleGridPosition(final int pX, final int pY, final IObstructionData pObstructionData, final boolean pSnapToGridTiles, final int pSearchStepsMaximum)
	{
		return positionAtClosestPossibleGridPosition(pX, pY, pObstructionData, pSnapToGridTiles, pSearchStepsMaximum, 0, 0);
	}
	/**
	 * The offset is added before snapping. If no free spot is found within the step limit, the
	 * item ends back at the grid position it had on entry. With pSearchStepsMaximum 0, only the
	 * start position is tried.
	 */
	public synchronized boolean positionAtClosestPossibleGridPosition(final int pX, final int pY, final IObstructionData pObstructionData, final boolean pSnapToGridTiles, final int pSearchStepsMaximum, final int pOffsetX, final int pOffsetY)
	{
		final int initialGridX = pObstructionData.getGridX();
		final int initialGridY = pObstructionData.getGridY();

		final int startGridX;
		final int startGridY;

		final int gridStepSize;
		if(pSnapToGridTiles)
		{
			// When snapping, the start is moved onto a grid tile and the spiral advances by whole
			// tiles instead of single cells.
			startGridX = this.mWorldBounds.snapGridXToGridTileX(pX + pOffsetX);
			startGridY = this.mWorldBounds.snapGridYToGridTileY(pY + pOffsetY);
			gridStepSize = this.mWorldBounds.getGridTileSize();
		}
		else
		{
			startGridX = pX + pOffsetX;
			startGridY = pY + pOffsetY;
			gridStepSize = 1;
		}

		// The item is moved before each test because isObstructed reads its bits through
		// getObstructionBitsAt at absolute cells, which depends on its current position.
		pObstructionData.setGridPosition(startGridX, startGridY);
		if(this.isObstructed(startGridX, startGridY, pObstructionData))
		{
			final Spiral spiral = new Spiral(startGridX, startGridY, gridStepSize);

			for(int step = 0; step < pSearchStepsMaximum; step++)
			{
				spiral.step();
				pObstructionData.setGridPosition(spiral.getX(), spiral.getY());
				if(!this.isObstructed(spiral.getX(), spiral.getY(), pObstructionData))
					return true;
			}

			// Restores the entry position so a failed search leaves the item where it was.
			pObstructionData.setGridPosition(initialGridX, initialGridY);
			return false;
		}
		return true;
	}

	/**
	 * Searches a square centred on (pX, pY) that grows by one cell per side each step, re-querying
	 * the whole square every time. The first match the tree yields is returned, not the nearest
	 * one inside that square, or null after pSearchStepsMaximum steps.
	 */
	public synchronized BaseEntity getClosestBaseEntityByEntityType(final int pX, final int pY, final EntityType pEntityType, final int pSearchStepsMaximum) throws IllegalArgumentException
	{
		IMatcher<IObstructionData> matcher = new IMatcher<IObstructionData>()
		{
			@Override
			public boolean matches(final IObstructionData pObstructionData)
			{
				boolean matches = false;
				if (pObstructionData instanceof BaseEntity)
				{
					BaseEntity baseEntity = (BaseEntity) pObstructionData;
					if (baseEntity.getProtoEntity()._type == pEntityType)
						matches = true;
				}
				return matches;
			}
		};

		BaseEntity entity = null;
		for(int step = 0; step < pSearchStepsMaximum; step++)
		{
			int xMin = pX - step;
			int yMin = pY - step;
			int xMax = pX + step;
			int yMax = pY + step;

			ArrayList<BaseEntity> result = this.mQuadTree.queryForSubclass(xMin, yMin, xMax, yMax, matcher, new ArrayList<BaseEntity>());

			if(result.size() > 0)
			{
				entity = result.get(0);
				break;
			}
		}

		return entity;
	}

	public synchronized void reset()
	{
		// Empties the tree and locks every expansion, the same state as a new instance.
		this.mQuadTree.clear();
		Arrays.fill(this.mExpansionOwnedStatesByIndex, false);
	}
}
