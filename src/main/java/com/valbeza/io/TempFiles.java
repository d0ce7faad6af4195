package com.valbeza.io;

import com.valbeza.runtime.OS;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Keep track of temporary files and directories for later cleanup.
 * Use getFile() to register your temp files when needed.
 */
public class TempFiles
{

	/**
	 * Every element must be a File, because delete() casts each one.
	 */
	static List files = new Vector();
	static boolean cleanupEnabled = true;
	static File defaultDirectory = null;

	public static void makeDirs(String dirName)
	{
		makeDirs(new File(dirName));
	}

	public static void makeDirs(File tempDir)
	{
		if ( tempDir.exists() == false )
		{
			// The directory is registered before its missing parents, so "a/b/c" is added as c, b,
			// a. In delete() this order removes children before parents.
			add(tempDir);
			String tempDirParentName = tempDir.getParent();
			if ( tempDirParentName != null )
			{
				makeDirs(tempDirParentName);
			}
			tempDir.mkdir();
		}
	}

	public static void add(String path)
	{
		add(new File(path));
	}
	
	/**
	 * Unlike add(File), this adds even when cleanup is disabled and does not check element types.
	 */
	public static void add(List paths)
	{
		Iterator i = paths.iterator();
		while ( i.hasNext() )
		{
			Object o = i.next();
			files.add(o);
		}
	}

	/**
	 * Call this function to register your temp files for cleanup
	 * @param tempFile the file to be deleted later
	 */
	public static void add(File tempFile)
	{
		// While cleanup is disabled, files are simply not recorded, and nothing registered earlier
		// is removed.
		if ( cleanupEnabled )
		{
			debug("Added " + tempFile.getPath());
			files.add(tempFile);
		}
	}

	/**
	 * Delete the temp files.  Records the list of files not deleted
	 */
	public static void delete()
	{
		List notDeleted = new Vector();
		// First pass, try to delete non-directories
		for (int i = 0; i < files.size(); i++)
		{
			File tempFile = (File) files.get(i);
			if ( tempFile.isDirectory() == false )
			{
				if ( tempFile.delete() == true )
				{
					debug("Deleted " + tempFile.getPath());
				}
				else
				{
					debug("Unable to delete " + tempFile.getPath());
					// Add it to the list of files not deleted.
					notDeleted.add(tempFile);
				}
			}
		}
		// Second pass.  Delete directories, making sure they are empty if they're to be deleted.
		for (int i = 0; i < files.size(); i++)
		{
			File tempFile = (File) files.get(i);
			if (  tempFile.isDirectory() )
			{
				// File.delete fails on a non-empty directory, so subdirectories are removed first,
				// depth first.
				deleteEmptySubdirs(tempFile, notDeleted);
				if ( tempFile.delete() == true )
				{
					debug("Deleted directory " + tempFile.getPath());
				}
				else
				{
					debug("Unable to delete directory " + tempFile.getPath());
					// Add it to the list of files not deleted.
					notDeleted.add(tempFile);
				}
			}
		}
		// Record the directories and files not deleted.
		files = notDeleted;
	}

	/**
	 * Set the default directory to the name passed in.
	 * @param dirName the name of the new default directory
	 */
	public static void setDefaultDirectory(String dirName)
	{
		setDefaultDirectory(new File(dirName));
	}

	/**
	 * Set the default directory to be used when a full path to the file is not
	 * specified.
	 * @param newDefault the new default directory
	 */
	public static void setDefaultDirectory(File newDefault)
	{
		defaultDirectory = newDefault;
	}

	/**
	 * Get the current default directory.
	 * If it is unset, set it to the current working directory.
	 * @return the default directory
	 */
	public static File getDefaultDirectory()
	{
		// The working directory is read once and cached; passing null to setDefaultDirectory makes
		// the next call read it again.
		if ( defaultDirectory == null )
		{
			// If the default directory has not been set,
			// set it to the current working directory.
			// For a Web application, this should point to
			// a web-server permitted R/W directory.
			String userDir = System.
				getProperty("user.dir", ".");
			defaultDirectory = new File(userDir);
		}
		return defaultDirectory;
	}

	/**
	 * Get a file object based on the file passed in.
	 * @param relativeFile A relative filename
	 * @return A fully-qualified file, using the default directory.
	 */
	public static File getFile(File relativeFile)
	{
		return getFile(relativeFile.getPath());
	}

	/**
	 * Get a file object based on the name passed in.
	 * @param relativeFileName A relative filename
	 * @return A fully-qualified, using the default directory, if necessary.
	 */
	public static File getFile(String relativeFileName)
	{
		File relativeFile = null;
		// Treated as absolute if it starts with the separator or, on Windows, has ':' at index 1,
		// as in "C:\\tmp\\a". "logs/a.txt" instead resolves under the default directory.
		if ( relativeFileName.startsWith(File.separator) ||
			( OS.isWindows() && relativeFileName.indexOf(":") == 1 ) ) // Looking for a drive letter, e.g. "C:[rest of file]"
		{
			relativeFile = new File(relativeFileName);
		}
		else
		{
			File parentFile = getDefaultDirectory();
			relativeFile = new File(parentFile, relativeFileName);
		}	
		// Every file handed out here is registered for cleanup, provided cleanup is enabled.
		add(relativeFile);
		return relativeFile;
	}

	static void deleteEmptySubdirs(File f, List notDeleted)
	{
		String[] kids = f.list();
		for (int i = 0; i < kids.length; i++)
		{
			File kid = new File(f, kids[i]);
			if ( kid.isDirectory() )
			{
				deleteEmptySubdirs(kid, notDeleted);
				if ( kid.delete() == true )
				{
					debug("Deleted directory " + kid.getPath());
				}
				else
				{
					debug("Unable to delete directory " + kid.getPath());
					notDeleted.add(kid);
				}
			}
		}
	}
	
	public static void setCleanupEnabled(boolean enabled)
	{
		cleanupEnabled = enabled;
	}
	
	public static boolean getCleanupEnabled()
	{
		return cleanupEnabled;
	}

	static void debug(String s)
	{
		// The log is created on first use.
		if ( log == null )
		{
			log = new Log("tempFiles");
		}
		if ( log != null )
		{
			log.write("TempFiles: " + s);
		}
	}

	static Log log;

}
