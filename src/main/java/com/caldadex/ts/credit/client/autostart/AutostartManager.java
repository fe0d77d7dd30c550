package com.caldadex.ts.credit.client.autostart;

import com.caldadex.fmk.autodeploy.bootstrap.phase3.LaunchCommandSource;
import com.caldadex.fmk.ui.RegistryAccessConfig;
import com.caldadex.fmk.ui.RegistryCallInvoker;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modifies registry to control autoStart behavior
 *
 */

public class AutostartManager {
	
	/**
	 * A system property. "true" makes every public operation throw AutostartUnavailableException.
	 */
	public static final String SHUTOFF_PROPERTY = "AutostartManager.SHUTOFF";

    /** The logger. */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /** The registry run wrapper. */
	private final RegistryRunWrapper registryRunWrapper;	
	
	private final LaunchCommandSource launchCommandSource;
	
	private final RegistryAccessConfig registryAccessConfig = new RegistryAccessConfig();
	
	/**
	 * Instantiates a new autostart manager.
	 *
	 * @param launchCommandSource the launch command source
	 * @param manipulatorFactory - factory object that creates the <code>BasicWinRegistryManipulator</code> instance to handle reading/writing to the registry 
	 * @param regName - the registry entry name to read/write under; it is expected to start with <code>GFI CreditMatch</code>
	 */
	public AutostartManager(LaunchCommandSource launchCommandSource, BasicWinRegistryManipulator.Factory manipulatorFactory, 
			String regName) {
		super();
		// This is enforced only when assertions are enabled.
		assert(regName.startsWith("GFI CreditMatch"));
		this.launchCommandSource = launchCommandSource;
		this.registryRunWrapper = new RegistryRunWrapper(regName, manipulatorFactory);
	}
	

	
	/**
	 * Reads current auto start status, returns TRUE if there is a reg key in place.
	 * Note that it does not compare whether the key contents, if any, are current
	 * with the expected content.
	 *
	 * @return true, if auto start is there
	 * @throws AutostartUnavailableException the autostart unavailable exception
	 */
	public boolean readCurrentAutoStartStatus() throws AutostartUnavailableException {
		checkShutOff();
		Boolean result;
		try {
			logger.info("in AutostartManager reading the current autoStart status from Registry");
			// Only this method honours the access mode. Async mode goes through
			// RegistryCallInvoker, bypass mode reports true without touching the registry, and
			// otherwise the registry is read directly.
			if(registryAccessConfig.isAsyncMode()) {
				Callable<Boolean> callable = () -> registryRunWrapper.readRegKey()!=null;
				result = RegistryCallInvoker.getInstance().invoke(callable, "Read AutoStart");
			} else if(registryAccessConfig.isBypassMode()) {
				logger.info("bypass mode so not querying registry, defaulting to true");
				result = true;
			} else {
				result = registryRunWrapper.readRegKey()!=null;
			}
		} catch (Throwable e) {
			logger.error("readCurrentAutoStartStatus() failed", e);
			throw new AutostartUnavailableException(e);
		}		
		logger.info("out of AutostartManager reading the current autoStart status from Registry, result={}",result);
		// A null result from the invoker counts as false instead of failing on unboxing.
		return result == Boolean.TRUE;
	}
	
	/**
	 * Returns true if the registry entry does not exist or that
	 * its contents does not match the current expectation.
	 */
	public boolean currentAutoStartStatusRequiresCorrection() throws AutostartUnavailableException {
		checkShutOff();
		if (launchCommandSource==null) {
			logger.error("Cannot currentAutoStartStatusRequiresCorrection(), installation services not provided");
			throw new AutostartUnavailableException();
		}
		
		try {
			String launchCommand = launchCommandSource.getLaunchCommand();
			String currentValue = registryRunWrapper.readRegKey();
			// This is an exact string comparison, so any quoting or spacing difference counts as
			// needing correction. A null launch command always reports true.
			boolean retVal = (currentValue==null || !currentValue.equals(launchCommand)); 
			if (retVal) {
				logger.info("currentAutoStartStatusRequiresCorrection()==true: current="+currentValue+", expected="+launchCommand);
			}
			return retVal;
		} catch (Throwable e) {
			logger.error("currentAutoStartStatusRequiresCorrection() failed", e);
			throw new AutostartUnavailableException(e);
		}
	}
	
