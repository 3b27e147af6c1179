package com.meldelix.mobileville.mesh;

import android.util.SparseArray;

import com.meldelix.mobileville.proto.ProtoVisual;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.andengine.util.IDisposable;
import org.andengine.util.debug.Debug;

/**
 * Caches mesh animation maps keyed by a number assigned to each distinct mesh name array, so
 * visuals with equal name arrays share one entry. All access is synchronized on the cache.
 */
public class MeshAnimationCache {
    private final SparseArray<HashMap<String, MeshAnimation>> mMeshAnimations;
    private final HashMap<List<Object>, Integer> mMeshNameKeys = new HashMap<>();

    public MeshAnimationCache() {
        this.mMeshAnimations = new SparseArray<>();
    }

    public synchronized void onDestroy() {
        int count = this.mMeshAnimations.size();
        // Disposes every cached vertex buffer before clearing the cache. A buffer already disposed
        // elsewhere is skipped rather than aborting the loop.
        for (int i = count - 1; i >= 0; i--) {
            for (MeshAnimation meshAnimation : this.mMeshAnimations.valueAt(i).values()) {
                try {
                    meshAnimation.getVertexBufferObject().dispose();
                } catch (IDisposable.AlreadyDisposedException e) {
                }
            }
        }
        this.mMeshAnimations.clear();
    }

    public synchronized boolean hasMeshAnimations(ProtoVisual pProtoVisual) {
        boolean cacheHit;
        // Each distinct name array has its own key, so only equal name arrays count as a hit.
        cacheHit = this.mMeshAnimations.get(hashMeshAnimationNames(pProtoVisual)) != null;
        Debug.v("Cache " + (cacheHit ? "HIT " : "MISS") + " for ProtoVisual(ObjectID: '" + pProtoVisual._objectId + "' ProtoEntityID: '" + pProtoVisual._protoEntityID + "', MeshAnimationNames: '" + Arrays.toString(pProtoVisual.getMeshNames()) + "').");
        return cacheHit;
    }

    public synchronized HashMap<String, MeshAnimation> getMeshAnimations(ProtoVisual pProtoVisual) {
        return this.mMeshAnimations.get(hashMeshAnimationNames(pProtoVisual));
    }

    public synchronized void addMeshAnimations(ProtoVisual pProtoVisual, HashMap<String, MeshAnimation> pMeshAnimations) throws IllegalArgumentException {
        int hashedMeshAnimationNames = hashMeshAnimationNames(pProtoVisual);
        HashMap<String, MeshAnimation> cacheMeshAnimations = this.mMeshAnimations.get(hashedMeshAnimationNames);

        // If we have a cache entry
        if (cacheMeshAnimations != null) {
            throw new IllegalArgumentException("Collision for ProtoVisual(ObjectID: '" + pProtoVisual._objectId + "', ProtoEntityID: '" + pProtoVisual._protoEntityID + "', MeshAnimationNames: '" + Arrays.toString(pProtoVisual.getMeshNames()) +  "').");
        }

        this.mMeshAnimations.put(hashedMeshAnimationNames, pMeshAnimations);
    }

    public synchronized HashMap<String, MeshAnimation> removeMeshAnimations(ProtoVisual pProtoVisual) {
        int hashedMeshAnimationNames = hashMeshAnimationNames(pProtoVisual);
        // Returns null when nothing is cached under this key. Removal does not dispose the
        // buffers, so that is left to the caller.
        HashMap<String, MeshAnimation> removedMeshAnimations = this.mMeshAnimations.get(hashedMeshAnimationNames);
        this.mMeshAnimations.remove(hashedMeshAnimationNames);
        return removedMeshAnimations;
    }

    private int hashMeshAnimationNames(ProtoVisual pProtoVisual) {
        Object[] names = pProtoVisual.getMeshNames();
        List<Object> namesKey = names == null ? null : new ArrayList<Object>(Arrays.asList(names));
        Integer key = this.mMeshNameKeys.get(namesKey);
        if (key == null) {
            key = this.mMeshNameKeys.size();
            this.mMeshNameKeys.put(namesKey, key);
        }
        return key;
    }
}
