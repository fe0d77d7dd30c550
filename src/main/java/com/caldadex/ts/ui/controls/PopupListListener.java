package com.caldadex.ts.ui.controls;

/**
 * One call covers a row reached by keys and another a row clicked or picked by name. getSubList
 * supplies the titles one level below the chosen row.
 */
public interface PopupListListener {
	/**
	 * The item in row <i>rowId</i> has been selected internally by keys
	 * @param rowId
	 * @param title
	 * @param intValue is the integer represented in the list 
	 */
	public void popupItemChanged(int rowId, String title, int intValue, String strValue);
	
	/**
	 * The item in row <i>rowId</i> has been clicked in the list or selected by names
	 * @param rowId
	 * @param title
	 * @param intValue is the integer represented in the list 
	 */	
	public void popupItemSelected(int rowId, String title, int intValue, String strValue);
	
	/**
	 * Returns a list of the titles for the <code>level</code> <i>sub-</i>listlevel of the row being clicked/selected.
	 * @param level
	 * @return the titles of the sub-list
	 */
	public String[] getSubList(int level);
}
