// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.updateProgs;

import java.util.Properties;

/**
 * The installation's settings that the update module reads.
 */
public interface ProgramProperties {

    Properties getUserProperties();

    Properties getProgrammProperties();
}
