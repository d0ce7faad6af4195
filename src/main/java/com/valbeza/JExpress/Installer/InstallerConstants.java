package com.valbeza.JExpress.Installer;

/**
 * Constants shared by the installer's panels. None is read by name yet.
 */
public interface InstallerConstants {
}
