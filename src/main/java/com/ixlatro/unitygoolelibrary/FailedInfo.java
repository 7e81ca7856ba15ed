/*
 * Holds an error code and message that are serialized to JSON for Unity callbacks.
 */
package com.ixlatro.unitygoolelibrary;

public class FailedInfo {
    public int errorCode;
    public String errorString;
}
