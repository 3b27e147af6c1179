// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a quad tree of spatial items. An item sits in the deepest node whose bounds wholly contain
// its bounds at the time it is added (items outside the tree's bounds sit in the root); queries visit the nodes that
// intersect the query area and test each item's current bounds.
package org.andengine.util.adt.spatial.quadtree;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.IMatcher;
import org.andengine.util.adt.bounds.IBounds;
import org.andengine.util.adt.spatial.ISpatialItem;

public abstract class QuadTree<B extends IBounds, T extends ISpatialItem<B>> implements IBounds {
	protected static final int LEVEL_MAX_DEFAULT = 8;

	protected final B mBounds;
	protected final int mMaxLevel;
	protected Node mRoot;

	public QuadTree(final B pBounds) { this(pBounds, LEVEL_MAX_DEFAULT); }
	public QuadTree(final B pBounds, final int pMaxLevel) {
		this.mBounds = pBounds;
		this.mMaxLevel = pMaxLevel;
		this.mRoot = new Node(pBounds, 0);
	}

	public B getBounds() { return this.mBounds; }
	public int getMaxLevel() { return this.mMaxLevel; }

	/** Whether pInner lies wholly within pOuter. */
	protected abstract boolean contains(final B pOuter, final B pInner);
	/** Whether the two overlap. */
	protected abstract boolean intersects(final B pA, final B pB);
	/** The four quarters of pBounds, or null if it can't be split further. */
	protected abstract B[] split(final B pBounds);

	public int getItemCount() { return this.mRoot.count(); }
	public boolean isEmpty() { return this.getItemCount() == 0; }

	public void clear() { this.mRoot = new Node(this.mBounds, 0); }

	public void add(final T pItem) { this.locate(pItem.getBounds(), true).mItems.add(pItem); }

	public void addAll(final ArrayList<T> pItems) { for(int i = 0; i < pItems.size(); i++) { this.add(pItems.get(i)); } }

	public boolean remove(final T pItem) { return this.remove(pItem, pItem.getBounds()); }

	/** Removes pItem, looking first where pBounds (the bounds it had when added) would have put it. */
	public boolean remove(final T pItem, final B pBounds) {
		final Node node = this.locate(pBounds, false);
		if(node.removeItem(pItem)) { return true; }
		return this.mRoot.removeDeep(pItem);
	}

	public boolean contains(final T pItem) { return this.mRoot.containsDeep(pItem); }

	public ArrayList<T> getItems() { final ArrayList<T> out = new ArrayList<T>(); this.mRoot.collect(out); return out; }

	public ArrayList<T> query(final B pArea) { return this.query(pArea, null, new ArrayList<T>()); }
	public <L extends List<T>> L query(final B pArea, final L pResult) { return this.query(pArea, null, pResult); }
	public ArrayList<T> query(final B pArea, final IMatcher<T> pMatcher) { return this.query(pArea, pMatcher, new ArrayList<T>()); }
	public <L extends List<T>> L query(final B pArea, final IMatcher<T> pMatcher, final L pResult) {
		this.mRoot.query(pArea, pMatcher, pResult);
		return pResult;
	}

	/** Like query, cast to the subclass S; the matcher must only admit S. */
	@SuppressWarnings("unchecked")
	public <L extends List<S>, S extends T> L queryForSubclass(final B pArea, final IMatcher<T> pMatcher, final L pResult) throws ClassCastException {
		this.mRoot.query(pArea, pMatcher, (List<T>) pResult);
		return pResult;
	}

	public boolean containsAny(final B pArea) { return this.mRoot.containsAny(pArea, null); }
	public boolean containsAny(final B pArea, final IMatcher<T> pMatcher) { return this.mRoot.containsAny(pArea, pMatcher); }

	/** The node pBounds belongs in; with pCreate, missing child nodes are made on the way. */
	private Node locate(final B pBounds, final boolean pCreate) {
		Node node = this.mRoot;
		while(node.mLevel < this.mMaxLevel) {
			if(node.mChildren == null) {
				if(!pCreate) { break; }
				final B[] quarters = this.split(node.mBounds);
				if(quarters == null) { break; }
				node.mChildren = new ArrayList<Node>(4);
				for(int i = 0; i < 4; i++) { node.mChildren.add(new Node(quarters[i], node.mLevel + 1)); }
			}
			Node next = null;
			for(final Node child : node.mChildren) { if(this.contains(child.mBounds, pBounds)) { next = child; break; } }
			if(next == null) { break; }
			node = next;
		}
		return node;
	}

	protected class Node {
		final B mBounds;
		final int mLevel;
		final ArrayList<T> mItems = new ArrayList<T>();
		ArrayList<Node> mChildren;

		Node(final B pBounds, final int pLevel) { this.mBounds = pBounds; this.mLevel = pLevel; }

		boolean removeItem(final T pItem) {
			for(int i = this.mItems.size() - 1; i >= 0; i--) { if(this.mItems.get(i) == pItem) { this.mItems.remove(i); return true; } }
			return false;
		}

		boolean removeDeep(final T pItem) {
			if(this.removeItem(pItem)) { return true; }
			if(this.mChildren != null) { for(final Node child : this.mChildren) { if(child.removeDeep(pItem)) { return true; } } }
			return false;
		}

		boolean containsDeep(final T pItem) {
			if(this.mItems.contains(pItem)) { return true; }
			if(this.mChildren != null) { for(final Node child : this.mChildren) { if(child.containsDeep(pItem)) { return true; } } }
			return false;
		}

		int count() {
			int n = this.mItems.size();
			if(this.mChildren != null) { for(final Node child : this.mChildren) { n += child.count(); } }
			return n;
		}

		void collect(final List<T> pOut) {
			pOut.addAll(this.mItems);
			if(this.mChildren != null) { for(final Node child : this.mChildren) { child.collect(pOut); } }
		}

		void query(final B pArea, final IMatcher<T> pMatcher, final List<T> pResult) {
			for(int i = 0; i < this.mItems.size(); i++) {
				final T item = this.mItems.get(i);
				if(QuadTree.this.intersects(item.getBounds(), pArea) && (pMatcher == null || pMatcher.matches(item))) { pResult.add(item); }
			}
			if(this.mChildren != null) {
				for(final Node child : this.mChildren) { if(QuadTree.this.intersects(child.mBounds, pArea)) { child.query(pArea, pMatcher, pResult); } }
			}
		}

		boolean containsAny(final B pArea, final IMatcher<T> pMatcher) {
			for(int i = 0; i < this.mItems.size(); i++) {
				final T item = this.mItems.get(i);
				if(QuadTree.this.intersects(item.getBounds(), pArea) && (pMatcher == null || pMatcher.matches(item))) { return true; }
			}
			if(this.mChildren != null) {
				for(final Node child : this.mChildren) { if(QuadTree.this.intersects(child.mBounds, pArea) && child.containsAny(pArea, pMatcher)) { return true; } }
			}
			return false;
		}
	}
}
