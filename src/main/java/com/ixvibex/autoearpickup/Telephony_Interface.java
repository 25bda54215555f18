/*
 * Declares a single endCall operation that reports its outcome as a boolean.
 */
package com.ixvibex.autoearpickup;

public interface Telephony_Interface {
    public boolean endCall();
}
