/*
 * Builds the Pair arrays passed as event parameters, with one fixed object_type pair placed first.
 */
package ai.brireno.medialabauth;

import android.util.Pair;

/**
 * Utility class to help fill pair structures.
 *
 */
class PairUtils {
    /**
     * Must equal defaultPairs.length, since it serves both as the null-case size and as the offset
     * for caller pairs.
     */
    private static int defaultCount = 1;
    private static Pair<String,String>[] defaultPairs = new Pair[] {
            Pair.create("object_type", "1.8.0")
    };

    /**
     * withDefaults(p1, p2) gives [default, p1, p2]; calling it with no pairs or with null gives
     * just [default].
     */
    static Pair<String,String>[] withDefaults(Pair... pairs) {
        final int count = (pairs != null) ? pairs.length + defaultPairs.length : defaultCount;
        Pair<String,String>[] result = new Pair[count];

        for (int i=0; i < result.length; i++) {
            if (i < defaultCount) {
                result[i] = defaultPairs[i];
            } else {
                result[i] = pairs[i - defaultCount];
            }
        }

        return result;
    }

    /**
     * The given pairs as a typed array, without the defaults; no pairs gives an empty array.
     */
    static Pair<String,String>[] pairArray(Pair... pairs) {
        Pair<String,String>[] result = new Pair[pairs != null ? pairs.length : 0];
        for (int i = 0; i < result.length; i++) {
            result[i] = pairs[i];
        }
        return result;
    }
}
