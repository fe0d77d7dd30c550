package com.caldadex.ts.credit.client.autostart;

/**
 * Basic wrapper to provide a common way to set/query/remove
 * certain registry values.
 *
 */
public abstract class BasicWinRegistryManipulator {

    /**
     * A path relative to a registry root chosen by the subclass. The command-based implementation
     * prefixes HKCU.
     */
    protected final String keyPath;    
    
	/**
	 * Instantiates a new basic win registry manipulator.
	 *
	 * @param keyPath the key path
	 */
	protected BasicWinRegistryManipulator(String keyPath) {
		super();
		this.keyPath = keyPath;
	}

	/**
	 * Gets the requested value from the registry.
	 *
	 * @param valueName the value name
	 * @return the value, or null if it can't be found
	 * @throws Exception the exception
	 */
	public abstract String readRegValue(String valueName) throws Exception;
    
    /**
     * Sets or replaces the value.
     *
     * @param valueName the value name
     * @param newData the new data
     * @throws Exception the exception
     */
    public abstract void setOrReplaceValue(String valueName, String newData) throws Exception;
       
    /**
     * Removes the value.
     *
     * @param valueName the value name
     * @throws Exception the exception
     */
    public abstract void removeValue(String valueName) throws Exception;

	/**
	 * Factory to create BasicWinRegistryManipulator instances.
	 */
	public static interface Factory {
		/**
		 * RegistryRunWrapper asks for one instance, bound to the Run key path.
		 */
		BasicWinRegistryManipulator instanceFor(String key);
	}
}
