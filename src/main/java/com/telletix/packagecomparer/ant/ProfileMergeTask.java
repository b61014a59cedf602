/*
 * Ant task that prints both configured paths, then passes originFile and destinationFile, in that
 * order, to PackageTools.mergeProfile; any exception is rethrown as a BuildException carrying only
 * its message.
 */
package com.telletix.packagecomparer.ant;

import com.telletix.packagecomparer.PackageTools;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ProfileMergeTask extends Task {

private String originFile;
	
	private String destinationFile;
	
	public String getOriginFile() {
		return originFile;
	}

	public void setOriginFile(String originFile) {
		this.originFile = originFile;
	}

	public String getDestinationFile() {
		return destinationFile;
	}

	public void setDestinationFile(String destinationFile) {
		this.destinationFile = destinationFile;
	}

	public void execute() throws BuildException {
		System.out.println(this.originFile);
		// The extra newline leaves a blank line after the two printed paths.
		System.out.println(this.destinationFile + "\n");
		try {
			PackageTools.mergeProfile(this.originFile, this.destinationFile);
		}
		catch(Exception e) {
			throw new BuildException(e.getMessage());
		}
	}
}
