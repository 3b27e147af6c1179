/*
 * Draws one bonus marker region of a progress bar as a left cap, a stretched center and a right
 * cap, in three color sets, plus a helper text. All nine sprites and the text are attached as
 * children. onManagedDraw draws only the set chosen by _bonusMarkerColor and the helper, so
 * switching color needs no reattaching. The constructor registers this entity on its BonusMarker
 * so game code can reach animateTap through the marker. animateFade fades everything once. dispose
 * detaches and disposes every child, ignoring any that were already disposed.
 */
package com.meldelix.zooville.visual.minigames;

import com.meldelix.mobileville.proto.BonusMarker;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.ZIndexSorter;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.modifier.ease.EaseElasticOut;

public class BonusMarkerEntity extends Entity implements BonusMarker.IBonusMarkerEntity
{
	//to specify which color sprite we are using
	public static final int ORANGE_MARKER = 0;
	public static final int GREEN_MARKER = 1;
	public static final int RED_MARKER = 2;
	
	public static final String LOC_KEY_TAP = "PettingInstructionLive";
	public static final String LOC_KEY_STOP = "CleaningInstructionLive";
	
	public static final String TAP_HELPER_FONT = "TapHelperFont";
	
	public static final String TEXTURE_BACKGROUND_LEFT = "BonusBackgroundLeft";
	public static final String TEXTURE_BACKGROUND_CENTER = "BonusBackgroundCenter";
	public static final String TEXTURE_BACKGROUND_RIGHT = "BonusBackgroundRight";
	
	public static final String TEXTURE_GREEN_LEFT = "BonusGreenLeft";
	public static final String TEXTURE_GREEN_CENTER = "BonusGreenCenter";
	public static final String TEXTURE_GREEN_RIGHT = "BonusGreenRight";

	public static final String TEXTURE_RED_LEFT = "BonusRedLeft";
	public static final String TEXTURE_RED_CENTER = "BonusRedCenter";
	public static final String TEXTURE_RED_RIGHT = "BonusRedRight";
	
	//array of sprites for each type of display
	private Sprite[] _leftSprites = new Sprite[3];
	private Sprite[] _centerSprites = new Sprite[3];
	private Sprite[] _rightSprites = new Sprite[3];
	private Text _tapHelper;
	
	private BonusMarker _data;
	private VertexBufferObjectManager _vertexBufferObjectManager;
	
	private int _bonusMarkerColor; //specify which color sprite is drawn
	/**
	 * Guards animateFade so its fade modifiers are registered only once.
	 */
	private boolean _visible;
	
	public BonusMarkerEntity(BonusMarker data, SpritesheetManager spritesheetManager, int length, VilleFontManager fontManager, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super();
		
		_data = data;
		_data.setBonusMarkerEntity(this);
		
		_vertexBufferObjectManager = pVertexBufferObjectManager;
		_bonusMarkerColor = ORANGE_MARKER;
		_visible = true;
		
		loadSprites(_data, spritesheetManager, length, fontManager);
	}
	
	public BonusMarker getData()
	{
		return _data;
	}
	
	@Override
	public void animateTap(String locKey, boolean stop)
	{
		_tapHelper.setText(locKey);
		// The helper starts hidden after loadSprites and becomes visible on the first tap
		// animation.
		_tapHelper.setVisible(true);
		// When stop is true, running modifiers are cancelled and alpha is restored before an
		// elastic scale of one second, pivoting at the text's middle. Otherwise the text scales
		// back to 1 over one second and fades out over 0.4 s.
		if (stop)
		{
			_tapHelper.clearEntityModifiers();
			_tapHelper.setAlpha(1.0f);
			// Centers the text over the center sprite. For example, a center sprite at x 12 with
			// width 100 and a text width of 40 give x 42.
			_tapHelper.setPosition(_centerSprites[0].getX() + ((_centerSprites[0].getWidth() - _tapHelper.getWidth())/2.0f), _tapHelper.getY());
			_tapHelper.registerEntityModifier(new ScaleAtModifier(1, 0.16666669f, 5.0f/9.0f, _tapHelper.getWidth() / 2,_tapHelper.getHeight() / 2, EaseElasticOut.getInstance()));
		}
		else
		{
			//scale so that it is center positioned at 0.5f
			_tapHelper.setPosition(_centerSprites[0].getX() + ((_centerSprites[0].getWidth() - _tapHelper.getWidth())/2.0f), _tapHelper.getY());
			_tapHelper.registerEntityModifier(new ScaleAtModifier(1, _tapHelper.getScaleX(), 1, 0.5f, 0.5f));
			_tapHelper.registerEntityModifier(new FadeOutModifier(0.4f));
		}
	}
	
	public void animateFade()
	{
		if (_visible)
		{
			// All three color sets fade, not just the visible one, so changing color mid-fade does
			// not reveal an opaque set.
			for (int i=_centerSprites.length-1; i>=0; i--)
			{
				_leftSprites[i].registerEntityModifier(new FadeOutModifier(0.5f));
				_centerSprites[i].registerEntityModifier(new FadeOutModifier(0.5f));
				_rightSprites[i].registerEntityModifier(new FadeOutModifier(0.5f));
			}
			_tapHelper.registerEntityModifier(new FadeOutModifier(0.5f));
			_visible = false;
		}
	}
	
