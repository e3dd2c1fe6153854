/*
 * Tests OptsParser directly: how parse shares arguments out among the defined options, when
 * defaults apply, what last returns, and how OptionsDialog fills in values when OK is pressed. One
 * test instead runs Weave in a child JVM and checks how command-line errors end that process.
 * parser() builds a new parser for each test, so no state is shared between them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

public class OptsParserTest {

    /**
     * "d" and "e" have defaults and "o" and "v" do not; the default tests depend on this split.
     */
    private OptsParser parser() {
        OptsParser prs = new OptsParser("usage: cmd [options] files...");
        prs.addDefinition("o", null, "output");
        prs.addDefinition("v", null, "verbose");
        prs.addDefinition("d", "dflt", "with default");
        prs.addDefinition("e", "other", "given default");
        return prs;
    }

    @Test
    public void valuesRunToTheNextOptionAndTheLastTakesTheRest() {
        OptsParser prs = parser();
        // Trace: "-e" collects x and y until "-v"; "-v" collects nothing because "-o" follows at
        // once; "-o" is the last option, so it keeps out, a and b.
        prs.parse(new String[] {"-e", "x", "y", "-v", "-o", "out", "a", "b"});
        assertArrayEquals(new String[] {"x", "y"}, prs.getOption("e"));
        assertArrayEquals(new String[0], prs.getOption("v"));
        assertArrayEquals(new String[] {"out", "a", "b"}, prs.getOption("o"));
    }

    @Test
    public void defaultsOnlyForMissingOptionsThatHaveOne() {
        OptsParser prs = parser();
        // Only -e is given. d is absent and takes "dflt", and e keeps "given" rather than "other".
        // o and v have no default, so they are not stored and getOption gives null.
        prs.parse(new String[] {"-e", "given"});
        assertArrayEquals(new String[] {"dflt"}, prs.getOption("d"));
        assertArrayEquals(new String[] {"given"}, prs.getOption("e"));
        assertFalse(prs.containsKey("o"));
        assertNull(prs.getOption("v"));
    }

    @Test
    public void lastArguments() {
        OptsParser prs = parser();
        prs.parse(new String[] {"-o", "x", "a", "b"});
        // last(2) gives the final two arguments; asking for 5 when only 4 exist gives null, not a
        // shorter array.
        assertArrayEquals(new String[] {"a", "b"}, prs.last(2));
        assertNull(prs.last(5));
    }

    @Test
    public void weaveCommandLineErrorsEndTheJvm() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        // No doc.xml is created; the expected output begins with the option error, followed by the
        // usage text.
        Child unknown = Child.run(dir, "Weave", "-x", "doc.xml");
        assertEquals(1, unknown.exitCode);
        assertTrue(unknown.output.startsWith("Unrecognised option: -x"));
        assertTrue(unknown.output.contains("Usage: java Weave [-options] source-file"));

        // Unlike the error cases, help ends with exit code 0.
        Child help = Child.run(dir, "Weave", "-?");
        assertEquals(0, help.exitCode);
        assertTrue(help.output.contains("-javadoc Optional. This prefixes all javadoc URLS."));

        Child none = Child.run(dir, "Weave");
        assertEquals(1, none.exitCode);
        assertTrue(none.output.startsWith("Usage: java Weave [-options] source-file"));
    }

    @Test
    public void dialogOkGivesTypedValuesAndDefaults() throws Exception {
        OptsParser prs = parser();
        OptsParser.OptionsDialog dialog = new OptsParser.OptionsDialog(prs, "Options");
        dialog.pack();
        // setVisible runs on its own thread because the test expects it to return only once OK
        // closes the dialog; the loop waits until the dialog is showing before touching its
        // components.
        Thread caller = new Thread(() -> dialog.setVisible(true));
        caller.start();
        while (!dialog.isShowing()) {
            Thread.sleep(20);
        }
        // Components are changed on the event dispatch thread. The layout assumed is content-pane
        // child 0 holding label and field pairs in turn, and child 1 holding the buttons, with OK
        // at index 1.
        EventQueue.invokeAndWait(() -> {
            Container rows = (Container) dialog.getContentPane().getComponent(0);
            for (int i = 0; i < rows.getComponentCount(); i += 2) {
                if (((JLabel) rows.getComponent(i)).getText().equals("o")) {
                    ((TextField) rows.getComponent(i + 1)).setText("typed.txt");
                }
            }
            Container buttons = (Container) dialog.getContentPane().getComponent(1);
            ((JButton) buttons.getComponent(1)).doClick();
        });
        // Waits up to five seconds; by then the caller must have returned and the dialog must be
        // disposed, which makes it no longer displayable.
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertFalse(dialog.isDisplayable());
        // Only o was typed, so d keeps its default, and the blank field for v, which has no
        // default, leaves v unset.
        assertArrayEquals(new String[] {"typed.txt"}, prs.getOption("o"));
        assertArrayEquals(new String[] {"dflt"}, prs.getOption("d"));
        assertNull(prs.getOption("v"));
    }
}
