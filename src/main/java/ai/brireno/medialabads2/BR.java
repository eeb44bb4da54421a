/*
 * Integer ids for four data-binding variables; the mapper turns each back into its name.
 */
package ai.brireno.medialabads2;

public class BR {
   public static final int _all = 0;

   public static final int appState = 1;

   public static final int model = 2;

   public static final int obj = 3;
}
