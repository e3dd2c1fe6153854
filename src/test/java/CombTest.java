/*
 * Runs Comb as a separate JVM in a JUnit temporary folder and checks the files it writes there or
 * the messages it prints. The example document is passed by absolute path. Small test documents
 * are written into the folder with a DOCTYPE that points at the project DTD. Because Child.run
 * uses the folder as the child's working directory, generated files land where read looks for
 * them. The rule gives each test a fresh folder, so no output carries over between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CombTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Names are resolved against the temporary folder root, the same directory the child runs in,
     * so this reads what Comb wrote relative to its own working directory.
     */
    private String read(String name) throws Exception {
        return Files.readString(new File(dir.getRoot(), name).toPath());
    }

    private File document(String name, String lit) throws Exception {
        File doc = dir.newFile(name);
        // The DTD path is resolved from the test JVM's working directory and turned into a file
        // URI, so the child, running in the temporary folder, can still reach it; lit is appended
        // after the prolog unchanged.
        Files.writeString(doc.toPath(), "<?xml version=\"1.0\"?>\n<!DOCTYPE LIT SYSTEM \""
                + new File("src/main/dtd/lit.dtd").toURI() + "\">\n" + lit);
        return doc;
    }

    @Test
    public void writesTheExampleClassInterfaceAndFile() throws Exception {
        Child comb = Child.run(dir.getRoot(), "Comb", new File("example/counter.xml").getAbsolutePath());
        // Passing the child's output as the message shows what Comb printed whenever the exit code
        // is not 0.
        assertEquals(comb.output, 0, comb.exitCode);
        Child.assertInOrder(read("Counter.java"),
                "// Copyright (c) 2026 the authors of this example",
                "package demo;",
                "import java.util.ArrayList;",
                "public abstract class Counter extends Thread implements Countable {",
                "protected ArrayList<String> items",
                "public void add(String item)",
                "public int count()",
                "public String toString()",
                "} //End of class Counter");
        Child.assertInOrder(read("Countable.java"),
                "// Copyright", "package demo;", "public interface Countable {", "int count();", "} //End of class Countable");
        // Exact equality: the properties text must come out with nothing around it, each line
        // ending in a newline.
        assertEquals("name=counter\nlimit=10\n", read("counter.properties"));
    }

    @Test
    public void reportsUsageUnknownExtensionAndBadWeight() throws Exception {
        Child none = Child.run(dir.getRoot(), "Comb");
        assertEquals(1, none.exitCode);
        assertTrue(none.output.startsWith("Usage: cmd filename"));

        // Two faults in one run: a WEIGHT that is not a number and an EXTENDS naming B, which no
        // CLASS declares. Both must be reported, and A.java must still hold a.x's code, so neither
        // fault stops the run.
        File doc = document("bad.xml", "<LIT VERSION=\"1\"><SECTION><CLASS NAME=\"A\"/><CODE NAME=\"a.x\" EXTENDS=\"A\" WEIGHT=\"heavy\">int x;</CODE"
                + "><CODE NAME=\"b.y\" EXTENDS=\"B\">int y;</CODE></SECTION></LIT>");
        Child comb = Child.run(dir.getRoot(), "Comb", doc.getPath());
        assertTrue(comb.output, comb.output.contains("Comb: can't parse weight heavy in fragment a.x"));
        assertTrue(comb.output, comb.output.contains("Comb: unable to find extended fragment B mentioned in fragment b.y"));
        assertTrue(read("A.java").contains("int x;"));

        // An empty LIT element replaces the document; the test expects exit code 1 and output that
        // starts with the parse error.
        Files.writeString(doc.toPath(), "<LIT VERSION=\"1\"/>");
        Child unparsed = Child.run(dir.getRoot(), "Comb", doc.getPath());
        assertEquals(unparsed.output, 1, unparsed.exitCode);
        assertTrue(unparsed.output.startsWith("** Parsing error"));
    }

    @Test
    public void keepsDocumentOrderForEqualWeights() throws Exception {
        // The names z, b, m, a are not in sorted order and none has a WEIGHT. Sorting by name
        // would give a, b, m, z, so the assertion only passes if document order is kept.
        File doc = document("order.xml", "<LIT VERSION=\"1\"><SECTION><CLASS NAME=\"A\"/><CODE NAME=\"z\" EXTENDS=\"A\">int z;</CODE"
                + "><CODE NAME=\"b\" EXTENDS=\"A\">int b;</CODE><CODE NAME=\"m\" EXTENDS=\"A\">int m;</CODE"
                + "><CODE NAME=\"a\" EXTENDS=\"A\">int a;</CODE></SECTION></LIT>");
        Child comb = Child.run(dir.getRoot(), "Comb", doc.getPath());
        assertEquals(comb.output, 0, comb.exitCode);
        Child.assertInOrder(read("A.java"), "int z;", "int b;", "int m;", "int a;");
    }
}
