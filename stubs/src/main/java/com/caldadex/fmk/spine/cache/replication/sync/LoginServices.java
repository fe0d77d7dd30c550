// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.fmk.spine.cache.replication.sync;

public interface LoginServices {
}
