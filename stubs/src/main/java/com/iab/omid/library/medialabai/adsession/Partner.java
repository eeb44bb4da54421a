// Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.medialabai (not served): ad
// viewability measurement. Sessions keep their state (views, obstructions, started/finished) but measure and send
// nothing.
package com.iab.omid.library.medialabai.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Partner name and version must not be empty");
        }
        return new Partner(name, version);
    }
}
