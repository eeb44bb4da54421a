/*
 * Holds a version string of dot-separated numbers, checked on construction, and orders versions
 * numerically part by part.
 */
package sh.whisper.remote;

@SuppressWarnings("boxing")
public class Version implements Comparable<Version> {

    private String version;

    public final String get() {
        return this.version;
    }

    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        // Accepts digit groups joined by single dots: "1.2.3" passes, while "1..2", "1.2a" and ""
        // throw.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid mVersion format");
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        Version that = (Version)o;
        // Equality goes through compareTo, so "1.0" equals "1".
        return this.compareTo(that) == 0;
    }

    @Override
    public String toString() {
        return version;
    }

    @Override
    public int compareTo(Version that) {
        // A null version sorts below any real version.
        if(that == null)
            return 1;
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < length; i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0"; parts compare as numbers, so
            // "1.10" is greater than "1.9".
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart)
                return -1;
            if(thisPart > thatPart)
                return 1;
        }
        return 0;
    }
}
