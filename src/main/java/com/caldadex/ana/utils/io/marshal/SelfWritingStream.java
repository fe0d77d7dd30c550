package com.caldadex.ana.utils.io.marshal;

/**
 * An output buffer that is also {@link SelfWriting}: its contents can be copied out chunk by chunk,
 * discarded with reset() and written again, reusing what it has allocated.
 */
public interface SelfWritingStream extends SelfWriting {

    /**
     * Discards the contents; the space already allocated is kept for the next writes.
     */
    void reset();

    /**
     * @return the number of bytes allocated, at least size()
     */
    int getCapacity();
}
