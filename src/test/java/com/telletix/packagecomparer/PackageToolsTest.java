/*
 * Tests comparing, extracting and merging package.xml manifests, and supplies two helpers the
 * other test classes reuse. pkg wraps type entries in a complete manifest with version 42.0, and
 * flat normalises a written XML file so assertions compare one string regardless of declaration or
 * indentation.
 */
package com.telletix.packagecomparer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PackageToolsTest {

    @TempDir
    Path dir;

    static String pkg(String types) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Package xmlns=\"http://soap.sforce.com/2006/04/metadata\">"
                + types + "<version>42.0</version></Package>";
    }

    /** The file's XML without its declaration and without the white space between elements. */
    public static String flat(Path file) throws Exception {
        // Only white space lying between a closing and an opening bracket is removed, so element
        // text is untouched; strip then drops what is left at the ends, such as the newline after
        // the declaration.
        return Files.readString(file).replaceFirst("<\\?xml[^>]*>", "").replaceAll(">\\s+<", "><").strip();
    }

    @Test
    public void compareWritesCodesAndRowsFromBothOrigins() throws Exception {
        Path p1 = Files.writeString(dir.resolve("p1.xml"), pkg("<types><members>Foo</members><members>Bar</members><members>Old</members><name>ApexClass</name></types>"));
        Path p2 = Files.writeString(dir.resolve("p2.xml"), pkg("<types><members>Foo</members><members>bar</members><members>New</members><name>ApexClass</name></types>"));
        Path out = dir.resolve("out.csv");

        PackageTools.compare(p1.toString(), p2.toString(), out.toString());

        // Foo matches exactly (1), Bar and bar differ only in case (2) and are listed from both
        // origins, and Old and New are absent from the other side (0). The exact match Foo is not
        // repeated for p2.
        assertEquals(List.of("type;name;comparision;origin",
                "ApexClass;Foo;1;" + p1, "ApexClass;Bar;2;" + p1, "ApexClass;Old;0;" + p1,
                "ApexClass;bar;2;" + p2, "ApexClass;New;0;" + p2), Files.readAllLines(out));
    }

    @Test
    public void extractListsOnlyKnownTypesInTheirOrder() throws Exception {
        Path p = Files.writeString(dir.resolve("p.xml"), pkg("<types><members>Account</members><name>CustomObject</name></types>"
                + "<types><members>X</members><name>NotAType</name></types><types><members>Foo</members><name>ApexClass</name></types>"));
        Path out = dir.resolve("out.csv");

        PackageTools.extract(p.toString(), out.toString());

        // NotAType is dropped, and ApexClass comes before CustomObject although the manifest lists
        // CustomObject first.
        assertEquals(List.of("type;name", "ApexClass;Foo", "CustomObject;Account"), Files.readAllLines(out));
    }

    @Test
    public void mergePackageMayWriteOverEitherInput() throws Exception {
        // Both inputs are rewritten on each pass because the previous pass overwrote one of them.
        // Writing over either input must still give the union, with Bar before Foo.
        for (String dest : List.of("p2.xml", "p1.xml")) {
            Path p1 = Files.writeString(dir.resolve("p1.xml"), pkg("<types><members>Foo</members><name>ApexClass</name></types>"));
            Path p2 = Files.writeString(dir.resolve("p2.xml"), pkg("<types><members>Bar</members><name>ApexClass</name></types>"));

            PackageTools.mergePackage(p1.toString(), p2.toString(), dir.resolve(dest).toString());

            assertEquals("<Package xmlns=\"http://soap.sforce.com/2006/04/metadata\"><types><members>Bar</members><members>Foo</members>"
                    + "<name>ApexClass</name></types><version>42.0</version></Package>", flat(dir.resolve(dest)));
        }
    }
}
