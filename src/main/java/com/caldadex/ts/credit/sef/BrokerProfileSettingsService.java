package com.caldadex.ts.credit.sef;

import com.caldadex.ts.credit.data.dd.RegInstrumentType;
import com.caldadex.ts.credit.data.dd.RegVenue;
import com.caldadex.ts.credit.data.dd.brokerprofile.ProfileSettings;
import com.caldadex.ts.credit.data.market.Interest;
import com.caldadex.ts.credit.entitlements.SideAttributes;

import java.util.List;

/**
 * Broker profile settings service.
 */
public interface BrokerProfileSettingsService {

    /**
     * Loads the profile settings.
     * Returns default settings if broker has not saved any settings.
     * @param ib the interest to load settings for
     * @param traderCode the trader code
     * @return the profile settings
     */
    ProfileSettings getSettings(final Interest ib, final String traderCode);

    /**
     * Loads the profile settings.
     * Returns default settings if broker has not saved any settings.
     * @param userCode the user code
     * @param sideAttributes side attributes
     * @return the profile settings
     */
    ProfileSettings getSettings(final String userCode, final SideAttributes sideAttributes);

    /**
     * Load all the regVenues.
     * 
     * @param userCode the users user code.
     * @param regInstrumentType instrument type filter.
     * @return a list of RegVenues.
     */
    List<RegVenue> getRegVenues(final String userCode, final RegInstrumentType regInstrumentType);

}
