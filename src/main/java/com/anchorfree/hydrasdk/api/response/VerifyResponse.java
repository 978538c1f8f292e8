package com.anchorfree.hydrasdk.api.response;

/**
 * Reply to a credentials check; only its result code matters.
 */
public class VerifyResponse extends BaseResponse {
}
