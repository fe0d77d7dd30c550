/*
 * A checked exception that carries only a message, adding nothing to Exception.
 */
package com.caldadex.ts.credit.client.gui;

public class BadIcoResException extends Exception {

    public BadIcoResException(String message) {
        super(message);
    }

}
