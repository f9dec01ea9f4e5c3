package com.melsavio.updateconfig;

import java.util.Map;

/**
 * One request: the path under the host, the body, the headers, and whether the body goes
 * encrypted.
 */
public class UploadParams {
    public String mAPI;
    public byte[] mSendData;
    public Map<String, String> mHeader;
    public boolean mIsNeedEncrypt = true;
}
