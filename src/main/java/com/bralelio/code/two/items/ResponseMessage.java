package com.bralelio.code.two.items;

/**
 * A server answer: code 0 means success, message says what happened.
 */
public class ResponseMessage {
    public int code;
    public String message;

    public ResponseMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Success shows only the message. Any other code is appended, e.g. code 3 gives "Not found
        // (code 3)".
        if (code == 0) {
            return message;
        }
        return message + " (code " + code + ")";
    }
}
