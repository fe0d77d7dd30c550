package com.caldadex.ts.ui.controls;

/**
 * Event codes are grouped by tens: 11 to 13 for key and text input, 21 for the icon, 31 and 32 for
 * focus. inputChanged answers with -1, 0 or +1.
 */
public interface InputFieldListener {
	public static final int EVENT_KEYPRESSED  = 11;
	public static final int EVENT_CHARINPUT   = 12;
	public static final int EVENT_INPUTENDED  = 13;
	public static final int EVENT_ICONCLICKED = 21;
	public static final int EVENT_FOCUSGAINED = 31;
	public static final int EVENT_FOCUSLOST   = 32;
	
	/**
	 * 
	 * @param source The field which sent the event.
	 * @param eventType one of the EVENT_* constants
	 * @param keyCode one of the KeyEvent.VK_* constants
	 * @param currentInput The Text string of this field
	 * @param caretPosition The position of the caret
	 * @return -1 to reject the event and consume it (do not forward to the Field), 
	 *          0 to accept, +1 to accept and enter a new ListenContext. See ListenContext definition.
	 */
	public int inputChanged(Object source, int eventType, int keyCode, String currentInput, int caretPosition);
}
