/*
 * Creates reward doober visuals and adds them to the scene. The overloads chain together: the
 * shortest turns the amount label on, the next converts the doober's grid position to scene
 * coordinates and then to the HUD camera's coordinates, and the last picks the icon from the
 * reward type and amount, builds the visual with or without a label, and attaches it to scene
 * layer 10.
 */
package com.meldelix.zooville.visual.doober;

import android.util.Log;

import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.call.Callback;

public class ZooVilleRewardDooberVisualFactory
{
	private static final String TAG = ZooVilleRewardDooberVisualFactory.class.getSimpleName();
	
	public DooberVisual createDooberVisual(VilleScene scene, Doober pDoober, SpritesheetManager pSpritesheetManager, VilleFontManager pFontManager, RewardType pRewardType, int pAmount, float pDelaySeconds, VertexBufferObjectManager pVertexBufferObjectManager, Callback<Doober> pCallback)
	{
		return createDooberVisual(scene, pDoober, pSpritesheetManager, pFontManager, pRewardType, pAmount, true, pDelaySeconds, pVertexBufferObjectManager, pCallback);
	}

	public DooberVisual createDooberVisual(VilleScene scene, Doober pDoober, SpritesheetManager pSpritesheetManager, VilleFontManager pFontManager, RewardType pRewardType, int pAmount, boolean pShowAmountNextToDoober, float pDelaySeconds, VertexBufferObjectManager pVertexBufferObjectManager, Callback<Doober> pCallback)
	{
		final IWorldLayout worldLayout = scene.getWorldLayout();
		final Camera camera = scene.getVilleHUD().getCamera();
		final int gridX = pDoober.getGridX();
		final int gridY = pDoober.getGridY();
		final float sceneX = worldLayout.getSceneXFromGridCoordinates(gridX, gridY);
		final float sceneY = worldLayout.getSceneYFromGridCoordinates(gridX, gridY);
		// The start point is measured in the HUD camera's space, while the flight bounds come
		// later from scene.getVilleCamera().
		final float[] cameraSceneCoordinates = camera.getCameraSceneCoordinatesFromSceneCoordinates(sceneX, sceneY);
		final float cameraSceneX = cameraSceneCoordinates[0];
		final float cameraSceneY = cameraSceneCoordinates[1];
		
		return createDooberVisual(scene, pDoober, cameraSceneX, cameraSceneY, pSpritesheetManager, pFontManager, pRewardType, pAmount, pShowAmountNextToDoober, pDelaySeconds, pVertexBufferObjectManager, pCallback);
	}
	
	public DooberVisual createDooberVisual(VilleScene scene, Doober pDoober, final float pCameraSceneX, final float pCameraSceneY,  SpritesheetManager pSpritesheetManager, VilleFontManager pFontManager, RewardType pRewardType, int pAmount, boolean pShowAmountNextToDoober, float pDelaySeconds, VertexBufferObjectManager pVertexBufferObjectManager, Callback<Doober> pCallback)
	{
		String spriteName = "";
		
		// The icon is chosen from the pRewardType argument, not from the doober's own _rewardType
		// field. An unrecognised type only logs a warning, and the visual is still built with the
		// name as initialised.
		switch (pRewardType)
		{
			case GOLD:
				spriteName = getSpriteNameForGoldAmount(pAmount);
				break;
			case XP:
				spriteName = getSpriteNameForXpAmount(pAmount);
				break;
			case CASH:
				spriteName = getSpriteNameForCashAmount(pAmount);
				break;
			case LOVE:
				spriteName = getSpriteNameForLoveAmount(pAmount);
				break;
			default:
				Log.w(TAG, "Attempt to create a reward doober with unknown type: " + pRewardType.getKey());
				break;
		}
		
		DooberVisual visual;
		// The label variant shows pAmount as text. Both variants get the same start point, delay
		// and callback.
		if (pShowAmountNextToDoober)
		{
			visual = new DooberVisual(pDoober, pCameraSceneX, pCameraSceneY, scene.getVilleCamera(), scene.getWorldLayout(), pSpritesheetManager, spriteName, pFontManager, pAmount, pDelaySeconds, pVertexBufferObjectManager, pCallback);
		}
		else
		{
			visual = new DooberVisual(pDoober, pCameraSceneX, pCameraSceneY, scene.getVilleCamera(), scene.getWorldLayout(), pSpritesheetManager, spriteName, pDelaySeconds, pVertexBufferObjectManager, pCallback);
		}
		// Attached before returning, so the caller receives a visual that is already in the scene.
		scene.attachToLayer(visual, 10);
		return visual;
	}
	
	/**
	 * Each threshold is an exclusive upper bound, checked from smallest upward, so the first match
	 * wins. For example, 29 gives the single coin, 30 the second coin icon and 200 the coin pile.
	 * Negative amounts get the single coin, and every amount from 7000 upward gets the same
	 * ruby-bags icon.
	 */
	public static String getSpriteNameForGoldAmount(int amount)
	{
		 return amount < 30   ? "reward_icon_coin.png" :
		 		amount < 75   ? "reward_icon_coin2.png" :
		 		amount < 150  ? "reward_icon_coinstack.png" :
			    amount < 250  ? "reward_icon_coinpile.png" :
				amount < 375  ? "reward_icon_goldbar.png" :
				amount < 500  ? "reward_icon_goldbars2.png" :
				amount < 750  ? "reward_icon_goldbars3.png" :
				amount < 1000 ? "reward_icon_moneybag.png" :
				amount < 1500 ? "reward_icon_moneybags2.png" :
				amount < 2000 ? "reward_icon_moneybags3.png" :
				amount < 2500 ? "reward_icon_diamond.png" :
				amount < 3000 ? "reward_icon_diamondbag.png" :
				amount < 3500 ? "reward_icon_diamondbags2.png" :
				amount < 4000 ? "reward_icon_diamondbags3.png" :
				amount < 5000 ? "reward_icon_ruby.png" :
				amount < 6000 ? "reward_icon_rubybags.png" :
				amount < 7000 ? "reward_icon_rubybags2.png" :
				amount < 9000 ? "reward_icon_rubybags3.png" :
								"reward_icon_rubybags3.png";
	}
	
	/**
	 * The amount is not used; XP maps to one fixed icon, and so do cash and love below.
	 */
	public static String getSpriteNameForXpAmount(int amount)
	{
		return "reward_icon_xp.png";
	}
	
	public static String getSpriteNameForCashAmount(int amount)
	{
		return "reward_icon_cash.png";
	}

	public static String getSpriteNameForLoveAmount(int amount)
	{
		return "reward_icon_heart.png";
	}
}
