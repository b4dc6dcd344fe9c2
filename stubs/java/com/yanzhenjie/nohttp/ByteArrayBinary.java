// Stand-in for NoHttp's com.yanzhenjie.nohttp.ByteArrayBinary, written for this app from its callers.
package com.yanzhenjie.nohttp;

/** A file part of a request, from bytes in memory. */
public class ByteArrayBinary {

    private final byte[] data;
    private final String fileName;

    public ByteArrayBinary(byte[] data, String fileName) {
        this.data = data;
        this.fileName = fileName;
    }

    /** Used by StringRequest. */
    public byte[] getData() {
        return data;
    }

    /** Used by StringRequest. */
    public String getFileName() {
        return fileName;
    }
}
