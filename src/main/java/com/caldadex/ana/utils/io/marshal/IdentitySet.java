package com.caldadex.ana.utils.io.marshal;

/**
 * The default identity set of the output streams (see {@link IdentitySetIFactory#DEFAULT}): objects
 * are found by identity and numbered in the order they are added.
 */
public class IdentitySet extends IdentitySetMapImpl {
}
