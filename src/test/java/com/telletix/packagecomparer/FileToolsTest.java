/*
 * Checks that generating a package.xml from a source tree lists members only from recognised
 * metadata folders. The temporary tree holds one Apex class with its meta file, an unrecognised
 * folder, a dot-prefixed folder and a loose file, and the single expected type shows that the
 * others are skipped.
 */
package com.telletix.packagecomparer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileToolsTest {

    @TempDir
    Path dir;

    @Test
    public void generatesTypesForKnownFoldersOnly() throws Exception {
        Path src = dir.resolve("src");
        Files.createDirectories(src.resolve("classes"));
        Files.createDirectories(src.resolve("unknownFolder"));
        Files.createDirectories(src.resolve(".hidden"));
        Files.createFile(src.resolve("classes/Foo.cls"));
        // The -meta.xml companion must not yield a second member, since the expected output names
        // Foo once.
        Files.createFile(src.resolve("classes/Foo.cls-meta.xml"));
        Files.createFile(src.resolve("unknownFolder/Bar.txt"));
        Files.createFile(src.resolve(".hidden/Baz.cls"));
        Files.createFile(src.resolve("plain.txt"));
        Path out = dir.resolve("package.xml");

        FileTools.generatePackageXML(src.toString(), out.toString());

        assertEquals("<Package xmlns=\"http://soap.sforce.com/2006/04/metadata\">"
                + "<types><members>Foo</members><name>ApexClass</name></types></Package>", PackageToolsTest.flat(out));
    }
}
