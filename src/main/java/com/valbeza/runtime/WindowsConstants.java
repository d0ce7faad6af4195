package com.valbeza.runtime;

/**
 * Constants shared by the Windows classes. None is read by name yet.
 */
public interface WindowsConstants {
}
