/*
 * Runs each project's release-info main class with the -t argument, capturing standard output, and
 * checks that the text names that project's own release details. textOf swaps System.out for a
 * buffer and restores it in finally, so an exception from main never leaves later tests writing
 * into the buffer.
 */
package jalriro;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

public class ReleaseInfoTest {

    private String textOf(Class<?> mainClass) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // The cast to Object passes the array as main's single argument instead of spreading
            // it over invoke's varargs.
            mainClass.getMethod("main", String[].class).invoke(null, (Object) new String[] { "-t" });
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void textViewPrintsEachProjectsOwnRelease() throws Exception {
        String jalriro = textOf(jalriro.AppReleaseInfo.class);
        // The expected lines end in a bare line feed, so the check also fixes the line separator.
        Assert.assertTrue(jalriro, jalriro.contains("Project: JalriRo\n"));
        Assert.assertTrue(jalriro, jalriro.contains("Version: TS-3.2.0\n"));
        Assert.assertTrue(jalriro, jalriro.contains("Build number: 1141\n"));

        String selnerio = textOf(selnerio.AppReleaseInfo.class);
        Assert.assertTrue(selnerio, selnerio.contains("Project: SelneRio\n"));
        Assert.assertTrue(selnerio, selnerio.contains("Build number: 1141\n"));
    }
}
