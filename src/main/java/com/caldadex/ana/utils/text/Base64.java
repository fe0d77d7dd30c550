package com.caldadex.ana.utils.text;

/**
 * Standard Base64 (RFC 4648, with padding) of byte arrays.
 */
public final class Base64
{
    private Base64() {}

    public static String encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode(String base64)
    {
        return java.util.Base64.getDecoder().decode(base64);
    }
}
