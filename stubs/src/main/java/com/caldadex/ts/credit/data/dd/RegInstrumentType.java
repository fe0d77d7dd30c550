// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.data.dd;

public interface RegInstrumentType {
	/** Compared with {@link RegDomain#getKey()}. */
	Integer getRegDomainId();
}
