package com.caldadex.ts.credit.client.autostart;

/**
 * Code to manipulate registry autostart properties.
 *
 */
public class RegistryRunWrapper {
	
	/**
	 * The per-user Windows Run key, whose values are commands started at logon.
	 */
	public static final String REG_KEY_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Run";
	
	private final String valueName;
	private final BasicWinRegistryManipulator registryManipulator;
	
	/**
	 * Instantiates a new registry run wrapper.
	 *
	 * @param valueName - the registry entry name 
	 * @param manipulatorFactory - the manipulator factory
	 */
	public RegistryRunWrapper(String valueName, BasicWinRegistryManipulator.Factory manipulatorFactory) {
		super();
		this.valueName = valueName;
		// The manipulator is bound to the Run key once. valueName selects this application's entry
		// within it.
		this.registryManipulator = manipulatorFactory.instanceFor(REG_KEY_PATH);		
	}

	
	/**
	 * Reads the value of the autostart key if it exists or return null if
	 * it does not.
	 *
	 * @return the registry key
	 * @throws Exception the exception
	 */
	public String readRegKey() throws Exception {
		// Returns null when the entry is absent, per the manipulator's contract.
		return registryManipulator.readRegValue(valueName);		
	}
    
    /**
     * Sets or replaces the key.
     *
     * @param newValue - the desired new value
     * @throws Exception the exception
     */
    public void setOrReplaceKey(String newValue) throws Exception {
    	registryManipulator.setOrReplaceValue(valueName, newValue);    	
    }


	/**
	 * Removes the key.
	 *
	 * @throws Exception the exception
	 */
	public void removeKey() throws Exception {
        registryManipulator.removeValue(valueName);		
	}
	
}
