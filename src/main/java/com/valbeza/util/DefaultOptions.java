/*
 * Keeps options in one file, by default default.options in the working directory, or inside the
 * directory set by setDefaultDirectory when that name is non-empty. load and save report failure
 * only through the optional Log, which gets a message naming the file.
 */
package com.valbeza.util;

import com.valbeza.io.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DefaultOptions extends PropertyList {
	Log errorLog;
	String defaultDirName, defaultOptionsFilename;

	public void load() {
		try {
			File inFile;
			if(defaultDirName != null && defaultDirName.length() > 0)
				inFile = new File(defaultDirName, defaultOptionsFilename);
			else
				inFile = new File(defaultOptionsFilename);
			FileInputStream in = new FileInputStream(inFile);
			// PropertyList.load(InputStream) clears the existing entries before reading and keeps
			// read errors in lastError instead of throwing, so those errors do not reach the catch
			// below.
			super.load(in);
			in.close();
		}
		catch(Throwable t) {
			logError("Unable to load options from file " + defaultOptionsFilename);
		}
	}

	public void save() {
		try {
			File outFile;
			if(defaultDirName != null && defaultDirName.length() > 0)
				outFile = new File(defaultDirName, defaultOptionsFilename);
			else
				outFile = new File(defaultOptionsFilename);
			FileOutputStream out = new FileOutputStream(outFile);
			super.save(out, "Default Options");
			out.close();
		}
		catch(Throwable t) {
			logError("Unable to save options to file " + defaultOptionsFilename);
		}
	}

	public void setDefaultDirectory(String dirname) {
		defaultDirName = dirname;
	}

	public void setDefaultOptionsFilename(String filename) {
		defaultOptionsFilename = filename;
	}

	private final void logError(String m) {
		if(errorLog != null)
			errorLog.write(m);
	}

	private final void initDefaults() {
		defaultDirName = "";
		defaultOptionsFilename = "default.options";
	}

	public DefaultOptions() {
		initDefaults();
	}

	public DefaultOptions(Log errorLog) {
		initDefaults();
		this.errorLog = errorLog;
	}
}
