/*
 * GfiObjectOutput that can write itself and exposes its object table.
 */
package com.caldadex.ana.utils.io.marshal;

public interface ExposedGfiObjectOutput extends GfiObjectOutput, SelfWriting, ExposedGFIObjectOutputStreamSource {
    IdentitySetI getObjectTable();    
}
