/*
 * Holds A/B test settings in static fields shared across the process: a version that starts at 1
 * and a nearby cohort type chosen by name.
 */
package sh.whisper.data;

public class WAbTestData {
	
		public enum NearbyMetaCohortType {
			NO_BUTTON,
			CHAT_BUTTON,
			REPLY_BUTTON,
		}
	
	private static int version = 1;
	private static NearbyMetaCohortType cohortType;
	
	public static int getVersion() {
		return version;
	}

	public static NearbyMetaCohortType getCohortType() {
		// Until a known name is set, the cohort reads as CHAT_BUTTON.
		if (cohortType == null) {
			cohortType = NearbyMetaCohortType.CHAT_BUTTON;
		}
		return cohortType;
	}
	
	public static void setVersion(final int v) {
		version = v;
	}

	public static void setCohortFromName(final String cohortName) {
		if (cohortName == null) {
			return;
		}
		// A null or unrecognized name leaves the current cohort unchanged.
		switch (cohortName) {
		case "no_button":
			cohortType = NearbyMetaCohortType.NO_BUTTON;
			break;
		case "chat":
			cohortType = NearbyMetaCohortType.CHAT_BUTTON;
			break;
		case "reply":
			cohortType = NearbyMetaCohortType.REPLY_BUTTON;
			break;
		}
	}
}
