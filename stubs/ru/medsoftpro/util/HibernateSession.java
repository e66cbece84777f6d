// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import org.hibernate.Session;

/**
 * Hands a worker thread the session it must use and close itself.
 */
public interface HibernateSession {

    Session openSession();

    void closeSession();
}
