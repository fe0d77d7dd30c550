/*
 * Unchecked exception raised when a serialization definition cannot be built or a symbol index
 * lookup fails, so those paths declare no throws clause.
 */
package com.caldadex.ana.utils.io.marshal.dynamic;

public class SerializationDefinitionException extends RuntimeException {
    

    private static final long serialVersionUID = 8570407804153381181L;

    public SerializationDefinitionException() {
        super();

    }

    public SerializationDefinitionException(String message) {
        super(message);

    }

    public SerializationDefinitionException(String message, Throwable cause) {
        super(message, cause);

    }

    public SerializationDefinitionException(Throwable cause) {
        super(cause);

    }

}
