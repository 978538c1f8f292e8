package com.anchorfree.hydrasdk.api.response;

/**
 * Common part of every API reply: the result code and, on failure, an error text.
 */
public class BaseResponse {

    public String result;
    /**
     * Null when the reply has no error field.
     */
    public String error;

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
