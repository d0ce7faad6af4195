/*
 * A Swing file chooser filter that accepts only directories and shows itself as "Directories".
 */
package com.valbeza.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DirectoriesFileFilter extends FileFilter 
{

	public boolean accept (File file) {
		boolean accept = false;
		// A null file is rejected, not dereferenced.
		if (file != null) {
           if (file.isDirectory()) {
               accept = true;
           }
		}
       return accept;
    }

   public String getDescription () {
       return "Directories";
   }

}
