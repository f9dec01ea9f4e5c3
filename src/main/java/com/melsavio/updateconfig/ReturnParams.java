package com.melsavio.updateconfig;

/**
 * The server's answer: its HTTP code and body.
 */
public class ReturnParams {
    public int mRetCode;
    public byte[] mRetData;

    public ReturnParams(int code, byte[] data) {
        mRetCode = code;
        mRetData = data;
    }
}
