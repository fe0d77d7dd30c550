package com.caldadex.ts.credit.data;

/**
 * Client-side data settings.
 */
public final class DataUtil {

	/**
	 * System property naming the unit in which good-for times of central limit order book orders
	 * are entered: "minute" or "second".
	 */
	public static final String CLOB_GOODFOR_UNIT_PROPERTY = "clob.goodfor.unit";

	private DataUtil() {
	}

	/**
	 * Reads the good-for unit from the system property each time. An unset or unknown value gives
	 * seconds.
	 */
	public static CLOBGoodForUnitProperty getCLOBGoodForUnitProperty() {
		final String value = System.getProperty(CLOB_GOODFOR_UNIT_PROPERTY);
		GoodforTimeUnit unit = GoodforTimeUnit.second;
		if (value != null) {
			try {
				unit = GoodforTimeUnit.valueOf(value.trim().toLowerCase());
			} catch (IllegalArgumentException e) {
				// unknown unit: keep seconds
			}
		}
		return new CLOBGoodForUnitProperty(unit);
	}

	public enum GoodforTimeUnit {
		minute, second
	}

	public static final class CLOBGoodForUnitProperty {
		private final GoodforTimeUnit goodforTimeUnit;

		CLOBGoodForUnitProperty(final GoodforTimeUnit goodforTimeUnit) {
			this.goodforTimeUnit = goodforTimeUnit;
		}

		public GoodforTimeUnit getGoodforTimeUnit() {
			return goodforTimeUnit;
		}
	}
}
