/*
 * Specializes the framework's installation services for the credit client. It fixes the base URL
 * at construction from the client resource manager's code base, and builds Web Start URLs with
 * encoded query parameters. It picks a relaunch route from the runtime: the relauncher when under
 * Install4j, Web Start, or otherwise a launch command. As a LaunchCommandSource it returns a
 * quoted javaws command line under Web Start, and otherwise the command from the credit system
 * facade it owns.
 */
package com.caldadex.ts.credit.client.autodeploy.phase3;

import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.system.SystemFacade;
import com.caldadex.fmk.autodeploy.bootstrap.phase3.InstallationServices;
import com.caldadex.fmk.autodeploy.bootstrap.phase3.LaunchCommandSource;
import com.caldadex.ts.credit.client.autodeploy.common.ClientResourceManager;
import com.caldadex.ts.credit.client.autodeploy.common.CreditSystemFacade;
import com.caldadex.ts.credit.client.autodeploy.common.LogonStrategy;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.SwingUtilities;

public class CreditInstallationServices extends InstallationServices implements LaunchCommandSource {
	
	/**
	 * Directory that holds the sync lock file built by getSyncLockFile.
	 */
	private final String applicationHome;
	private final CreditSystemFacade creditSystemFacade;
	private final LogonStrategy logonStrategy;
	
	public CreditInstallationServices(LogonStrategy logonStrategy, String applicationHome) {
		this.logonStrategy = logonStrategy;
		this.applicationHome = applicationHome;
		// Created once per instance, so every getSystemFacade call, including the one behind
		// getLaunchCommand, shares this facade.
		creditSystemFacade = new CreditSystemFacade();
		
		//setBaseURL is disabled in this class, so the base URL is set through the superclass
		super.setBaseURL(ClientResourceManager.getInstance().getCodeBase());
	}

	public LogonStrategy getLogonStrategy() {
		return logonStrategy;
	}
	
	@Override
	public void setBaseURL(URL baseURL) {
		assert(false);	//Code path shouldn't be used.  
	}

	@Override
	protected String getWebstartPath(String... params) {
		
		//Try to use the launch XML passed in from the JRE
		String href = System.getProperty("app.jnlp.href");
		// The JRE-supplied href takes priority; without it the superclass path is used, and either
		// way the parameters are appended by transformURL.
		if (href==null) {
			return transformURL(super.getWebstartPath(),params);
		} else {
			return transformURL(href,params);
		}
		
	}
	
	@Override
	public void relaunch() throws Exception {
		if (isRunningUnderInstall4j()) {
			// The shutdown is posted to the Swing event queue instead of run here, so this call
			// returns at once and relaunchUsingRelauncher is invoked next; the queued task later
			// runs beforeShutDown and exits with status 0.
			SwingUtilities.invokeLater(new Runnable() {				
				@Override
				public void run() {
					SystemFacade facade = BasicResourceManager.INSTANCE.getSystemFacade();
					facade.beforeShutDown();
					System.exit(0);
				}
			});
			relaunchUsingRelauncher();
		} else if(isRunningUnderWebStart()) {
			relaunchUsingWebstart();
		} else {
			relaunchUsingLaunchCommand();
		}
		
	}

	protected String getJavaWSExePath() {
		String path = System.getProperty("java.home");
		// A separator is appended only when missing, so a java.home of C:\jre or C:\jre\ both give
		// C:\jre\bin\javaws.exe.
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		path = path + "bin"+ File.separator + "javaws.exe";
		
		return path;
	}	
	
	
	/**
	 * Construct the command which will launch the client
	 * @return launch command.
	 * @see com.caldadex.fmk.autodeploy.bootstrap.phase3.LaunchCommandSource#getLaunchCommand()
	 */
	@Override
	public String getLaunchCommand() {
		
		//Under webstart launch through javaws, otherwise use the system facade's command

		if (isRunningUnderWebStart()) {
			// Each part is wrapped in double quotes so a path or URL containing spaces stays a
			// single argument.
			return '"' + getJavaWSExePath()+ "\" \"" + getWebstartURL() + '"';
		} else {
			return getSystemFacade().getLaunchCommand();
		}
	}
	
	protected String transformURL(String base, String... params) {
		// With no parameters the base comes back untouched, with no '?' added.
		if(params.length == 0) return base;
		
		// Adds '?' when there is no query yet, and '&' when a query already follows the '?'.
		// Nothing is added when the base already ends in '?'.
		if(!base.contains("?")) {
			base+="?";
		} else if(base.indexOf('?') != base.length()-1) { // '?' is not the last char
			base+="&";
		}
		try
		{
			// Parameters are read as name/value pairs, and length/2*2 rounds down to an even count
			// so an unpaired trailing name is dropped. For example, base a.jnlp with ("x","1","y")
			// gives a.jnlp?x=1&, and every result ends in '&'.
			for(int i=0;i<params.length/2*2;i+=2) {
				base+=URLEncoder.encode(params[i],"UTF-8")+"="+URLEncoder.encode(params[i+1],"UTF-8")+"&";
			}
			return base;
		}
		catch(UnsupportedEncodingException e)
		{
			assert(false);
			return base;
		}
	}

	@Override
	protected boolean isRunningUnderWebStart() {
		return ClientResourceManager.isInWebStart();
	}
	@Override
	protected SystemFacade getSystemFacade() {
		return creditSystemFacade;
	}

	@Override
	protected String getSyncLockFile() {
		// For example, applicationHome C:\app gives C:\app\cache.lock on Windows.
		return applicationHome + File.separatorChar + "cache.lock";
	}
	
	@Override
	protected String getRelauncherLogFile() {
		throw new UnsupportedOperationException();
	}
	@Override
	protected String getDyingAppLockFile() {
		throw new UnsupportedOperationException();
	}
	@Override
	protected String getRelauncherLockFile() {
		throw new UnsupportedOperationException();
	}
	@Override
	protected String getRelauncherExe() {
		throw new UnsupportedOperationException();
	}


	@Override
	protected boolean useBase() {
		return CreditSystemFacade.useBase();
	}

}
