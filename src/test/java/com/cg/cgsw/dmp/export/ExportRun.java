/*
 * Drives an export verification run through an ExportView that is never shown, and collects what
 * the dialog displays afterwards; it also holds a strict JSON reader for the written export file.
 * throughTheDialog builds the verifier, controller and view on the Swing event thread and starts
 * the run. It then polls until the dialog is idle again and returns the dialog texts together with
 * the dialogs answered meanwhile. exportedObjects parses the file with Json, whose methods all
 * move one shared cursor through the text.
 */
package com.cg.cgsw.dmp.export;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.cg.cgsw.dmp.TestInstallation;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessorFactory;
import com.cg.cgsw.dmp.export.records.ExportVariables;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: runs an export the way MigrationStarter joins the dialog (ExportReadyVerifier with the
 * accessor of DataAccessorFactory, ExportViewController, ExportView, never shown) and reads its result.
 */
final class ExportRun {

    /** All texts of the dialog (status line, fields, details) and the dialogs answered during the run. */
    record Outcome(String texts, List<String> dialogs) {
    }

    private ExportRun() {
    }

    /** Starts the verification run as MigrationStarter does with complete values and waits until the dialog is idle again. */
    static Outcome throughTheDialog(ExportVariables variables) throws Exception {
        // TestInstallation.ANSWERED is shared across runs, so its current size marks where the
        // dialogs of this run begin.
        int answeredBefore = TestInstallation.ANSWERED.size();
        ExportReadyVerifier verifier = new ExportReadyVerifier(new DataAccessorFactory().getDataAccessor(variables.dataSource()));
        ExportViewController controller = new ExportViewController(null, verifier);
        // A one-element array lets the event-thread lambda hand the created view back to this
        // thread.
        ExportView[] view = new ExportView[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new ExportView(null, controller, variables);
            controller.setView(view[0]);
        });
        // Checking before the start makes a refusal fail at once, with the variables in the
        // message.
        assertTrue(verifier.areValidExportVariables(variables), "export variables refused: " + variables);
        // Starting locks the dialog (the start button is hidden) until the run has finished, failed or was declined.
        SwingUtilities.invokeAndWait(() -> view[0].startVerificationRun(true));
        // After 120 s the test fails, and the message lists every answered dialog.
        long deadline = System.currentTimeMillis() + 120_000;
        AtomicBoolean idle = new AtomicBoolean();
        while (!idle.get()) {
            if (System.currentTimeMillis() > deadline) {
                fail("export did not end; dialogs: " + TestInstallation.ANSWERED);
            }
            Thread.sleep(100);
            // Both checks run in one event-thread call, so they see the same state: idle needs no
            // running manager task and a visible "Starten" button again.
            SwingUtilities.invokeAndWait(() -> idle.set(!DMPExportManagerTask.isRunning()
                    && all(view[0], JButton.class).stream().anyMatch(b -> "Starten".equals(b.getText()) && b.isVisible())));
        }
        StringBuilder texts = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            all(view[0], JTextComponent.class).forEach(t -> texts.append(t.getText()).append('\n'));
            view[0].dispose();
        });
        List<String> answered = TestInstallation.ANSWERED;
        // The sublist is copied, so the outcome is not a view of the shared list.
        return new Outcome(texts.toString(), new ArrayList<>(answered.subList(answeredBefore, answered.size())));
    }

    /**
     * Searches depth first, in component order with a parent before its children; a matching
     * component that is also a container is both added and searched.
     */
    static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container child) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /** Parses exported_data.json strictly as JSON; it must be an array of objects. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> exportedObjects(Path exportDir) throws Exception {
        Json json = new Json(Files.readString(exportDir.resolve(JsonWriter.DEFAULT_EXPORT_FILE_NAME)));
        Object value = json.value();
        json.space();
        // Only whitespace may follow the value; "[] x" fails here with the position 3.
        if (json.at != json.text.length()) {
            fail("text after the JSON value at " + json.at);
        }
        // A top-level object fails this cast, but the elements are only checked when they are
        // used.
        return (List<Map<String, Object>>) value;
    }

    /** A small strict JSON reader (objects, arrays, strings, literals, numbers). */
    private static final class Json {
        final String text;
        /**
         * The cursor shared by every method; each one consumes text from it and leaves it past
         * what it read.
         */
        int at;

        Json(String text) {
            this.text = text;
        }

        /**
         * Recursive descent in which objects and arrays share one loop; keys keep their order, and
         * a repeated key keeps its last value. A trailing comma, as in "[1,]", reaches ']' in the
         * nested call and throws.
         */
        Object value() {
            space();
            // Empty or cut-off text throws StringIndexOutOfBoundsException here.
            char c = text.charAt(at);
            if (c == '{' || c == '[') {
                at++;
                Map<String, Object> object = new LinkedHashMap<>();
                List<Object> array = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                space();
                if (text.charAt(at) != close) {
                    do {
                        if (c == '{') {
                            space();
                            String key = string();
                            expect(':');
                            object.put(key, value());
                        } else {
                            array.add(value());
                        }
                    } while (eat(','));
                }
                expect(close);
                return c == '{' ? object : array;
            }
            if (c == '"') {
                return string();
            }
            // Literals are matched as a prefix, so in "truex" the 'x' is left for the caller to
            // reject.
            for (String literal : new String[] {"true", "false", "null"}) {
                if (text.startsWith(literal, at)) {
                    at += literal.length();
                    return literal.equals("null") ? null : Boolean.valueOf(literal);
                }
            }
            // This follows JSON number grammar: no '+' sign and no leading zeros, so "01" reads
            // only "0" and the caller's next check fails. Every number becomes a Double, so 5
            // gives 5.0.
            var number = java.util.regex.Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?").matcher(text).region(at, text.length());
            if (number.lookingAt()) {
                at = number.end();
                return Double.valueOf(number.group());
            }
            throw new IllegalArgumentException("not JSON at " + at + ": " + text.substring(at, Math.min(text.length(), at + 20)));
        }

        String string() {
            expect('"');
            StringBuilder result = new StringBuilder();
            // Reads a character, then advances; an unclosed string runs off the end and throws.
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                // JSON forbids unescaped characters below 0x20, such as a raw newline, inside
                // strings.
                if (c < 0x20) {
                    throw new IllegalArgumentException("control character in a string at " + at);
                }
                if (c == '\\') {
                    char escaped = text.charAt(at++);
                    // The position in this list picks the decoded character at the same position
                    // below; for example 'n' at index 5 gives '\n'.
                    int index = "\"\\/bfnrt".indexOf(escaped);
                    if (escaped == 'u') {
                        // Arguments are evaluated left to right, so the substring covers the four
                        // hex digits and the cursor ends after them.
                        c = (char) Integer.parseInt(text.substring(at, at += 4), 16);
                    } else if (index < 0) {
                        throw new IllegalArgumentException("bad escape at " + at);
                    } else {
                        c = "\"\\/\b\f\n\r\t".charAt(index);
                    }
                }
                result.append(c);
            }
            return result.toString();
        }

        void space() {
            while (at < text.length() && " \t\r\n".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
        }

        /**
         * Consumes the character only when it matches, after skipping whitespace.
         */
        boolean eat(char c) {
            space();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!eat(c)) {
                throw new IllegalArgumentException("expected '" + c + "' at " + at);
            }
        }
    }
}
