/*
 * Hands out ExposedGfiObjectOutput instances, takes them back, and can be destroyed.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;

public interface ExposedGFIObjectOutputStreamSource {
    ExposedGfiObjectOutput obtainGfiObjectOutput() throws IOException;
    void returnGfiObjectOutput(ExposedGfiObjectOutput gfiObjectOutput);
    void destroy();
}
