/*
 * Object output that can be cleared for reuse and destroyed when no longer needed.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;

public interface ReusableObjectOutput extends ExposedGfiObjectOutput {
    /**
     * clear the underlying stream
     */
    void reset() throws IOException;

    @Override
    void destroy();
}
