/*
 * Orders Sortable items by getSort in descending order, largest first; a null argument throws
 * NullPointerException through throw null.
 */
package sh.whisper.data;

import java.util.Comparator;

public class SortComparator implements Comparator<SortComparator.Sortable> {

	@Override
	public int compare(final Sortable o1, final Sortable o2) {
		if (o1 == null || o2 == null) {
			throw null;
		}
		if (o1.getSort() < o2.getSort()) {
			return 1;
		}
		if (o1.getSort() > o2.getSort()) {
			return -1;
		}
		return 0;
	}

	public interface Sortable {
		long getSort();
	}
}
