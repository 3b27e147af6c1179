/*
 * Wraps a single ZooHabitatSprite as the drawable for a habitat entity, built from the entity's
 * primary proto visual for the given orientation. On each update frame it picks a shader and a
 * tint from the entity's obstruction, drag and bonus-highlight state. It swaps them on the sprite
 * only when they change. Drawing renders the sprite and then the footprint. Hit testing uses the
 * entity's grid rectangle rather than pixels. The negative internal offset set in the constructor
 * is undone in updateInternalPositions, so the sprite's bottom center sits at the visual's anchor.
 */
package com.meldelix.zooville.visual.habitat;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.TilePositionManager;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.shader.HabitatShaderProgram;
import com.meldelix.zooville.shader.HabitatTintShaderProgram;

import java.io.IOException;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.color.Color;

public class ZooHabitatVisual extends Visual<ZooHabitatEntity>
{
   /**
    * Tints at 0.75 alpha: green while dragged over a free spot, red while obstructed, pale blue
    * for a bonus chain highlight.
    */
   private static final Color DRAG_COLOR_UNOBSTRUCTED	= new Color(0.25f, 1.0f, 0.25f, 0.75f);
   private static final Color DRAG_COLOR_OBSTRUCTED  	= new Color(1.0f, 0.25f, 0.25f, 0.75f);
   private static final Color DRAG_COLOR_BONUS_CHAIN  	= new Color(0.7f, 0.7f, 1.0f, 0.75f);
   
   private ZooHabitatSprite mZooHabitatSprite;
   
   public ZooHabitatVisual(
		   VilleScene pVilleScene, 
		   ZooHabitatEntity pZooHabitatEntity, 
		   TextureManager pTextureManager, 
		   ZMAssetsManager pZMAssetsManager,
		   ProtoEntity pProtoEntity, 
		   VisualOrientation pVisualOrientation, 
		   VertexBufferObjectManager pVertexBufferObjectManager) throws IOException
   {
      super(pZooHabitatEntity, pVilleScene.getWorldLayout(), pVertexBufferObjectManager, 
    		  TilePositionManager.POSITION_MANAGER);

      // Only the primary visual for the requested orientation is used, and the sprite is built
      // from it.
      ProtoVisual protoVisual = 
    		  pProtoEntity.primaryVisualForOrientation(pVisualOrientation, false);
      
      // The sprite must exist before the anchor offset is set below, because getWidth and
      // getHeight read it.
      try
      {
         mZooHabitatSprite = new ZooHabitatSprite(
        		 0, 0, pVertexBufferObjectManager, 
        		 protoVisual, pTextureManager, pZMAssetsManager, 
        		 pVilleScene, pProtoEntity);
      }
      catch (IOException e)
      {
         // The entity's visual is destroyed before the load failure reaches the caller.
         _data.destroyVisual();
         
         throw e;
      }
      
      // Anchor the visual at the bottom center of the sprite
      setInternalOffset(
    		  - getWidth() * 0.5f, 
    		  - getHeight());
   }

	@Override
	protected void onManagedUpdate(float secondsElapsed)
	{
		super.onManagedUpdate(secondsElapsed);
		
		ShaderProgram shader	= mZooHabitatSprite.getShaderProgram();
		Color color 			= mZooHabitatSprite.getColor();
		
		ShaderProgram newShader;
		Color newColor;
		
		// Priority runs obstruction, then drag, then bonus highlight. An entity that is both
		// dragged and obstructed shows red through the tint shader.
		if (_data.isObstructed())
		{
			newShader	= HabitatTintShaderProgram.getInstance();
			newColor	= DRAG_COLOR_OBSTRUCTED;
		}
		else 
		if (_data.isDragEnabled())
		{
			newShader	= HabitatTintShaderProgram.getInstance();
			newColor	= DRAG_COLOR_UNOBSTRUCTED;
		}
		else 
		if (_data.isBonusHighlighted())
		{
			newShader	= HabitatShaderProgram.getInstance();
			newColor	= DRAG_COLOR_BONUS_CHAIN;
		}
		else
		{
			newShader	= HabitatShaderProgram.getInstance();
			newColor	= Color.WHITE;
		}
		
		// Comparison is by reference, so the sprite is only updated when a different shader
		// instance or color object is chosen than the one it holds.
		if (newShader != shader)
		{
			mZooHabitatSprite.setShaderProgram(newShader);
		}
		
		if (newColor != color)
		{
			mZooHabitatSprite.setColor(newColor);
		}
	}
	
	@Override
	protected void onManagedDraw(GLState glState, Camera camera)
	{
		// The sprite is drawn first, so the footprint is drawn over it.
		draw(mZooHabitatSprite, glState, camera);
		
		drawFootprint(glState, camera);
	}

	public ZooHabitatSprite getZooHabitatSprite()
	{
		return mZooHabitatSprite;
	}

	@Override
	public boolean containsCoordinates(
			float pSceneX,
			float pSceneY, 
			int gridX,
			int gridY)
	{
		// Only grid cells count and the scene coordinates are ignored. Upper bounds are exclusive:
		// a habitat at grid (4,6) sized 3x2 covers x 4 to 6 and y 6 to 7, so (7,6) is outside.
		if ( 		(gridX >= _data.getGridX()) && (gridY >= _data.getGridY())
				&&	(gridX < _data.getGridX() + _data.getGridWidth())
				&&	(gridY < _data.getGridY() + _data.getGridHeight()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public float getWidth()
    {
		return mZooHabitatSprite.getWidth();
	}

	@Override
	public float getHeight()
    {
		return mZooHabitatSprite.getHeight();
	}
	
	@Override
    public void setOffset(
   		 final float pX, 
   		 final float pY)
	{
		super.setOffset(pX, pY);
		
		// The sprite may still be null when this runs. Once it exists, its texture coordinates
		// follow the offset.
		if (mZooHabitatSprite != null)
		{
			mZooHabitatSprite.updateTextureCoordinates(
					pX, pY);
		}
	}
   
	@Override
 	protected void updateInternalPositions()
 	{
 		// Adds back half the width and the full height removed by the constructor's offset, which
 		// places the sprite's bottom center at the anchor.
 		mZooHabitatSprite.setPosition(
		 _internalOffsetX + mZooHabitatSprite.getWidth() * 0.5f, 
		 _internalOffsetY + mZooHabitatSprite.getHeight());
 	}
 
	@Override
	public void dispose()
	{
		super.dispose();
	
		// Disposal tolerates a sprite that was already disposed.
		if (mZooHabitatSprite != null)
		{
			try
			{
				mZooHabitatSprite.dispose();
			}
			catch (IDisposable.AlreadyDisposedException e)
			{
			}
		}
	}
}
