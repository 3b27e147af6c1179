// Stand-in for the AndEngine 2D engine (org.andengine.*): a modifier that acts on an entity.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.IMatcher;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	@Override
	public IEntityModifier deepCopy() throws DeepCopyNotSupportedException;

	public interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
	}

	public interface IEntityModifierMatcher extends IMatcher<IModifier<IEntity>> {
	}
}
