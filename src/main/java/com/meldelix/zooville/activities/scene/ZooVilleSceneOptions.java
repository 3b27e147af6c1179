/*
 * Adds optional ground sprite names; ZooVilleScene uses defaults when either name is null.
 */
package com.meldelix.zooville.activities.scene;

import com.meldelix.mobileville.renderer.entity.scene.options.VilleSceneOptions;

public class ZooVilleSceneOptions extends VilleSceneOptions
{
    public String _expansionOwnedSpriteName;
    public String _expansionNotOwnedSpriteName;
}
