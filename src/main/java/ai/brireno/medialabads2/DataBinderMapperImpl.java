/*
 * Turns inflated layout views into their binding classes for eleven layouts, and maps variable ids
 * back to names. getDataBinder first converts the resource id to a local number through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag before choosing a binding class. Ids
 * not in the table yield null, and collectDependencies lists three other mappers that may cover
 * them. Tag-to-id and variable-id-to-name queries use separate lookup tables.
 */
package ai.brireno.medialabads2;

import ai.brireno.medialabads2.databinding.ActivityAssemblyDebugBindingImpl;
import ai.brireno.medialabads2.databinding.AssemblyEnvLayoutBindingImpl;
import ai.brireno.medialabads2.databinding.AssemblyEnvViewBindingImpl;
import ai.brireno.medialabads2.databinding.AssemblyOptionsLayoutBindingImpl;
import ai.brireno.medialabads2.databinding.AssemblyOptionsViewBindingImpl;
import ai.brireno.medialabads2.databinding.ControllerEventsItemLayoutBindingImpl;
import ai.brireno.medialabads2.databinding.ControllerEventsViewBindingImpl;
import ai.brireno.medialabads2.databinding.DefaultToolbarBindingImpl;
import ai.brireno.medialabads2.databinding.FragmentAssemblyDebugBindingImpl;
import ai.brireno.medialabads2.databinding.PiiDataItemLayoutBindingImpl;
import ai.brireno.medialabads2.databinding.ThirdPartyOptionsLayoutBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and 0 must
   * mean not handled here; each value must stay unique.
   */
  private static final int LAYOUT_ACTIVITYASSEMBLYDEBUG = 1;

  private static final int LAYOUT_ASSEMBLYENVLAYOUT = 2;

  private static final int LAYOUT_ASSEMBLYENVVIEW = 3;

  private static final int LAYOUT_ASSEMBLYOPTIONSLAYOUT = 4;

  private static final int LAYOUT_ASSEMBLYOPTIONSVIEW = 5;

  private static final int LAYOUT_CONTROLLEREVENTSITEMLAYOUT = 6;

  private static final int LAYOUT_CONTROLLEREVENTSVIEW = 7;

  private static final int LAYOUT_DEFAULTTOOLBAR = 8;

  private static final int LAYOUT_FRAGMENTASSEMBLYDEBUG = 9;

  private static final int LAYOUT_PIIDATAITEMLAYOUT = 10;

  private static final int LAYOUT_THIRDPARTYOPTIONSLAYOUT = 11;

  /**
   * Capacity 11 equals the number of entries put below; the table is filled once, when the class
   * is initialized.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_assembly_debug, LAYOUT_ACTIVITYASSEMBLYDEBUG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assembly_env_layout, LAYOUT_ASSEMBLYENVLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assembly_env_view, LAYOUT_ASSEMBLYENVVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assembly_options_layout, LAYOUT_ASSEMBLYOPTIONSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assembly_options_view, LAYOUT_ASSEMBLYOPTIONSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_events_item_layout, LAYOUT_CONTROLLEREVENTSITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_events_view, LAYOUT_CONTROLLEREVENTSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.default_toolbar, LAYOUT_DEFAULTTOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_assembly_debug, LAYOUT_FRAGMENTASSEMBLYDEBUG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pii_data_item_layout, LAYOUT_PIIDATAITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.third_party_options_layout, LAYOUT_THIRDPARTYOPTIONSLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout from another module is absent and gives 0, so the > 0 test skips the whole switch
    // and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view carries no tag is treated as a hard error rather than a
      // null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: R.layout.default_toolbar maps to 8, and only a tag of exactly
      // "layout/default_toolbar_0" yields a DefaultToolbarBindingImpl; any other tag throws
      // IllegalArgumentException naming the layout.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYASSEMBLYDEBUG: {
          // equals is called on the literal, so a tag that is not a String simply fails the match
          // instead of throwing ClassCastException.
          if("layout/activity_assembly_debug_0".equals(tag)) {
            return new ActivityAssemblyDebugBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_assembly_debug is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSEMBLYENVLAYOUT: {
          if("layout/assembly_env_layout_0".equals(tag)) {
            return new AssemblyEnvLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for assembly_env_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSEMBLYENVVIEW: {
          if("layout/assembly_env_view_0".equals(tag)) {
            return new AssemblyEnvViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for assembly_env_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSEMBLYOPTIONSLAYOUT: {
          if("layout/assembly_options_layout_0".equals(tag)) {
            return new AssemblyOptionsLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for assembly_options_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSEMBLYOPTIONSVIEW: {
          if("layout/assembly_options_view_0".equals(tag)) {
            return new AssemblyOptionsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for assembly_options_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTROLLEREVENTSITEMLAYOUT: {
          if("layout/controller_events_item_layout_0".equals(tag)) {
            return new ControllerEventsItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_events_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTROLLEREVENTSVIEW: {
          if("layout/controller_events_view_0".equals(tag)) {
            return new ControllerEventsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_events_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DEFAULTTOOLBAR: {
          if("layout/default_toolbar_0".equals(tag)) {
            return new DefaultToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for default_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTASSEMBLYDEBUG: {
          if("layout/fragment_assembly_debug_0".equals(tag)) {
            return new FragmentAssemblyDebugBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_assembly_debug is invalid. Received: " + tag);
        }
        case  LAYOUT_PIIDATAITEMLAYOUT: {
          if("layout/pii_data_item_layout_0".equals(tag)) {
            return new PiiDataItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pii_data_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_THIRDPARTYOPTIONSLAYOUT: {
          if("layout/third_party_options_layout_0".equals(tag)) {
            return new ThirdPartyOptionsLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for third_party_options_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids not in the table; a known id either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards the views[0] access below; a null or empty array is not an error.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and no case here builds a binding from several views,
    // so a known id with a tagged first view still returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 doubles as the not-found result, the same convention INTERNAL_LAYOUT_ID_LOOKUP uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
    // An unknown tag gives null from the map and therefore 0; otherwise the stored id is unboxed.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so unknown ids produce null; example:
    // BR.model, 2, gives "model". The first access here initializes InnerBrLookup.
    String tmpVal = (String) InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity matches the three mappers added; a new instance of each is created on every call,
    // with nothing cached.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.brireno.core.DataBinderMapperImpl());
    result.add(new com.brireno.dynamic.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class: the JVM initializes it, filling sKeys, only on first use, which happens
   * in convertBrIdToString.
   */
  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(4);

    static {
      // Keys are the BR constants, so the names here must track any renumbering there.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.appState, "appState");
      sKeys.put(BR.model, "model");
      sKeys.put(BR.obj, "obj");
    }
  }
}
