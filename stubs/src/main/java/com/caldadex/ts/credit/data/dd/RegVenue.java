// Stands in for the outer client application's type; only the "no venue" constant is implemented here.
package com.caldadex.ts.credit.data.dd;

public interface RegVenue {
	/** No venue chosen: id 0, blank name, no domain. */
	RegVenue NULL_REG_VENUE = new RegVenue() {
		@Override
		public long getId() {
			return 0;
		}

		@Override
		public String getVenueName() {
			return "";
		}

		@Override
		public RegDomain getRegDomain() {
			return null;
		}
	};

	long getId();

	String getVenueName();

	RegDomain getRegDomain();
}
