package com.caldadex.ts.credit.client.autodeploy.phase1;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.ts.credit.client.autodeploy.common.CreditLoginAndConnectionSettingsWithJmsConf;
import com.caldadex.ts.credit.client.autodeploy.common.RestartTokenManager;

import java.security.GeneralSecurityException;
import java.util.Properties;

/**
 * Login settings that prefer values from a restart token when the client was relaunched.
 */
public class P1CreditLoginAndConnectionSettings extends CreditLoginAndConnectionSettingsWithJmsConf
{
    private RestartTokenManager.Token restartToken;
    private boolean setAutologinPasswordWasCalled = false;   // used to override restartToken behaviour on successfull login with a new user

    public P1CreditLoginAndConnectionSettings(String homeFolder, Properties properties)
    {
        super(homeFolder, properties);
    }

    private RestartTokenManager.Token lazyGetRestartToken()
    {
        // The token is fetched once through consumeToken and cached, so every getter sees the same
        // token.
        if (this.restartToken == null)
            this.restartToken = getRestartTokenManager().consumeToken();
        return this.restartToken;
    }

    @Override
    public String getUserLoginName()
    {
        if (isFromRelaunch())
            return lazyGetRestartToken().username;
        return super.getUserLoginName();
    }

    @Override
    protected String getUserAutoLoginPasswordValue()
    {
        if (isFromRelaunch())
        {
            String nameFromConnectionProperties = super.getUserLoginName();
            if (nameFromConnectionProperties != null)
                nameFromConnectionProperties = nameFromConnectionProperties.replaceAll("\\s", "");
            String nameFromToken = lazyGetRestartToken().username;
            // this finds out whether the wizard modified the settings, essentially signifying that we should not use those from the authtoken
            if (nameFromToken != null && ! nameFromToken.equals(nameFromConnectionProperties) && ! this.setAutologinPasswordWasCalled)
                return null; // we should ... ignore the setting from file
        }
        return super.getUserAutoLoginPasswordValue();
    }

    @Override
    public void setUserLoginName(String name)
    {
        super.setUserLoginName(name);
        // The name is also forwarded as the bootstrapper's user name.
        setUsernameFromBootsrapper(name);
    }

    @Override
    public void setUserAutoLoginPassword(String password)
    {
        super.setUserAutoLoginPassword(password);
        this.setAutologinPasswordWasCalled = true;
    }

    /**
     * First, try using the relaunch password, then fall back to the one from settings, then return null, too
     */
    @Override
    public String getUserAutoLoginPassword()
    {
        // A relaunch password wins over the stored autologin password.
        String relaunchPass = getRelaunchPassword();
        if (relaunchPass == null)
            return super.getUserAutoLoginPassword();
        return relaunchPass;
    }

    ////////////xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx ADDITIONAL INTERFACES xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    /**
     * When run relaunched, indicate that we have a relaunch token with a password from which we should use as a logon token
     */
    public boolean isFromRelaunch()
    {
        return lazyGetRestartToken().isFromRelaunch;
    }

    /**
     * Return the time between creation and fetching of the relaunch token if present. If not present or useless (non-existent, negative), return Long.MIN_VALUE
     */
    public long getRelaunchLatency()
    {
        if (! isFromRelaunch())
            return Long.MIN_VALUE;
        // Example: created 1000, fetched 1250 gives 250. A non-positive creation time gives
        // Long.MIN_VALUE.
        if (lazyGetRestartToken().timeCreated > 0)
            return lazyGetRestartToken().timeFetched - lazyGetRestartToken().timeCreated;
        return Long.MIN_VALUE; // not much we can tell about ...
    }

    /**
     * Gets the relaunch password
     */
    public String getRelaunchPassword()
    {
        return lazyGetRestartToken().password;
    }

    public void setUpgradeUserPassword(String password)
    {
        try
        {
            // The password is encrypted with the same selector value as the preferences file
            // before it is handed over. If encryption fails, the error is logged and nothing is
            // set.
            String encriptedPassword = CryptoManager.getInstance().encrypt(password, (byte) 5);
            setPasswordFromBootsrapper(encriptedPassword);
        }
        catch (GeneralSecurityException e)
        {
            logger.error("Failed to encrypt AutoLaunchPassword", e);
        }
    }
}
