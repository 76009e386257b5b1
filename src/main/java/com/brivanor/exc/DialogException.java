/*
 * Unchecked exception whose message is always the empty string; it adds no fields or behavior of
 * its own.
 */
package com.brivanor.exc;

public class DialogException extends RuntimeException {
    public DialogException(){
        super("");
    }
}
