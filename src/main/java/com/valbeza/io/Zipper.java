/*
 * Unzips an archive stream into a directory, zips a directory's entries into an archive stream,
 * and caches opened ZipFile objects by name. Unzipping records each written file and each
 * directory it creates in a static list, which cleanupFiles deletes newest-first and then empties.
 * The string, File and stream overloads all feed into the ZipInputStream and ZipOutputStream
 * versions. Messages go to a log created on first use and are also shown on the optional text
 * display.
 */
package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zipper
{

	public static void unzipFiles(String zipFileName)
		throws Exception
	{
		// The "user.dir" property is the process working directory, so entries land relative to
		// it.
		Zipper.unzipFilesToDirectory(zipFileName, System.getProperty("user.dir"));
	}

	public static void unzipFilesToDirectory(String zipFileName, File dir)
		throws Exception
	{
		Zipper.unzipFilesToDirectory(zipFileName, dir.getPath());
	}

	public static void unzipFilesToDirectory(String zipFileName, String dirName)
		throws Exception
	{
		InputStream is = new FileInputStream(zipFileName);
		Zipper.unzipFilesToDirectory(is, dirName);
	}

	public static void unzipFilesToDirectory(InputStream is, String dirName)
		throws Exception
	{
		ZipInputStream zip = new ZipInputStream(is);
		Zipper.unzipFilesToDirectory(zip, dirName);
		is.close();
	}

	public static void unzipFilesToDirectory(ZipInputStream zip, String dirName)
		throws Exception
	{
		ZipEntry entry = zip.getNextEntry();
		while ( entry != null )
		{
			// entry.getName() returns '/' instead of system's File.separatorChar
			String entryName = entry.getName().replace('/',File.separatorChar);
			log("Unzipping " + entryName);
			File targetFile = new File(dirName, entryName);
			// Canonical paths resolve ".." parts and links, so an entry such as "../x" resolves
			// outside dirName and is rejected before any directory or file is created for it.
			if ( isInsideDirectory(new File(dirName, "."), targetFile) == false )
			{
				throw new IOException("Archive entry is outside of the target directory: " + entry.getName());
			}
			// Make sure the parent directories exist
			if ( targetFile.getParent() != null )
			{
				// Zipper's own makeDirs records each missing parent in Zipper's cleanup list, not
				// in TempFiles.
				makeDirs(targetFile.getParent());
			}
			// A directory entry is made as a directory
			if ( entry.isDirectory() )
			{
				makeDirs(targetFile.getPath());
			}
			// Only plain files are registered for cleanup and written; directories were
			// registered by makeDirs.
			if ( targetFile.isDirectory() == false )
			{
				// The file is registered before it is written, so a file left half-written by a
				// failed write is still deleted by cleanupFiles.
				Zipper.addToCleanupFiles(targetFile);
				// Write the data to the file:
				FileOutputStream os = new FileOutputStream(targetFile);
				final int BUFFER_SIZE = 50000;
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				len = zip.read(buffer, 0, BUFFER_SIZE);
				while ( len >= 0 )
				{
					os.write(buffer, 0, len);
					if ( zip.available() > 0 )
					{
						len = zip.read(buffer, 0, BUFFER_SIZE);
	 				}
					else
					{
						len = 0;
					}
				}
				os.close();
			}
			// Initiate a read of the next entry
			zip.closeEntry();
			entry = zip.getNextEntry();
			// Let other threads (read: repaint thread) have some time
			TimeSharer.yield();
		}
		// Closing the ZipInputStream also closes the stream it wraps.
		zip.close();
	}

	private static boolean isInsideDirectory(File dir, File target)
		throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// The trailing separator stops a sibling with a shared prefix from matching: for base
		// "/tmp/out", "/tmp/out2/a" fails while "/tmp/out/a" passes. The equality case accepts the
		// target directory itself.
		return path.equals(base) || path.startsWith(prefix);
	}

	public static void zipFilesFromDirectory(String zipFileName, File dir)
		throws Exception
	{
		zipFilesFromDirectory(zipFileName, dir.getPath());
	}

	public static void zipFilesFromDirectory(String zipFileName, String dirName)
		throws Exception
	{
		FileOutputStream fos = new FileOutputStream(zipFileName);
		Zipper.zipFilesFromDirectory(fos, dirName);
	}

	public static void zipFilesFromDirectory(OutputStream os, String dirName)
		throws Exception
	{
		ZipOutputStream zos = new ZipOutputStream(os);
		Zipper.zipFilesFromDirectory(zos, dirName);
		os.close();
	}

	public static void zipFilesFromDirectory(ZipOutputStream zos, String dirName)
		throws Exception
	{
		zipFilesFromDirectory(zos, dirName, true);
	}

	/**
	 * Passing close as false leaves zos open so the caller can add more entries before closing it.
	 */
	public static void zipFilesFromDirectory(ZipOutputStream zos, String dirName, boolean close)
		throws Exception
	{
		File dir = new File(dirName);
		String[] fileNames = dir.list();
		for (int i = 0; i < fileNames.length; i++)
		{
			String fileName = fileNames[ i ];
			File file = new File(dir, fileName);
			// Each name directly under dir is handed to FileSystem together with dir and the open
			// stream.
			FileSystem.copyFileToZipStream(file, fileName, dir, zos);
		}
		if ( close == true )
		{
			zos.close();
		}
	}

	public static void setTextDisplay(TextDisplayable disp)
	{
		Zipper.textDisplay = disp;
	}

	public static TextDisplayable getTextDisplay()
	{
		return Zipper.textDisplay;
	}

	/**
	 * Same as TempFiles.makeDirs, but it registers in Zipper's own list. Each directory is added
	 * after its missing parents, so "a/b/c" adds a, then b, then c.
	 */
	static void makeDirs(String dirName)
	{
		File tempDir = new File(dirName);
		if ( tempDir.exists() == false )
		{
			String tempDirParentName = tempDir.getParent();
			if ( tempDirParentName != null )
			{
				makeDirs(tempDirParentName);
			}
			addToCleanupFiles(tempDir);
			tempDir.mkdir();
		}
	}

	/**
	 * Returns the cached ZipFile for this exact name string, opening and caching it if the file
	 * exists. Returns null, and never throws, when the file is missing or cannot be opened.
	 */
	public static ZipFile getZipFile(String zipFileName)
	{
		ZipFile zipFile = null;
		try
		{
			// Try to get it from the cache
			zipFile = (ZipFile) Zipper.zipFileCache.get(zipFileName);
			if ( zipFile == null )
			{
				// If it's not in the cache, then create one.
				if ( (new File(zipFileName)).exists() == true )
				{
					zipFile = new java.util.zip.ZipFile(zipFileName);
				}
			}
			if ( zipFile != null )
			{
				// If we have a valid zip file object, store it in the cache
				Zipper.zipFileCache.put(zipFileName, zipFile);
			}
			else
			{
				logBadZipFile(zipFileName);
			}
		}
		catch (Throwable t)
		{
			logBadZipFile(zipFileName);
			log(t);
		}
		return zipFile;
	}

	public static ZipEntry getZipEntry(ZipFile zipFile, String path)
	{
		ZipEntry zipEntry = null;
		try
		{
			if ( zipFile != null )
			{
				zipEntry = zipFile.getEntry(path);
				// In case they're using Windows-native paths
				if ( zipEntry == null )
				{
					// Archive entry names use '/', so a native path such as "img\a.png" on Windows
					// is retried as "img/a.png".
					zipEntry = zipFile.getEntry(path.replace(File.separatorChar,'/'));
				}
				if ( zipEntry == null )
				{
					log("Unable to get entry from archive: " + path + " from " + zipFile.getName());
				}
			}
		}
		catch (Throwable t)
		{
			log("Error getting entry from archive: " + path + " from " + zipFile.getName());
			log(t);
		}
		return zipEntry;
	}

	static Hashtable zipFileCache = new Hashtable();
	static List badZipFileCache = new Vector();

	/**
	 * The bad-name list only suppresses repeated messages; getZipFile still retries the name on
	 * every call.
	 */
	static void logBadZipFile(String zipFileName)
	{
		if ( Zipper.badZipFileCache.contains(zipFileName) == false )
		{
			Zipper.badZipFileCache.add(zipFileName);
			log("Unable to open zip file: " + zipFileName);
		}
	}

	public static void addToCleanupFiles(String tempFile)
	{
		addToCleanupFiles(new File(tempFile));
	}

	/**
	 * Zipper keeps its own list, separate from TempFiles, and only cleanupFiles deletes what is
	 * registered here.
	 */
	public static void addToCleanupFiles(File tempFile)
	{
		if ( Zipper.files == null )
		{
			Zipper.files = new Vector();
		}
		Zipper.files.add(tempFile);
	}

	/**
	 * Deletes in reverse registration order, so files go before the directories made for them,
	 * and ignores failures. The list is then emptied, so failed deletions are never retried.
	 */
	public static void cleanupFiles()
	{
		if ( Zipper.files != null )
		{
			// Starting the iterator at size() and walking back removes a file before the
			// directories made for it, so those directories are empty when their turn comes.
			ListIterator i = Zipper.files.listIterator(Zipper.files.size());
			while ( i.hasPrevious() == true )
			{
				File tempFile = (File) i.previous();
				tempFile.delete();
				TimeSharer.yield();
			}
			Zipper.files = new Vector();
		}
	}

	/**
	 * Plain messages go to the log file and to the text display if one is set; logged Throwables
	 * go only to the file.
	 */
	private static final void log(String s)
	{
		startLog();
		zipLog.write(s);
		if ( Zipper.textDisplay != null )
		{
			Zipper.textDisplay.displayText(s);
		}
	}

	private static final void log(Throwable t)
	{
		startLog();
		zipLog.write(t);
	}

	/**
	 * The log is created once and placed in TempFiles' default directory, which falls back to the
	 * working directory when unset.
	 */
	private static final void startLog()
	{
		if ( zipLog == null )
		{
			File tempDir = TempFiles.getDefaultDirectory();
			if ( tempDir != null )
			{
				zipLog = new Log(tempDir.toString(), "zipper");
			}
			else
			{
				zipLog = new Log("zipper");
			}
		}
	}

	static Log zipLog;

	static TextDisplayable textDisplay;

	static List files = new Vector();

}
