/*
 * Runs TextTemplate.main on temporary files. It checks rendered output for substituted values,
 * defaults given after ==, negation with !, include tags and multi-line values, and the
 * TemplateException message for a variable left without a value.
 */
package com.caldadex.ana.utils.text;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextTemplateTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainRendersValuesDefaultsNegationAndIncludes() throws Exception
    {
        File inc = write("inc.txt", "included ${name}\n");
        File tpl = write("page.txt", "Hello ${name} from ${site==home}!\nflag ${!on}\n  <include file=\""
            + inc.getAbsolutePath() + "\"/> after\n\t  ${list}\n");

        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // After the template path, the arguments come as name and value pairs; site is left
            // out, so its default is used.
            TextTemplate.main(new String[] {tpl.getAbsolutePath(), "name", "Ann", "on", "true", "list", "a\nb"});
        } finally {
            System.setOut(old);
        }
        // a value's later lines get the whitespace in front of its placeholder, in order
        assertEquals("Hello Ann from home!\nflag false\n  included Ann after\n\t  a\n\t  b\n", buf.toString());
    }

    @Test
    public void missingValueFailsNamingTheVariable() throws Exception
    {
        File tpl = write("t.txt", "one\ntwo\na ${x} b\n");
        try {
            TextTemplate.main(new String[] {tpl.getAbsolutePath()});
            fail("rendered without a value");
        } catch (TemplateException e) {
            // The message names the placeholder, the file and a position whose line, 3, is where
            // ${x} sits in the template.
            assertEquals("unspecified value for ${x} in " + tpl.getAbsolutePath() + " at 3:2", e.getMessage());
        }
    }

    /**
     * Creates each file under the rule's temporary folder, which JUnit removes after the test.
     */
    private File write(String name, String text) throws Exception
    {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }
}
