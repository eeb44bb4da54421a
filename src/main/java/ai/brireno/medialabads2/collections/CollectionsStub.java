package ai.brireno.medialabads2.collections;

/** Empty placeholder class. */
public final class CollectionsStub {}
