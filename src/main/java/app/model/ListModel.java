package app.model;

/**
 * An item of a sectioned list: isSameItem tells whether two items show the same content, and the
 * stable id tells whether they are the same item.
 */
public interface ListModel {
	boolean isSameItem(Object other);
	
	/**
	 * Two items of the same class with equal ids count as one item in a diff, as ListLibraryTest
	 * checks.
	 */
	long getStableId();
}
