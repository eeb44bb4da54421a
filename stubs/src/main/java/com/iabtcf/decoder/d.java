// Stand-in for com.iabtcf.decoder.d, an obfuscated entry point of a build of the IAB TCF v2 decoder (the served
// com.iabtcf:iabtcf-decoder has no class d and is not in this build): a working decoder of the core segment of a
// TCF v2 "TC string", written from the public format spec; d.a(String) decodes one.
package com.iabtcf.decoder;

public final class d {
    private d() {
    }

    /** Decodes a TC string; throws IllegalArgumentException when it is not a v2 string. */
    public static TCString a(String tcString) {
        return TCString.decode(tcString);
    }
}
