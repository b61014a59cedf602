/*
 * Checks the object comparison of two package directories. Each holds an Account object file and a
 * package.xml naming it, and the CSV output is expected to list every field and validation rule of
 * both sides with its comparison code, field types and origin.
 */
package com.telletix.packagecomparer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LauncherObjectCompareTest {

    @TempDir
    Path dir;

    /**
     * Builds a package directory with objects/Account.object holding the given child elements and
     * a package.xml listing Account as a CustomObject. It returns the package.xml path, which the
     * test passes as a package argument and expects back in the origin column.
     */
    static Path write(Path pkgDir, String fields) throws Exception {
        Files.createDirectories(pkgDir.resolve("objects"));
        Files.writeString(pkgDir.resolve("objects/Account.object"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CustomObject xmlns=\"http://soap.sforce.com/2006/04/metadata\">" + fields + "</CustomObject>");
        return Files.writeString(pkgDir.resolve("package.xml"), PackageToolsTest.pkg("<types><members>Account</members><name>CustomObject</name></types>"));
    }

    @Test
    public void comparesFieldsAndValidationRulesOfSharedObjects() throws Exception {
        String p1 = write(dir.resolve("p1"), "<fields><fullName>Same__c</fullName><type>Text</type></fields>"
                + "<fields><fullName>Case__c</fullName><type>Number</type></fields>"
                + "<fields><fullName>Only1__c</fullName><type>Date</type></fields>"
                + "<validationRules><fullName>Rule</fullName></validationRules>").toString();
        String p2 = write(dir.resolve("p2"), "<fields><fullName>Same__c</fullName><type>Text</type></fields>"
                + "<fields><fullName>CASE__c</fullName><type>Text</type></fields>"
                + "<fields><fullName>Only2__c</fullName><type>Checkbox</type></fields>"
                + "<validationRules><fullName>Rule</fullName></validationRules>"
                + "<validationRules><fullName>Rule2</fullName></validationRules>").toString();
        Path out = dir.resolve("out.csv");

        LauncherObjectCompare.doObjectCompare(p1, p2, out.toString());

        // Exact matches appear once, from p1, while case-only differences appear from both sides.
        // Type1 is the row's own field type and type2 the other side's: Case__c gives Number;Text
        // and CASE__c gives Text;Number. Absent members and validation rules leave both type
        // columns empty.
        assertEquals(List.of("objectName;type;name;compare;type1;type2;origin",
                "Account;Field;Same__c;1;Text;Text;" + p1,
                "Account;Field;Case__c;2;Number;Text;" + p1,
                "Account;Field;Only1__c;0;;;" + p1,
                "Account;Field;CASE__c;2;Text;Number;" + p2,
                "Account;Field;Only2__c;0;;;" + p2,
                "Account;ValidationRule;Rule;1;;;" + p1,
                "Account;ValidationRule;Rule2;0;;;" + p2), Files.readAllLines(out));
    }
}
