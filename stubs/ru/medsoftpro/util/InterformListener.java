// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

/**
 * Observer between forms: the argument is a command code, a key or the changed component.
 */
public interface InterformListener {

    void action(Object arg);
}
