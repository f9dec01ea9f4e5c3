/*
 * Performs one blocking POST to the configured host. It takes the body from UploadParams, encrypts
 * and Base64-encodes it when asked, and adds the client-id header and any extra headers. It then
 * writes the body and reads the whole response into a ReturnParams. Host and keys come from the
 * shared SDKConfig, so they must be set before calling. Any exception yields null, and the
 * connection is released in finally on every path.
 */
package com.melsavio.updateconfig;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a request to the server: a POST to host + api with its headers, the body encrypted with
 * the secret key (Base64 of AES/CBC) when the request asks for it.
 */
public class CZUpdateHelper {

    /**
     * The server's code and body, or null when it cannot be reached.
     */
    public static ReturnParams update(UploadParams params) {
        HttpURLConnection connection = null;
        try {
            byte[] body = params.mSendData;
            if (params.mIsNeedEncrypt) {
                // NO_WRAP keeps the Base64 output on one line with no inserted newlines. A null
                // secret key fails in getBytes and ends in a null return.
                body = Base64.encode(CZUpdateCryptUtil.encrypt(body, SDKConfig.getsInstance().getSECRET_KEY(),
                        "AES/CBC/PKCS5Padding"), Base64.NO_WRAP);
            }
            // The URL is plain string concatenation, so HOST and mAPI must join into a valid
            // address with no separator added here.
            connection = (HttpURLConnection) new URL(SDKConfig.getsInstance().getHOST() + params.mAPI).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // This is set before the caller's headers, so an mHeader entry with the same name
            // replaces it.
            connection.setRequestProperty("X-CLIENT-ID", SDKConfig.getsInstance().getAPI_KEY());
            if (params.mHeader != null) {
                for (Map.Entry<String, String> entry : params.mHeader.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // A null body makes write throw, which ends in a null return. The try-with-resources
            // closes the stream before the code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream. That stream can be null when
            // the server sent no body, and the result then carries an empty array.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Reading stops at end of stream, when read returns -1. With a non-empty buffer,
                // read blocks until it gets at least one byte, so a count of 0 does not occur.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            return new ReturnParams(code, data.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            // Timeouts, bad URLs and crypto failures all end here, so callers must treat null as
            // "not sent or not answered".
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
