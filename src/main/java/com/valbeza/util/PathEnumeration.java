package com.valbeza.util;

import java.io.File;
import java.util.Enumeration;

/**
 * Splits a path at each separator, in order; empty entries come back as empty strings, e.g. "a::b"
 * gives "a", "", "b".
 */
public class PathEnumeration implements Enumeration
{
	String path;
	String pathSeparator;
	int start, end;

	public void setPath(String newPath)
	{
		path = newPath;
		start = 0;
		end = path.indexOf(pathSeparator);
		if(end < 0) // there are no more separators; use the entire string
			end = path.length();
	}

	/**
	 * Call before setPath, which uses the separator to find the first entry.
	 */
	public void setPathSeparator(String pathSeparator)
	{
		this.pathSeparator = pathSeparator;
	}

	public boolean hasMoreElements()
	{
		boolean hasMore = false;

		if(start < path.length())
			hasMore = true;

		return hasMore;
	}

	/**
	 * Call only while hasMoreElements is true.
	 */
	public Object nextElement()
	{
		String nextItem = path.substring(start, end);
		start = end+1;
		if(start < path.length()) {
			end = path.indexOf(pathSeparator, start);
			if(end < 0) // there are no more separators; use the entire string
				end = path.length();
		}

		return nextItem;
	}

	/**
	 * path stays null until setPath is called.
	 */
	public PathEnumeration()
	{
		pathSeparator = File.pathSeparator;
		start = 0;
		end = 0;
	}

	public PathEnumeration(String newPath)
	{
		path = newPath;
		pathSeparator = File.pathSeparator;
		start = 0;
		end = path.indexOf(pathSeparator);
		if(end < 0) // there are no more separators; use the entire string
			end = path.length();
	}
}
