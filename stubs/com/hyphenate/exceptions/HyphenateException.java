// Stand-in for the Hyphenate chat SDK (com.hyphenate.exceptions, not obtainable): the checked
// error of the SDK's blocking calls, with the SDK's error code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
