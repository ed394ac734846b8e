package com.fentedex.flashlight.util;

/**
 * Not a decoder. The table this is called on keeps package names hidden from a reader, and they
 * stay hidden: decode hands its input back unchanged.
 */
public final class Base64Decoder {

    public static byte[] decode(byte[] input) {
        return input;
    }
}
