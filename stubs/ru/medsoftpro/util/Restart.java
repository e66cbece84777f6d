// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the program anew.
 */
public final class Restart {

    private Restart() {
    }

    /**
     * Ends this process and starts it again: the same java command with the same arguments (JVM
     * options, classpath, main class) in the same working folder. The new process is started by a
     * shutdown hook, so only once this one is ending (it then finds the single-instance lock free).
     * A caller that does not exit by itself ends after the event it is handling (System.exit is
     * queued on the event thread).
     */
    public static void start(Window owner) {
        final List<String> command = command();
        final File folder = new File(System.getProperty("user.dir"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                new ProcessBuilder(command).directory(folder).inheritIO().start();
            } catch (IOException e) {
                Logger.getLogger(Restart.class.getName()).log(Level.SEVERE, "Не удалось перезапустить программу", e);
            }
        }));
        EventQueue.invokeLater(() -> System.exit(0));
    }

    /** This process's command line, or one built from the JVM's properties where it is unknown. */
    static List<String> command() {
        ProcessHandle.Info info = ProcessHandle.current().info();
        List<String> command = new ArrayList<String>();
        command.add(info.command().orElse(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"));
        if (info.arguments().isPresent()) {
            command.addAll(Arrays.asList(info.arguments().get()));
        } else {
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.addAll(Arrays.asList(System.getProperty("sun.java.command", "").split(" ")));
        }
        return command;
    }
}
