/*
 * Holds one eagerly created, process-wide instance with the host, client id and secret that the
 * update request code reads. Each field is null until its setter runs.
 */
package com.melsavio.updateconfig;

/**
 * Where the SDK sends its requests, and the app's key and secret there.
 */
public class SDKConfig {
    private static final SDKConfig sInstance = new SDKConfig();
    private String HOST;
    private String API_KEY;
    /**
     * Serves as both the AES key and the CBC vector, so it must encode to 16, 24 or 32 bytes.
     */
    private String SECRET_KEY;

    public static SDKConfig getsInstance() {
        return sInstance;
    }

    public String getHOST() {
        return HOST;
    }

    public void setHOST(String host) {
        HOST = host;
    }

    public String getAPI_KEY() {
        return API_KEY;
    }

    public void setAPI_KEY(String apiKey) {
        API_KEY = apiKey;
    }

    public String getSECRET_KEY() {
        return SECRET_KEY;
    }

    public void setSECRET_KEY(String secretKey) {
        SECRET_KEY = secretKey;
    }
}
