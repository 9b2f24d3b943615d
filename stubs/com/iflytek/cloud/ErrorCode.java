// Stand-in for the iflytek cloud speech service: its result codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_SPEECH = 10118;
}