	public void setBonusMarkerColor(int color)
	{
		_bonusMarkerColor = color;
	}
	
	public float getWidth()
	{
		// Measured on the orange set only.
		return _leftSprites[0].getWidth()+_centerSprites[0].getWidth() + _rightSprites[0].getWidth();
	}
	
	public float getHeight()
	{
		return _centerSprites[0].getHeight();
	}
	
	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera)
	{
		pGLState.pushModelViewGLMatrix();
		{
			onApplyTransformations(pGLState);

			final ArrayList<IEntity> children = this.mChildren;
			
			// With no children, or with children hidden, only the entity itself is drawn, without
			// marker sprites or helper.
			if(children == null || !this.mChildrenVisible) {
				this.preDraw(pGLState, pCamera);
				this.draw(pGLState, pCamera);
				this.postDraw(pGLState, pCamera);
			} else {
	            if(this.mChildrenSortPending){
	                ZIndexSorter.getInstance().sort(this.mChildren);
	            }

	            final int childCount = children.size();

	            // The fixed calls below stand in for drawing every child, so the two hidden color
	            // sets are never drawn.
	            preDraw(pGLState, pCamera);
	            this.draw(pGLState, pCamera);
	            this.postDraw(pGLState, pCamera);

	            //Display only the color of this bonus marker
	            _leftSprites[_bonusMarkerColor].onDraw(pGLState, pCamera);
	            _centerSprites[_bonusMarkerColor].onDraw(pGLState, pCamera);
	            _rightSprites[_bonusMarkerColor].onDraw(pGLState, pCamera);
	            _tapHelper.onDraw(pGLState, pCamera);
			}
		}
		pGLState.popModelViewGLMatrix();
	}
	
	@Override
	public void dispose()
	{
		// Children are detached and references dropped before disposing. Each text and sprite
		// disposal catches AlreadyDisposedException on its own, so one already disposed object
		// does not stop the rest.
		detachChildren();
		
		_data = null;
		_vertexBufferObjectManager = null;
		
		super.dispose();
		try
		{
			_tapHelper.dispose();
		}
		catch(IDisposable.AlreadyDisposedException e) {}
		
		for (int i=0; i<_leftSprites.length; i++)
		{
			try
			{
				_leftSprites[i].dispose();
			}
			catch(IDisposable.AlreadyDisposedException e) {}
			try
			{
				_centerSprites[i].dispose();
			}
			catch(IDisposable.AlreadyDisposedException e) {}
			try
			{
				_rightSprites[i].dispose();
			}
			catch(IDisposable.AlreadyDisposedException e) {}
		}
	}
	
	private void loadSprites(BonusMarker data, SpritesheetManager spritesheetManager, int progressBarWidth, VilleFontManager fontManager)
	{
		String[] spriteIds = {TEXTURE_BACKGROUND_LEFT,TEXTURE_BACKGROUND_CENTER,TEXTURE_BACKGROUND_RIGHT,
				TEXTURE_GREEN_LEFT,TEXTURE_GREEN_CENTER,TEXTURE_GREEN_RIGHT,
				TEXTURE_RED_LEFT,TEXTURE_RED_CENTER,TEXTURE_RED_RIGHT};
		
		for (int i=0; i<_centerSprites.length; i++)
		{
			// The left cap keeps its texture size, and the center stretches to the marker's pixel
			// width minus the left cap. For example, a marker of 120 px with an 8 px left cap
			// gives a 112 px center and a right cap starting at x 120.
			_leftSprites[i] = new Sprite(0, 0, spritesheetManager.getTextureRegion(spriteIds[i*3]), _vertexBufferObjectManager	);
			//now that we have the left sprite we can calculate the new center length
			float centerLength = data.getWidthAsPixels(progressBarWidth)  - _leftSprites[i].getWidth();
			
			ITextureRegion centerTexture = spritesheetManager.getTextureRegion(spriteIds[i*3+1]);
			_centerSprites[i] = new Sprite(_leftSprites[i].getWidth(), 0, centerLength, centerTexture.getHeight(),
				centerTexture, _vertexBufferObjectManager);
			
			_rightSprites[i] = new Sprite(_leftSprites[i].getWidth() + centerLength, 0, 
					spritesheetManager.getTextureRegion(spriteIds[i*3+2]), _vertexBufferObjectManager);
			
			_leftSprites[i].setPosition(0, 0);
			_centerSprites[i].setPosition(_leftSprites[i].getWidth(), 0);
			_rightSprites[i].setPosition(_leftSprites[i].getWidth()+_centerSprites[i].getWidth(), 0);
			
			attachChild(_leftSprites[i]);
			attachChild(_centerSprites[i]);
			attachChild(_rightSprites[i]);
		}
		
		// The helper sits at the left cap's right edge, just below the orange marker, with room
		// for 20 characters. It is shrunk to 0.3 scale and hidden until animateTap.
		_tapHelper = new Text(_leftSprites[ORANGE_MARKER].getWidth(), getHeight(), fontManager.getFont(TAP_HELPER_FONT), "", 20, _vertexBufferObjectManager);
		
		_tapHelper.setScale(0.3f);
		_tapHelper.setVisible(false);
		attachChild(_tapHelper);
	}
}
