/*
 * Runs the two custom Ant tasks through a real Ant project built from a generated build file. It
 * checks that the package merge adds one manifest's members to another, and that the profile merge
 * moves permission blocks from an origin profile into a destination profile, failing when the
 * destination lacks that kind of block.
 */
package com.telletix.packagecomparer.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import com.telletix.packagecomparer.PackageToolsTest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AntTasksTest {

    @TempDir
    Path dir;

    /** Runs the default target of a build file that defines both tasks. */
    void runAnt(String body) throws Exception {
        // The tasks are registered as mergePackage and mergeProfile, so each test supplies only
        // the task elements for target t.
        Path build = Files.writeString(dir.resolve("build.xml"), "<project default=\"t\">"
                + "<taskdef name=\"mergePackage\" classname=\"" + MergeTask.class.getName() + "\"/>"
                + "<taskdef name=\"mergeProfile\" classname=\"" + ProfileMergeTask.class.getName() + "\"/>"
                + "<target name=\"t\">" + body + "</target></project>");
        Project project = new Project();
        // init loads Ant's core task definitions and must come before configureProject parses the
        // build file.
        project.init();
        ProjectHelper.configureProject(project, build.toFile());
        project.executeTarget(project.getDefaultTarget());
    }

    @Test
    public void mergeTaskAddsMembersOfPackageFileToOutFile() throws Exception {
        Path from = Files.writeString(dir.resolve("from.xml"), "<Package><types><members>Foo</members><members>Bar</members><name>ApexClass</name></types>"
                + "<types><members>Account</members><name>CustomObject</name></types><version>42.0</version></Package>");
        // Existing members keep their place and new ones follow: Foo stays first, Bar is appended
        // after it, and CustomObject becomes a new types block. The output gains the metadata
        // namespace, though neither input has one.
        Path out = Files.writeString(dir.resolve("out.xml"), "<Package><types><members>Foo</members><name>ApexClass</name></types><version>42.0</version></Package>");

        runAnt("<mergePackage packageFile=\"" + from + "\" outFile=\"" + out + "\"/>");

        assertEquals("<Package xmlns=\"http://soap.sforce.com/2006/04/metadata\">"
                + "<types><members>Foo</members><members>Bar</members><name>ApexClass</name></types>"
                + "<types><members>Account</members><name>CustomObject</name></types><version>42.0</version></Package>", PackageToolsTest.flat(out));
    }

    @Test
    public void profileMergeTaskReplacesInsertsAndFailsWithoutAnchor() throws Exception {
        Path orig = Files.writeString(dir.resolve("orig.profile"), "<Profile>"
                + "<fieldPermissions><editable>true</editable><field>Account.A__c</field></fieldPermissions>"
                + "<fieldPermissions><editable>true</editable><field>Account.B__c</field></fieldPermissions></Profile>");
        Path dest = Files.writeString(dir.resolve("dest.profile"), "<Profile>"
                + "<fieldPermissions><editable>false</editable><field>Account.A__c</field></fieldPermissions>"
                + "<userPermissions><enabled>true</enabled><name>ApiEnabled</name></userPermissions></Profile>");
        // The same task element runs twice, first against a destination with a fieldPermissions
        // block and then against one without.
        String task = "<mergeProfile originFile=\"" + orig + "\" destinationFile=\"" + dest + "\"/>";

        runAnt(task);

        // The A__c entry now carries the origin's editable true, the origin's B__c entry lands
        // before it, and userPermissions is left unchanged.
        assertEquals("<Profile>"
                + "<fieldPermissions><editable>true</editable><field>Account.B__c</field></fieldPermissions>"
                + "<fieldPermissions><editable>true</editable><field>Account.A__c</field></fieldPermissions>"
                + "<userPermissions><enabled>true</enabled><name>ApiEnabled</name></userPermissions></Profile>", PackageToolsTest.flat(dest));

        // Without any fieldPermissions block in the destination, the origin's blocks have no
        // anchor, so the task throws a BuildException.
        Files.writeString(dest, "<Profile><userPermissions><enabled>true</enabled><name>ApiEnabled</name></userPermissions></Profile>");
        BuildException e = assertThrows(BuildException.class, () -> runAnt(task));
        assertEquals("fieldPermissions not found in destination file", e.getMessage());
    }
}
