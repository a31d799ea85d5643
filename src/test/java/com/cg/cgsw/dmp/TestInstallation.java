package com.cg.cgsw.dmp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a copy of the version-4 installation in src/test/resources/dmp4 with the registry
 * stand-in pointing at it, an answerer for the program's modal dialogs, and a guard that turns
 * System.exit into an exception. Surefire runs every test class in its own JVM.
 */
public final class TestInstallation {

    /** The project folder; the tests run in target/test-work. */
    public static final Path BASEDIR = Path.of(System.getProperty("basedir", "."));

    public static final Path SOURCE = BASEDIR.resolve("src/test/resources/dmp4");

    /** Title and message of every dialog the answerer has closed, in order. */
    public static final List<String> ANSWERED = new CopyOnWriteArrayList<>();

    private TestInstallation() {
    }

    /**
     * Copies the test installation to dir/dmp4 and points the registry stand-in at it.
     */
    public static Path install(Path dir) {
        Path installDir = dir.resolve("dmp4");
        copy(SOURCE, installDir);
        pointRegistryAt(dir, installDir.toString());
        return installDir;
    }

    /**
     * Writes a registry file in dir that names installDir (none when null) and selects it.
     */
    public static void pointRegistryAt(Path dir, String installDir) {
        try {
            Path registry = dir.resolve("registry.properties");
            Files.writeString(registry, installDir == null ? ""
                    : "HKLM/SOFTWARE/CGAPSW/DMP-Assist30/Paths/InstallDir=" + installDir.replace("\\", "\\\\") + "\n");
            System.setProperty("registry.file", registry.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void copy(Path from, Path to) {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Answers every modal option dialog that appears: the answer function gets "title: message"
     * and returns the text of the button to press (null presses the first one).
     */
    public static void answerDialogs(Function<String, String> answer) {
        Thread answerer = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> answerOne(answer));
                } catch (InterruptedException e) {
                    return;
                } catch (Exception ignored) {
                    // the next round tries again
                }
            }
        }, "dialog-answerer");
        answerer.setDaemon(true);
        answerer.start();
    }

    private static void answerOne(Function<String, String> answer) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog dialog && dialog.isShowing()) {
                JOptionPane pane = find(dialog, JOptionPane.class);
                if (pane != null) {
                    String text = dialog.getTitle() + ": " + messageOf(pane.getMessage());
                    String button = answer.apply(text);
                    for (AbstractButton candidate : buttons(pane)) {
                        if (button == null || button.equals(candidate.getText())) {
                            ANSWERED.add(text);
                            candidate.doClick();
                            return;
                        }
                    }
                }
            }
        }
    }

    private static String messageOf(Object message) {
        if (message instanceof Object[] parts) {
            StringBuilder text = new StringBuilder();
            for (Object part : parts) {
                text.append(messageOf(part)).append(' ');
            }
            return text.toString().trim();
        }
        return message instanceof AbstractButton button ? button.getText() : String.valueOf(message);
    }

    private static List<AbstractButton> buttons(Container container) {
        List<AbstractButton> found = new java.util.ArrayList<>();
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton button && !(button instanceof javax.swing.JCheckBox)) {
                found.add(button);
            } else if (component instanceof Container child) {
                found.addAll(buttons(child));
            }
        }
        return found;
    }

    public static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container child) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Thrown instead of ending the JVM while {@link #forbidExit()} is in force. */
    public static class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /**
     * Makes System.exit throw {@link ExitException} (needs -Djava.security.manager=allow).
     */
    @SuppressWarnings("removal")
    public static void forbidExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }
        });
    }
}
