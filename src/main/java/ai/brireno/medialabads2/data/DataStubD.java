package ai.brireno.medialabads2.data;

/** Empty placeholder class. */
public final class DataStubD {}
