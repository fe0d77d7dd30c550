// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.client.cache;

public interface IDataCache {
	<T> Iterable<T> getAllLive(Class<T> type);
}
