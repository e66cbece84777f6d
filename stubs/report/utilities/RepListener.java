// Replaces the maker's library (not served by any registry): written from the project's callers.
package report.utilities;

/**
 * Called back by the registration module once its start-up check is done.
 */
public interface RepListener {

    void action(Object event);
}
