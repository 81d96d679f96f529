package net;

import java.util.Map;

/**
 * The tracker's HTTP client (AppLogApi.getNetClient).
 */
public interface NetClient {
    byte[] execute(byte method, String url, byte[] data, Map<String, String> headers, byte responseType, boolean encrypt, int timeout);
}
