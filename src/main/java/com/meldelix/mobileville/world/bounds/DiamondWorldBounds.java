/*
 * Limits the world to a diamond of grid cells: a cell passes when x+y lies between the bottom and
 * top limits and x−y lies between the left and right limits, in addition to the base WorldBounds
 * checks. The constructor derives the top-left and bottom-right corners from these limits, and the
 * scene bounds convert those corners through an IWorldLayout. isExpansionInBounds runs isInBounds
 * on points at an expansion's edges.
 */
package com.meldelix.mobileville.world.bounds;

import com.meldelix.mobileville.world.layout.IWorldLayout;

public class DiamondWorldBounds extends WorldBounds
{
   private final int _bottomMinXPlusY;
   private final int _topMaxXPlusY;
   private final int _leftMinXMinusY;
   private final int _rightMaxXMinusY;

   private final int _topLeftX;
   private final int _topLeftY;

   private final int _bottomRightX;
   private final int _bottomRightY;

   public DiamondWorldBounds(int pBottomMinXPlusY, int pTopMaxXPlusY, int pLeftMinXMinusY, int pRightMaxXMinusY, int pWorldSize, int pGridTileSize, int pExpansionGridWidth, int pExpansionGridHeight)
   {
      super(pWorldSize, pGridTileSize, pExpansionGridWidth, pExpansionGridHeight);

      _bottomMinXPlusY = pBottomMinXPlusY;
      _topMaxXPlusY = pTopMaxXPlusY;
      _leftMinXMinusY = pLeftMinXMinusY;
      _rightMaxXMinusY = pRightMaxXMinusY;

      // The top-left corner solves x+y = top and x−y = left; for top 10 and left −4 this gives (3,
      // 7). Integer division truncates when the sum is odd.
      _topLeftX = (pTopMaxXPlusY + pLeftMinXMinusY) / 2;
      _topLeftY = (pTopMaxXPlusY - pLeftMinXMinusY) / 2;

      // The bottom-right corner solves x+y = bottom and x−y = right; for bottom 2 and right 6 this
      // gives (4, −2).
      _bottomRightX = (pBottomMinXPlusY + pRightMaxXMinusY) / 2;
      _bottomRightY = (pBottomMinXPlusY - pRightMaxXMinusY) / 2;

      // Equal limits are accepted and give a one-line diamond; only reversed limits throw.
      if (_leftMinXMinusY > _rightMaxXMinusY) {
         throw new IllegalArgumentException("Left edge must be to the left of the right edge");
      }
      if (_bottomMinXPlusY > _topMaxXPlusY) {
         throw new IllegalArgumentException("Bottom edge must be bellow the top edge");
      }
   }

   /**
    * Scene extents come only from the two corners, with half-tile offsets from the layout applied
    * to the maximum x and the minimum y.
    */
   @Override
   public int getSceneXMin(final IWorldLayout pWorldLayout)
   {
      return pWorldLayout.getSceneXFromGridCoordinates(_topLeftX, _topLeftY);
   }

   @Override
   public int getSceneXMax(final IWorldLayout pWorldLayout)
   {
      return pWorldLayout.getSceneXFromGridCoordinates(_bottomRightX, _bottomRightY) - pWorldLayout.getGridTileWidthHalf();
   }

   @Override
   public int getSceneYMin(final IWorldLayout pWorldLayout)
   {
      return pWorldLayout.getSceneYFromGridCoordinates(_topLeftX, _topLeftY) + pWorldLayout.getGridCellHeightHalf();
   }

   @Override
   public int getSceneYMax(final IWorldLayout pWorldLayout)
   {
      return pWorldLayout.getSceneYFromGridCoordinates(_bottomRightX, _bottomRightY);
   }

   @Override public boolean isInBounds(int pGridX, int pGridY)
   {

      if (super.isInBounds(pGridX, pGridY)) {
         // The cell is converted to its grid tile and back, so the diamond test uses the tile's
         // grid coordinate rather than the raw cell.
         int pBottomGridX = getGridXFromGridTileX(getGridTileXFromGridX(pGridX));
         int pBottomGridY = getGridYFromGridTileY(getGridTileYFromGridY(pGridY));

         final int plus = pBottomGridX + pBottomGridY;
         final int minus = pBottomGridX - pBottomGridY;

         return ((_leftMinXMinusY <= minus) && (_topMaxXPlusY >= plus) && (_rightMaxXMinusY >= minus) && (_bottomMinXPlusY <= plus));
      } else {
         return false;
      }
   }

   @Override public boolean isExpansionInBounds(int expansionX, int expansionY)
   {
      // The expansion's grid origin is tested along with points shifted by the expansion width,
      // the height, or both. The first point found inside the diamond makes the expansion count,
      // so partial overlap is enough.
      if (super.isExpansionInBounds(expansionX, expansionY)) {
         int gridX = getGridXFromExpansionX(expansionX);
         int gridY = getGridYFromExpansionY(expansionY);

         // main patch bottom left.
         if (isInBounds(gridX, gridY)) {
            return true;
         }
         else
         {
            // main patch bottom right.
            if (isInBounds(getExpansionGridWidth() + gridX, gridY)) {
               return true;
            }
            else
            {
               // main patch top left.
               if (isInBounds(gridX, getExpansionGridHeight() + gridY)) {
                  return true;
               }
               else
               {
                  // main patch top right.
                  if (isInBounds(getExpansionGridWidth() + gridX, getExpansionGridHeight() + gridY)) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

}
