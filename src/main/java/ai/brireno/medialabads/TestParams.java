/*
 * Holds one JSON object for the whole process, read and written under the class lock; apply
 * replaces it, and every later bid request sees the new value.
 */
package ai.brireno.medialabads;

import com.google.gson.JsonObject;

/**
 * Test data set through BrireNoAdView.setTestParams. Ana sends it with each bid request, under
 * "test_params", so that the server answers with a test ad; null sends none.
 */
class TestParams {

    /**
     * Shared by every ad view, and kept until apply is called again, for example with null.
     */
    private static JsonObject params;

    private TestParams() {
    }

    static synchronized void apply(JsonObject testData) {
        params = testData;
    }

    static synchronized JsonObject get() {
        return params;
    }
}
