package com.meldelix.mobileville.world.bounds;

import com.meldelix.mobileville.world.layout.IWorldLayout;

/**
 * Converts between grid, grid tile and expansion coordinates and reports the world's bounds in
 * each system.
 */
public interface IWorldBounds {

	int snapGridXToGridTileX(int pGridX);
    int snapGridYToGridTileY(int pGridY);

    int snapGridXToExpansionX(int pGridX);
    int snapGridYToExpansionY(int pGridY);

    int getGridTileXFromGridX(int pGridX);
    int getGridTileXMax();
    int getGridTileXMin();

    int getGridTileYFromGridY(int pGridY);
    int getGridTileYMax();
    int getGridTileYMin();
    
    int getGridXFromGridTileX(int pGridTileX);
    int getGridXMax();
    int getGridXFromExpansionX(int pExpansionX);
    int getGridXMin();
    
    int getGridYFromGridTileY(int pGridTileY);
    int getGridYMax();
    int getGridYFromExpansionY(int pExpansionY);
    int getGridYMin();

    /**
     * 
     * Return maximum bound x coordinate of the world.
     * 
     * @param worldLayout
     * @return maximum x bound
     */	
	int getSceneXMax(IWorldLayout worldLayout);
	
	/**
	 * 
	 * Return minimum bound x coordinate of the world.
	 * 
	 * @param worldLayout
	 * @return minimum x bound, could be a negative number
	 */
	int getSceneXMin(IWorldLayout worldLayout);
	
	/**
     * 
     * Return maximum bound y coordinate of the world.
     * 
     * @param worldLayout
     * @return maximum y bound
     */
	int getSceneYMax(IWorldLayout worldLayout);
	
	/**
	 * 
	 * return minimum bound y coordinate of the world.
	 * 
	 * @param worldLayout
	 * @return minimum y bound, could be a negative number
	 */
	int getSceneYMin(IWorldLayout worldLayout);
	
	/**
	 * Return true if x & y passed are inside map bounds.
	 * 
	 * @param pGridX
	 * @param pGridY
	 */
	boolean isInBounds( int pGridX, int pGridY );
	
	/**
	 * Return true if expansion x & y are within expansion grid.
	 * 
	 * @param expansionX
	 * @param expansionY
	 */
	boolean isExpansionInBounds(int expansionX, int expansionY);

	int getExpansionXMax();

	int getExpansionYMax();
	
    int getExpansionGridWidth();
    int getExpansionGridHeight();
    
    int getExpansionOffsetX();
    int getExpansionOffsetY();
    
    int getExpansionGridTileWidth();
    int getExpansionGridTileHeight();

    /**
     * Together with the two methods below it, maps an expansion position to a single index and
     * back.
     */
    int getExpansionIndexFromExpansionCordinates(final int expansionX, final int expansionY);
    
    int getExpansionXFromExpansionIndex(final int pExpansionIndex);
    int getExpansionYFromExpansionIndex(final int pExpansionIndex);
    
    int getExpansionXFromGridTileX(int pGridTileX);
    int getExpansionXFromGridX(int pGridX);
    
    int getExpansionYFromGridTileY(int pGridTileY);
    int getExpansionYFromGridY(int pGridY);

    int getGridTileSize();

}
