package unnamed;

/**
 * A view that the back button can return to; MainController calls refresh when it is shown again.
 */
public interface Refreshable {

    default void refresh() {
        refreshSelectedRow();
    }

    default void refreshSelectedRow() {
    }
}
