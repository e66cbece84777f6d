/*
 * Holds a public list of ExaminationRowsProvider entries; hasItems is false when the list is empty
 * or its first entry is null.
 */
package unnamed;

import java.util.LinkedList;

public final class StatusHistory {
	public final LinkedList<ExaminationRowsProvider> items;

	public StatusHistory() {
		items = new LinkedList<>();
	}

	public final boolean hasItems() {
		return items.peekFirst() != null;
	}
}
