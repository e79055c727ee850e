/*
 * Node of a search result tree shown as an expandable list. Public fields carry the matched item,
 * search text, a parent reference, section, item type and loading status. Private fields hold the
 * id, title, parent id, level and expand state. Setting a child count keeps hasChild in step.
 */
package com.belrazo.binder.ui.vo;

public class SearchResult {
	public int childCount;
	public Object itemObject;
	public String searchString;
	public SearchResult parent;
	public E_SearchSectionType sectionType;
	public E_SearchItemType itemType;
	public E_SearchItemStatus itemStatus;
	
	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
		// Keeps hasChild true exactly when the count is positive: 0 clears it, 4 sets it. Calling
		// setHasChild directly bypasses this.
		setHasChild(childCount > 0);
	}

	public boolean isLoading() {
		// With itemStatus null, this and the other two status checks all return false.
		return itemStatus == E_SearchItemStatus.ItemLoading;
	}

	public boolean isReadyToLoad() {
		return itemStatus == E_SearchItemStatus.ItemReadyToLoad;
	}
	
	public boolean isLoaded() {
		return itemStatus == E_SearchItemStatus.ItemLoaded;
	}
	
	public enum E_SearchSectionType {
		SectionContact,
		SectionBinder;
	}

	public enum E_SearchItemType {
		/**
		 * Each type carries an int from 0 to 8 matching declaration order, read with getVal.
		 */
		ItemNone(0),
		ItemContact(1),
		ItemBinder(2),
		ItemBinderFeed(3),
		ItemBinderTodo(4),
		ItemBinderPage(5),
		ItemBinderUser(6),
		ItemBinderSearchRoot(7),
		ItemMaxId(8);

		private int value = 0;
		private E_SearchItemType(int value) {
			this.value = value;
		}
		public int getVal() {
			return this.value;
		}
	};

	public enum E_SearchItemStatus {
		ItemInitial,
		ItemReadyToLoad,
		ItemLoading,
		ItemLoaded,
	}
	
	private int id;
	private String title;
	private boolean hasParent;
	private boolean hasChild;
	private int parentId = -1;
	private int level;
	private boolean expanded;

	public SearchResult(int id, String title, boolean hasParent, boolean hasChild, int parentId, int level, boolean expanded) {
		this.id = id;
		this.title = title;
		this.hasParent = hasParent;
		this.hasChild = hasChild;
		this.parentId = parentId;
		this.level = level;
		this.expanded = expanded;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
	    this.title = title;
	}

	public void updateTitleByChildCount(String title) {
		// Appends the current child count in parentheses: "Files" with childCount 3 becomes
		// "Files(3)". Call setChildCount first, or the old count is shown.
		setTitle(String.format("%1$s(%2$d)", title, childCount));
	}

	public boolean isHasParent() {
		return hasParent;
	}
	
	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}
	
	public boolean isHasChild() {
		return hasChild;
	}
	
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	
	/**
	 * Returns the numeric parent id, not the public parent reference.
	 */
	public int getParent() {
		return parentId;
	}

	public void setParent(int parent) {
		this.parentId = parent;
	}

	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean isExpanded() {
        return expanded;
    }
    
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
