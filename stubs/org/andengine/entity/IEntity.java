// Stand-in for the AndEngine 2D engine (org.andengine.*): the scene-graph node interface, exactly the
// members the game's VilleLayer implements (plus findChild), so no further abstract methods may be added.
package org.andengine.entity;

import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IDrawHandler;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.IDisposable;
import org.andengine.util.IMatcher;
import org.andengine.util.adt.transformation.Transformation;
import org.andengine.util.call.ParameterCallable;
import org.andengine.util.color.Color;

/**
 * Declares the scene-graph node contract, with no behaviour in this stub. It covers children
 * (attach, detach, find, swap, sort, z-index), position, rotation, scale, skew and colour. It also
 * covers conversion between local and scene coordinates and the registering of update handlers and
 * entity modifiers.
 */
public interface IEntity extends IDrawHandler, IUpdateHandler, IDisposable {
	Color getColor();
	IEntity detachChild(IEntity.IEntityMatcher pEntityMatcher);
	IEntity findChild(IEntity.IEntityMatcher pEntityMatcher);
	IEntity getChild(int pIndex);
	IEntity getFirstChild();
	IEntity getLastChild();
	IEntity getParent();
	Object getUserData();
	Transformation getLocalToParentTransformation();
	Transformation getLocalToSceneTransformation();
	Transformation getParentToLocalTransformation();
	Transformation getSceneToLocalTransformation();
	boolean attachChild(IEntity pEntity, int pIndex);
	boolean detachChild(IEntity pEntity);
	boolean detachChildren(IEntity.IEntityMatcher pEntityMatcher);
	boolean detachSelf();
	boolean hasParent();
	boolean isChildrenIgnoreUpdate();
	boolean isChildrenVisible();
	boolean isCulled(Camera pCamera);
	boolean isCullingEnabled();
	boolean isIgnoreUpdate();
	boolean isRotated();
	boolean isRotatedOrScaledOrSkewed();
	boolean isScaled();
	boolean isSkewed();
	boolean isVisible();
	boolean setChildIndex(IEntity pEntity, int pIndex);
	boolean swapChildren(IEntity pEntityA, IEntity pEntityB);
	boolean swapChildren(int pIndexA, int pIndexB);
	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);
	boolean unregisterEntityModifiers(IEntityModifier.IEntityModifierMatcher pEntityModifierMatcher);
	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);
	boolean unregisterUpdateHandlers(IUpdateHandler.IUpdateHandlerMatcher pUpdateHandlerMatcher);
	float getAlpha();
	float getBlue();
	float getGreen();
	float getInitialX();
	float getInitialY();
	float getRed();
	float getRotation();
	float getRotationCenterX();
	float getRotationCenterY();
	float getScaleCenterX();
	float getScaleCenterY();
	float getScaleX();
	float getScaleY();
	float getSkewCenterX();
	float getSkewCenterY();
	float getSkewX();
	float getSkewY();
	float getX();
	float getY();
	float[] convertLocalToSceneCoordinates(float pX, float pY);
	float[] convertLocalToSceneCoordinates(float pX, float pY, float[] pReuse);
	float[] convertLocalToSceneCoordinates(float[] pCoordinates);
	float[] convertLocalToSceneCoordinates(float[] pCoordinates, float[] pReuse);
	float[] convertSceneToLocalCoordinates(float pX, float pY);
	float[] convertSceneToLocalCoordinates(float pX, float pY, float[] pReuse);
	float[] convertSceneToLocalCoordinates(float[] pCoordinates);
	float[] convertSceneToLocalCoordinates(float[] pCoordinates, float[] pReuse);
	float[] getSceneCenterCoordinates();
	int getChildCount();
	int getChildIndex(IEntity pEntity);
	int getZIndex();
	void attachChild(IEntity pEntity);
	void callOnChildren(IEntity.IEntityParameterCallable pEntityParameterCallable);
	void callOnChildren(IEntity.IEntityParameterCallable pEntityParameterCallable, IEntity.IEntityMatcher pEntityMatcher);
	void clearEntityModifiers();
	void clearUpdateHandlers();
	void detachChildren();
	void onAttached();
	void onDetached();
	void registerEntityModifier(IEntityModifier pEntityModifier);
	void registerUpdateHandler(IUpdateHandler pUpdateHandler);
	void setAlpha(float pAlpha);
	void setChildrenIgnoreUpdate(boolean pChildrenIgnoreUpdate);
	void setChildrenVisible(boolean pChildrenVisible);
	void setColor(Color pColor);
	void setColor(float pRed, float pGreen, float pBlue);
	void setColor(float pRed, float pGreen, float pBlue, float pAlpha);
	void setCullingEnabled(boolean pCullingEnabled);
	void setIgnoreUpdate(boolean pIgnoreUpdate);
	void setInitialPosition();
	void setParent(IEntity pEntity);
	void setPosition(IEntity pOtherEntity);
	void setPosition(float pX, float pY);
	void setRotation(float pRotation);
	void setRotationCenter(float pRotationCenterX, float pRotationCenterY);
	void setRotationCenterX(float pRotationCenterX);
	void setRotationCenterY(float pRotationCenterY);
	void setScale(float pScale);
	void setScale(float pScaleX, float pScaleY);
	void setScaleCenter(float pScaleCenterX, float pScaleCenterY);
	void setScaleCenterX(float pScaleCenterX);
	void setScaleCenterY(float pScaleCenterY);
	void setScaleX(float pScaleX);
	void setScaleY(float pScaleY);
	void setSkew(float pSkew);
	void setSkew(float pSkewX, float pSkewY);
	void setSkewCenter(float pSkewCenterX, float pSkewCenterY);
	void setSkewCenterX(float pSkewCenterX);
	void setSkewCenterY(float pSkewCenterY);
	void setSkewX(float pSkewX);
	void setSkewY(float pSkewY);
	void setUserData(Object pUserData);
	void setVisible(boolean pVisible);
	void setZIndex(int pZIndex);
	void sortChildren();
	void sortChildren(Comparator<IEntity> pEntityComparator);
	void sortChildren(boolean pImmediate);
	void toString(StringBuilder pStringBuilder);

	public interface IEntityMatcher extends IMatcher<IEntity> {
	}

	public interface IEntityParameterCallable extends ParameterCallable<IEntity> {
	}
}
