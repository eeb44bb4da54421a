package ai.brireno.medialabanalytics;

// Empty marker class.
public final class MarkerOne {}
