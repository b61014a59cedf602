/*
 * Ant task that merges the file at packageFile into the file at outFile. Ant sets both paths
 * through the setters before it calls execute. execute passes both paths and a fresh temp file
 * path to PackageTools.mergePackage, then deletes outFile and copies the temp file over it. Any
 * failure becomes a BuildException holding only the caught exception's message, and the finally
 * block deletes the temp file once it exists.
 */
package com.telletix.packagecomparer.ant;

import com.telletix.packagecomparer.PackageTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class MergeTask extends Task {
	
	private String packageFile;
	private String outFile;
	
	public String getPackageFile() {
		return packageFile;
	}
	public void setPackageFile(String packageFile) {
		this.packageFile = packageFile;
	}
	public String getOutFile() {
		return outFile;
	}
	public void setOutFile(String outFile) {
		this.outFile = outFile;
	}
	
	public void execute() throws BuildException {
		System.out.println(this.packageFile);
		System.out.println(this.outFile);
		File tempFile = null;
		try {
			tempFile = File.createTempFile("tempPackage",".xml");
			String tempFileName = tempFile.getAbsolutePath();
			
			PackageTools.mergePackage(this.packageFile, this.outFile, tempFileName);
			
			File deploymentFile = new File(outFile);
			
			// This runs only after mergePackage returns, so that call still sees the existing file
			// at outFile's path.
			deploymentFile.delete();
			
			copyFileUsingChannel(tempFile, deploymentFile);
			
			tempFile.delete();
			
			System.out.println("");
			System.out.println("");
			System.out.println("" + packageFile + " merged successfully with " + outFile);
		}
		catch(Exception e) {
			throw new BuildException(e.getMessage());
		}
		finally {
			// A failed merge or copy leaves no temp file behind either.
			if (tempFile != null) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Copies all of source into dest with one transferFrom call, starting at position 0 and
	 * running for source's size; opening the FileOutputStream first creates dest or truncates it.
	 */
	private static void copyFileUsingChannel(File source, File dest) throws IOException {
		FileChannel sourceChannel = null;
		FileChannel destChannel = null;
		try {
		    sourceChannel = new FileInputStream(source).getChannel();
		    destChannel = new FileOutputStream(dest).getChannel();
		    destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
		}finally{
		   // Either stream may have failed to open
		   if (sourceChannel != null) {
		       sourceChannel.close();
		   }
		   if (destChannel != null) {
		       destChannel.close();
		   }
		}
	}
}
