/*
 * Tests that run RaldeLio on a small FASTA alignment written into JUnit temporary folders. They
 * check the tab-separated mutation table written beside the input, the console summary, and how
 * output names are derived. Two tests start a separate JVM so that the exit status and the
 * combined console text of a bad call can be checked.
 */
package raldelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RaldeLioTest {

    /**
     * s1 is split over two lines and joins to ACGTACGTTC, which differs from ref only at 9 (T for
     * A); s2 is lower case and differs only at 3 ('r' against G), and s3 has '-' at 3 and A for C
     * at 10.
     */
    private static final String ALIGNMENT = ">s1\nACGTAC\nGTTC\n>s2\nacrtacgtac\n>s3\nAC-TACGTAA\n>ref\nACGTACGTAC\n";
    /**
     * Only the differing columns are listed, with a space where a sequence matches; 'r' is shown
     * as A/G, the IUPAC meaning of R, and TotalMuts counts each column's entries, such as 2 for
     * s3.
     */
    private static final String TABLE = "Pos\tRef\ts1\ts2\ts3\n"
            + "3\tG\t \tA/G\t-\n"
            + "9\tA\tT\t \t \n"
            + "10\tC\t \t \tA\n"
            + "TotalMuts\t0\t1\t1\t2\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File dir, String name) throws Exception {
        File in = new File(dir, name);
        Files.writeString(in.toPath(), ALIGNMENT);
        return in;
    }

    @Test
    public void writesMutationTableBesideTheAlignment() throws Exception {
        // The dot in the folder name checks that only the file's own extension is cut when
        // aln_muts.txt is named.
        File dir = tmp.newFolder("run.v2");
        File in = write(dir, "aln.fasta");
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(console, true));
        try {
            RaldeLio.main(new String[] {in.getPath()});
        } finally {
            System.setOut(stdout);
        }
        assertEquals(TABLE, Files.readString(new File(dir, "aln_muts.txt").toPath()));
        assertTrue(console.toString().contains("3 positions with muations found"));
    }

    @Test
    public void linesBeforeTheFirstHeaderAreSkipped() throws Exception {
        File in = tmp.newFile("lead.fasta");
        // A blank line and a sequence line before the first '>' header must not change the table.
        Files.writeString(in.toPath(), "\nACGT\n" + ALIGNMENT);
        RaldeLio.main(new String[] {in.getPath()});
        assertEquals(TABLE, Files.readString(new File(tmp.getRoot(), "lead_muts.txt").toPath()));
    }

    @Test
    public void inputWithoutExtensionKeepsItsWholePath() throws Exception {
        File in = write(tmp.newFolder("run.v2"), "aln");
        RaldeLio.main(new String[] {in.getPath()});
        // With no extension, _muts.txt is appended to the full input path.
        assertTrue(new File(in.getPath() + "_muts.txt").isFile());
    }

    private Process start(File dir, String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path"), "raldelio.RaldeLio"));
        command.addAll(Arrays.asList(args));
        // The child runs in the given folder with the test's own java binary and classpath, and
        // stderr is merged into stdout so that one read captures both.
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
    }

    @Test
    public void wrongCallPrintsUsageAndExitsWithZero() throws Exception {
        File dir = tmp.newFolder();
        Process p = start(dir);
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        assertTrue(out.contains("Incorrect usage - expecting 1 argument"));
        assertTrue(out.contains("Correct usage: java -jar RaldeLio.jar alignmentFile.fasta"));
        // An empty folder shows that no output file was created.
        assertArrayEquals(new String[0], dir.list());
    }

    @Test
    public void unreadableInputStopsAtTheErrorWithOne() throws Exception {
        File dir = tmp.newFolder();
        // The relative name is resolved in the new, empty folder, so the file cannot be found.
        Process p = start(dir, "missing.fasta");
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor());
        assertTrue(out.contains("java.io.FileNotFoundException: missing.fasta"));
        assertFalse(out.contains("Exception in thread"));
        assertArrayEquals(new String[0], dir.list());
    }
}
