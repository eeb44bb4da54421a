package ai.brireno.medialabauth;

public final class R {
    private R() {}
}
