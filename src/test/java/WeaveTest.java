/*
 * Runs Weave in a child JVM inside a temporary folder and reads the out.html it writes there. The
 * checks cover headings, section numbering, javadoc links and escaping, each in document order.
 * The weave helper fails the test on any nonzero exit code, so the parse-failure test calls
 * Child.run directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WeaveTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String weave(String... args) throws Exception {
        Child weave = Child.run(dir.getRoot(), "Weave", args);
        assertEquals(weave.output, 0, weave.exitCode);
        return Files.readString(new File(dir.getRoot(), "out.html").toPath());
    }

    @Test
    public void writesTheExampleAsHtml() throws Exception {
        // With "-javadoc api/" the Thread link gets that prefix; the next test runs without the
        // option and expects the bare path. In the expected "ArrayList&lt;String>", < is escaped
        // while > is left as is.
        String html = weave("-javadoc", "api/", new File("example/counter.xml").getAbsolutePath());
        Child.assertInOrder(html,
                "<TITLE>A counter</TITLE>",
                "<H2>1 The counter</H2>",
                "<A HREF = \"api/java/lang/Thread.html\">Thread</A>",
                "<A HREF = \"Counter.java\">Counter.java</A>",
                "public abstract class Counter extends Thread implements Countable",
                "ArrayList&lt;String>",
                "<H3>1.1 What can be counted</H3>",
                "public interface Countable",
                "<H2>2 Its settings</H2>",
                "See the contents of counter.properties here.");
        assertFalse(html.contains("Counter of"));
    }

    @Test
    public void seeLinksHaveNoPrefixWithoutTheOption() throws Exception {
        String html = weave(new File("example/counter.xml").getAbsolutePath());
        Child.assertInOrder(html, "<A HREF = \"java/lang/Thread.html\">Thread</A>");
    }

    @Test
    public void failsOnADocumentThatDoesNotParse() throws Exception {
        File doc = dir.newFile("bad.xml");
        // This is the same empty LIT document used in CombTest; here the parse error only has to
        // appear somewhere in the output, not at its start.
        Files.writeString(doc.toPath(), "<LIT VERSION=\"1\"/>");
        Child weave = Child.run(dir.getRoot(), "Weave", doc.getPath());
        assertEquals(weave.output, 1, weave.exitCode);
        assertTrue(weave.output.contains("** Parsing error"));
    }
}
