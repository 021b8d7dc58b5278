/*
 * Checks WizardUtil's aop.xml text and its placeholder copy, and AspectPanelDescriptor's
 * package-nesting check, which is reached through reflection.
 */
package com.dalvavio.wizard.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;

public class WizardUtilTest {

    @Test
    public void leavesEmptyPackagesOutOfAopXml() {
        // Empty and null package entries are dropped, so only "a" becomes an include, followed by
        // the main class and the ObjectFactory exclude. With the empty and false arguments here,
        // no excludedPointcut is written.
        String xml = WizardUtil.generateAOPXmlString("j2se", "a.Main", new String[] { "", "a", null },
                new String[] { null, "" }, "", false, false, "");
        assertTrue(xml, xml.indexOf("<include within=\"a..*\"/>\n\t\t<include within=\"a.Main\"/>\n\t\t<exclude within=\"*ObjectFactory\"/>") != -1);
        assertFalse(xml, xml.indexOf("excludedPointcut") != -1);
    }

    @Test
    public void replacesTheFirstOccurrenceOfEachPlaceholderInALine() throws Exception {
        File replaced = File.createTempFile("evvelix", ".bat");
        // Each line is processed one placeholder at a time. "@A@ @B@ @A@" becomes "1 @B@ @A@",
        // then "1 @A@ @A@"; the inserted "@A@" is not replaced again because its pass is already
        // done. A newline ends every output line.
        WizardUtil.replaceStrings(new ByteArrayInputStream("@A@ @B@ @A@\n@B@".getBytes()), replaced.getPath(),
                new String[] { "@A@", "@B@" }, new String[] { "1", "@A@" });
        assertEquals("1 @A@ @A@\n@A@\n", new String(Files.readAllBytes(replaced.toPath())));
    }

    @Test
    public void refusesOnlyPackagesInsideOneAnother() throws Exception {
        Method validatePackage = AspectPanelDescriptor.class.getDeclaredMethod("validatePackage",
                new Class[] { String.class, String[].class });
        validatePackage.setAccessible(true);
        AspectPanelDescriptor descriptor = new AspectPanelDescriptor();
        String packages[] = { "com.a", "com.b", "org.a", "com.a" };
        // A list holding the same package, even twice, is accepted; only a package inside another,
        // in either direction, is refused.
        assertEquals(Boolean.TRUE, validatePackage.invoke(descriptor, new Object[] { "com.a", packages }));
        assertEquals(Boolean.FALSE, validatePackage.invoke(descriptor, new Object[] { "com.a", new String[] { "com.a.b" } }));
        assertEquals(Boolean.FALSE, validatePackage.invoke(descriptor, new Object[] { "com.a.b", new String[] { "com.a" } }));
    }
}