	/**
	 * Creates the autoStart key.  If the key already exists and 
	 * its contents do not match the expected content, then the existing
	 * key content will be replaced with the expected content.  If the key does not
	 * exists, it will be created.
	 *
	 * @throws AutostartUnavailableException the autostart unavailable exception
	 */
	public void enableAutoStart() throws AutostartUnavailableException {	
		checkShutOff();
		if (launchCommandSource==null) {
			logger.error("Cannot enableAutoStart(), installation services not provided");
			throw new AutostartUnavailableException();
		}
		
		try {
			String launchCommand = launchCommandSource.getLaunchCommand();
			// The explicit check gives a clear message. It is then wrapped like any other failure.
			if (launchCommand==null) {
				throw new NullPointerException("launchCommand unavailable");
			}
			registryRunWrapper.setOrReplaceKey(launchCommand);
			logger.info("enableAutoStart() successful: "+launchCommand);
		} catch (Throwable e) {
			logger.error("enableAutoStart() failed", e);
			throw new AutostartUnavailableException(e);
		}
	}
	
	/**
	 * Removes the autoStart key.
	 *
	 * @throws AutostartUnavailableException the autostart unavailable exception
	 */
	public void disableAutoStart() throws AutostartUnavailableException {
		checkShutOff();			
		try{
			// The key is checked first so that a missing entry is a quiet no-op. Removing an
			// absent value would fail because REG does not report success.
			if (registryRunWrapper.readRegKey()==null) {
				logger.info("disableAutoStart() returns early, key not found");
				return;				
			}
		} catch (Throwable e) {
			logger.error("disableAutoStart() failed to detect whether the key is there", e);
			throw new AutostartUnavailableException(e);
		}
		try {
			registryRunWrapper.removeKey();
			logger.info("disableAutoStart() successful");
		} catch (Throwable e) {
			logger.error("disableAutoStart() failed to remove key that is there", e);
			throw new AutostartUnavailableException(e);
		}
	}
	
	public boolean isEnableAllowed() {
		// Enabling needs a launch command to write. Disabling does not.
		return !isShutOff() && launchCommandSource!=null;
	}
	
	public boolean isDisableAllowed() {
		return !isShutOff(); 
	}
	
	private void checkShutOff() throws AutostartUnavailableException {
		if (isShutOff()) {
			throw new AutostartUnavailableException("Shut off");
		}
	}


	public static boolean isShutOff() {
		// Autostart is off when the property is "true" (case-insensitive), for an older package,
		// or on any non-Windows OS, since registry access relies on the Windows REG command.
		return Boolean.parseBoolean(System.getProperty(SHUTOFF_PROPERTY)) || isOlderPackage() ||
				!System.getProperty("os.name").startsWith("Windows");
	}
	
	private static boolean isOlderPackage() {
		// An older package is one started with exe4j.moduleName set but without
		// package.type.version.
		return (System.getProperty("exe4j.moduleName") != null && System.getProperty("package.type.version") == null);
	}
	
	/**
	 * This is an exception to denote that the auto startup is 
	 * unavailable (or disallowed) due to either an app setting, a
	 * non-Windows OS, an older package, or a failed registry access.
	 */
	public static class AutostartUnavailableException extends Exception {
		private static final long serialVersionUID = 3184502536110466265L;

		public AutostartUnavailableException() {
			super();
		}

		public AutostartUnavailableException(String message) {
			super(message);
		}
		
		public AutostartUnavailableException(Throwable cause) {
			super(cause);
		}
	}
	
}
