// Stand-in for com.iabtcf.decoder.d, an obfuscated entry point of a build of the IAB TCF v2 decoder (the served
// com.iabtcf:iabtcf-decoder has no class d and is not in this build): a working decoder of the core segment of a
// TCF v2 "TC string", written from the public format spec; d.a(String) decodes one.
package com.iabtcf.utils;

import java.util.BitSet;

/** A set of ids (vendor ids here). */
public final class IntIterable {
    private final BitSet ids;

    /**
     * Not iterable here, unlike the library's IntIterable.
     */
    public IntIterable(BitSet ids) {
        this.ids = ids;
    }

    public boolean contains(int id) {
        return id >= 0 && ids.get(id);
    }
}
