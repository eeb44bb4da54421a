/*
 * Keeps one shared MetaInitializeHelper_Factory that create() hands out every time.
 */
package ai.brireno.medialabads2.thirdparty;

public abstract class MetaInitializeHelperHolder {
  public static final MetaInitializeHelper_Factory metaInitializeHelperFactory = new MetaInitializeHelper_Factory();
}
