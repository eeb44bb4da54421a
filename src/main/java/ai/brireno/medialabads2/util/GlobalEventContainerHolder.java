/*
 * Holds the one shared GlobalEventContainer_Factory that every create() call returns.
 */
package ai.brireno.medialabads2.util;

public abstract class GlobalEventContainerHolder {
  public static final GlobalEventContainer_Factory globalEventContainerFactory = new GlobalEventContainer_Factory();
}
