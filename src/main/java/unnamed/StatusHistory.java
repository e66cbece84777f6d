package unnamed;

import java.util.LinkedList;

public final class PendingQueue {
	public final LinkedList<ExaminationRowsProvider> items;

	public PendingQueue() {
		items = new LinkedList<>();
	}

	public final boolean hasItems() {
		return items.peekFirst() != null;
	}
}
