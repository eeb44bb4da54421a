/*
 * Maps string keys of the form "layout/<name>_0" to the matching R.layout resource ids. The keys
 * are put into one shared static HashMap once, when the class is first initialized, so any caller
 * can look up a layout id by key.
 */
package ai.brireno.medialabads2;

import java.util.HashMap;

public abstract class LayoutIdLookup {
  /**
   * The requested capacity of 11 rounds up to a table of 16 with a resize threshold of 12, so all
   * eleven entries below fit without a rehash. The map is public and mutable, so any caller can
   * add or replace entries.
   */
  public static final HashMap<String, Integer> layoutIds = new HashMap(11);

  static {
    layoutIds.put("layout/activity_assembly_debug_0", R.layout.activity_assembly_debug);
    layoutIds.put("layout/assembly_env_layout_0", R.layout.assembly_env_layout);
    layoutIds.put("layout/assembly_env_view_0", R.layout.assembly_env_view);
    layoutIds.put("layout/assembly_options_layout_0", R.layout.assembly_options_layout);
    layoutIds.put("layout/assembly_options_view_0", R.layout.assembly_options_view);
    layoutIds.put("layout/controller_events_item_layout_0", R.layout.controller_events_item_layout);
    layoutIds.put("layout/controller_events_view_0", R.layout.controller_events_view);
    layoutIds.put("layout/default_toolbar_0", R.layout.default_toolbar);
    layoutIds.put("layout/fragment_assembly_debug_0", R.layout.fragment_assembly_debug);
    layoutIds.put("layout/pii_data_item_layout_0", R.layout.pii_data_item_layout);
    layoutIds.put("layout/third_party_options_layout_0", R.layout.third_party_options_layout);
  }
}
