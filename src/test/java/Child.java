import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Starts Comb or Weave in a child JVM in a given directory, as a user starts them,
 * and checks what they wrote
 */
public class Child {
    /** what the child printed, standard error included */
    public String output;

    /** the child's exit code */
    public int exitCode;

    /**
     * Run the main class with the arguments in the directory and wait for it
     */
    public static Child run(File dir, String mainClass, String... args) throws Exception {
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        Child child = new Child();
        child.output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        child.exitCode = process.waitFor();
        return child;
    }

    /**
     * Assert that the text holds the parts in the given order
     */
    public static void assertInOrder(String text, String... parts) {
        int at = 0;
        for (int i = 0; i < parts.length; i++) {
            int found = text.indexOf(parts[i], at);
            assertTrue("missing in order: " + parts[i] + "\n" + text, found >= 0);
            at = found + parts[i].length();
        }
    }
}
