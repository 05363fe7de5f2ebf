package raldelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RaldeLioTest {

    private static final String ALIGNMENT = ">s1\nACGTAC\nGTTC\n>s2\nacrtacgtac\n>s3\nAC-TACGTAA\n>ref\nACGTACGTAC\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File dir, String name) throws Exception {
        File in = new File(dir, name);
        Files.writeString(in.toPath(), ALIGNMENT);
        return in;
    }

    @Test
    public void writesMutationTableBesideTheAlignment() throws Exception {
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
        assertEquals("Pos\tRef\ts1\ts2\ts3\n"
                + "3\tG\t \tA/G\t-\n"
                + "9\tA\tT\t \t \n"
                + "10\tC\t \t \tA\n"
                + "TotalMuts\t0\t1\t1\t2\n", Files.readString(new File(dir, "aln_muts.txt").toPath()));
        assertTrue(console.toString().contains("3 positions with muations found"));
    }

    @Test
    public void inputWithoutExtensionKeepsItsWholePath() throws Exception {
        File in = write(tmp.newFolder("run.v2"), "aln");
        RaldeLio.main(new String[] {in.getPath()});
        assertTrue(new File(in.getPath() + "_muts.txt").isFile());
    }

    @Test
    public void wrongCallPrintsUsageAndExitsWithZero() throws Exception {
        File dir = tmp.newFolder();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "raldelio.RaldeLio")
                .directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        assertTrue(out.contains("Incorrect usage - expecting 1 argument"));
        assertTrue(out.contains("Correct usage: java -jar RaldeLio.jar alignmentFile.fasta"));
        assertArrayEquals(new String[0], dir.list());
    }
}
