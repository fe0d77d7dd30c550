/*
 * Holds fixed settings for building a GFI object output stream: serialization mode, compression,
 * fragment use, reference handling, encryption key and key type, the GFIObjectIO to use, and
 * whether very large identity sets are wanted. Instances come from the nested Builder, whose build
 * checks that the fragment settings are consistent before doBuild passes every field to the
 * constructor. Because doBuild is protected, a Builder subclass can return a subtype and still
 * keep the check.
 */
package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.crypto.CryptoManager;

import java.security.Key;

public class GfiOOSConfiguration {
    final boolean shouldUseGfiSerialization;

    final boolean shouldBeCompressed;

    /**
     * A fragment stream writes no protocol version byte, as seen in the GFIObjectOutputStream
     * constructor.
     */
    final boolean forFragmentUse;

    final boolean shouldUseBackReferences;

    /**
     * Master switch for references; shouldUseBackReferences only picks which reference form is
     * used when this is true.
     */
    final boolean shouldUseAnyReferences;

    /**
     * Compared with CryptoManager.KEY_TYPE_NO_ENCRYPTION in build to tell whether encryption is
     * requested.
     */
    final byte keyType;

    final Key key;

    final GFIObjectIO gfiObjectIO;

    final boolean useHumongousIdentitySets;


    public GfiOOSConfiguration(boolean shouldUseGfiSerialization, boolean shouldBeCompressed, boolean forFragmentUse,
            boolean shouldUseBackReferences, boolean shouldUseAnyReferences, byte keyType, Key key,
            GFIObjectIO gfiObjectIO, boolean useHumongousIdentitySets) {
        this.shouldUseGfiSerialization = shouldUseGfiSerialization;
        this.shouldBeCompressed = shouldBeCompressed;
        this.forFragmentUse = forFragmentUse;
        this.shouldUseBackReferences = shouldUseBackReferences;
        this.shouldUseAnyReferences = shouldUseAnyReferences;
        this.keyType = keyType;
        this.key = key;
        this.gfiObjectIO = gfiObjectIO;

        this.useHumongousIdentitySets = useHumongousIdentitySets;
    }


    public boolean isShouldUseGfiSerialization() {
        return shouldUseGfiSerialization;
    }

    public boolean isShouldBeCompressed() {
        return shouldBeCompressed;
    }

    public boolean isForFragmentUse() {
        return forFragmentUse;
    }

    public boolean isShouldUseBackReferences() {
        return shouldUseBackReferences;
    }

    public boolean isShouldUseAnyReferences() {
        return shouldUseAnyReferences;
    }

    public byte getKeyType() {
        return keyType;
    }

    public Key getKey() {
        return key;
    }

    public GFIObjectIO getGfiObjectIO() {
        return gfiObjectIO;
    }

    public boolean isUseHumongousIdentitySets() {
        return useHumongousIdentitySets;
    }


    public static Builder configurationBuilder() {
        return new Builder();
    }

    public static class Builder {


        /**
         * Builder defaults: GFI serialization on, back references on, any references off, no
         * compression, no fragment use, no key.
         */
        boolean shouldUseGfiSerialization_ = true;

        boolean shouldBeCompressed_;

        boolean forFragmentUse_;

        boolean shouldUseBackReferences_ = true;

        boolean shouldUseAnyReferences_;

        byte keyType_ = 0;

        Key key_ = null;

        /**
         * Left null unless set; build does not check it.
         */
        GFIObjectIO gfiObjectIO_;

        protected boolean useHumongousIdentitySets_ = false;


        public Builder setShouldUseGfiSerialization(boolean shouldUseGfiSerialization) {
            this.shouldUseGfiSerialization_ = shouldUseGfiSerialization;
            return this;
        }


        public Builder setShouldBeCompressed(boolean shouldBeCompressed) {
            this.shouldBeCompressed_ = shouldBeCompressed;
            return this;
        }


        public Builder setForFragmentUse(boolean forFragmentUse) {
            this.forFragmentUse_ = forFragmentUse;
            return this;
        }


        public Builder setShouldUseBackReferences(boolean shouldUseBackReferences) {
            this.shouldUseBackReferences_ = shouldUseBackReferences;
            return this;
        }


        public Builder setShouldUseAnyReferences(boolean shouldUseAnyReferences) {
            this.shouldUseAnyReferences_ = shouldUseAnyReferences;
            return this;
        }


        public Builder setKeyType(byte keyType) {
            this.keyType_ = keyType;
            return this;
        }


        public Builder setKey(Key key) {
            this.key_ = key;
            return this;
        }


        public Builder setGfiObjectIO(GFIObjectIO gfiObjectIO) {
            this.gfiObjectIO_ = gfiObjectIO;
            return this;
        }


        public Builder setUseHumongousIdentitySets(boolean useHumongousIdentitySets) {
            this.useHumongousIdentitySets_ = useHumongousIdentitySets;
            return this;
        }


        public GfiOOSConfiguration build() {

            //verify that all is ok
            if (forFragmentUse_
                    && (shouldBeCompressed_ || keyType_ != CryptoManager.KEY_TYPE_NO_ENCRYPTION || (shouldUseAnyReferences_ && !shouldUseBackReferences_))) {
                throw new IllegalArgumentException(
                        "A pool for fragment use does not support compression and encryption and requires use of back references");
            }


            // Validation runs before doBuild, so subclass overrides of doBuild still get it.
            return doBuild();
        }


        /**
         * Passes every builder field in constructor order, so any field added to the configuration
         * must also be added here.
         */
        protected GfiOOSConfiguration doBuild() {
            return new GfiOOSConfiguration(this.shouldUseGfiSerialization_, this.shouldBeCompressed_, this.forFragmentUse_,
                    this.shouldUseBackReferences_, this.shouldUseAnyReferences_, this.keyType_, this.key_, this.gfiObjectIO_, this.useHumongousIdentitySets_);
        }

    }
}
