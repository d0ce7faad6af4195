package com.valbeza.lang;

import com.valbeza.io.FileSystem;
import com.valbeza.io.TempFiles;
import com.valbeza.util.DataFinder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

public class LangUtilities
{
	/**
	 * Convenience function to get the image, placing the description in the image icon.
	 *
	 * @param filename the name of the image resource
	 * @param description the description for the icon, may be null
	 * @return imageicon, which might be null.
	 */
	public static ImageIcon getImageIcon(String filename,
										 String description)
	{
		ImageIcon icon = null;
		boolean copied = true;
		try
		{
			File dir = TempFiles.getDefaultDirectory();
			File currentDirectory = new File(System.getProperty("user.dir", "."));
			// When the temp directory is just the working directory, icons go to user.home
			// instead, or to the working directory if user.home is unset. The two paths are
			// compared as strings.
			if ( dir.getPath().equals(currentDirectory.getPath()) )
			{
				dir = new File(System.getProperty("user.home", currentDirectory.getPath()));
			}
			File temp = new File(dir, filename);
			// deleteOnExit is requested only for files this call is about to create, so icon files
			// that already exist are left on disk.
			if ( temp.exists() == false )
			{
				// Remove the copied icon file when the program exits
				temp.deleteOnExit();
			}
			// copied starts true, so an icon already on disk is used without copying it again.
			if ( temp.exists() == false )
			{
				try
				{
					// Copy the file out to the file system as an icon to be
					// used by the GUI.
					copied = FileSystem.getResourceAsFile(filename, temp.getPath());
				}
				catch ( Throwable t )
				{
					copied = false;
				}
			}
			if ( copied == true )
			{
				icon = new ImageIcon(temp.getPath());
			}
			// An empty description is not applied.
			if ( icon != null &&
				 description != null &&
				 description.length() > 0 )
			{
				icon.setDescription(description);
			}
		}
		catch ( Throwable e )
		{
			// Ignored; no icon is returned.
		}
		return icon;
	}

	/**
	 * Gets a class resource as a file.  The file name of the path
	 * is used to open the resource, and the full path is used as
	 * the file target.
	 * @param path The target path where the file is to be written.
	 */
	public static boolean getResourceAsFile(String path)
	{
		boolean created = false;
		try
		{
			File file = new File(path);
			// Only the last name segment is used as the resource name, so "/tmp/x/logo.png" loads
			// resource "logo.png".
			String name = file.getName();
			InputStream is = getResourceAsStream(name);
			if ( is != null )
			{
				FileSystem.copyStreamToFile(is, path);
				created = true;
			}
			else
			{
				rememberError("Unable to get resource " + name + " as file " + path);
			}
		}
		catch ( Throwable t )
		{
			rememberError(t);
		}
		return created;
	}

	public static URL getResource(String name)
	{
		LangUtilities utilities = new LangUtilities();
		Class<?> c = utilities.getClass();
		// A name without a leading '/' resolves against this class's package; a leading '/'
		// resolves from the classpath root.
		return c.getResource(name);
	}

	public static InputStream getResourceAsStream(String name)
	{
		// Three sources are tried in order: DataFinder, then the class loader, then the resource
		// URL. The result is null if none yields a stream.
		InputStream is = DataFinder.getStream(name);
		boolean tried = true;
		if ( is == null )
		{
			try
			{
				LangUtilities utilities = new LangUtilities();
				Class<?> c = utilities.getClass();
				is = c.getResourceAsStream(name);
			}
			catch ( Throwable t )
			{
				tried = false;
			}
		}
		if ( is == null ||
			 tried == false )
		{
			try
			{
				URL url = getResource(name);
				if ( url != null )
				{
					is = url.openStream();
				}
			}
			catch ( Throwable t )
			{
				tried = false;
				rememberError(t);
			}
		}
		return is;
	}

	/**
	 * This error state is static and shared by all callers; the last write wins, and a later
	 * success does not clear it.
	 */
	static Throwable lastException;
	static String lastError;

	/**
	 * @return true if there is error information recorded, otherwise false.
	 */
	public static boolean isError()
	{
		boolean error = false;
		if ( lastException != null ||
			 lastError != null )
		{
			error = true;
		}
		return error;
	}

	/**
	 * Get the last exception.  Returns null if there is none.
	 *
	 * @result the last exception
	 */
	public static Throwable getLastException()
	{
		return lastException;
	}

	/**
	 * Get the last error message.  Returns null if there is none.
	 *
	 * @result the last error message
	 */
	public static String getLastError()
	{
		return lastError;
	}

	/**
	 * Forget the Throwable or error message, if any.
	 */
	public static void clearError()
	{
		lastException = null;
		lastError = null;
	}

	/**
	 * Remember a Throwable object and its text as the error message.
	 *
	 * @param t the Throwable to be recorded
	 */
	public static void rememberError(Throwable t)
	{
		lastException = t;
		lastError = t.toString();
	}

	/**
	 * Remember an error message, clearing any recorded Throwable.
	 *
	 * @param s the error message
	 */
	public static void rememberError(String s)
	{
		// A message-only error discards any Throwable recorded earlier.
		lastException = null;
		lastError = s;
	}

	/**
	 * Remember an error message and a Throwable object.
	 *
	 * @param msg the error message
	 * @param t the Throwable to be recorded
	 */
	public static void rememberError(String msg,Throwable t)
	{
		lastException = t;
		lastError = msg;
	}

}
