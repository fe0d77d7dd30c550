/*
 * Creates IdentitySetI instances; DEFAULT builds a new IdentitySet on every make() call.
 */
package com.caldadex.ana.utils.io.marshal;

public interface IdentitySetIFactory {
    IdentitySetI make();
    IdentitySetIFactory DEFAULT = new IdentitySetIFactory() {
        @Override
        public IdentitySetI make() {
            return new IdentitySet();
        }
    };
}
