/*
 * Orders Sortable items by getTimestamp in descending order, so the largest timestamp comes first;
 * a null argument throws NullPointerException.
 */
package sh.whisper.data;

import java.util.Comparator;

public class TimestampComparator implements Comparator<TimestampComparator.Sortable> {

	@Override
	public int compare(final Sortable o1, final Sortable o2) {
		if (o1 == null || o2 == null) {
			throw null;
		}
		if (o1.getTimestamp() < o2.getTimestamp()) {
			return 1;
		}
		if (o1.getTimestamp() > o2.getTimestamp()) {
			return -1;
		}
		return 0;
	}

	public interface Sortable {
		long getTimestamp();
	}
}
