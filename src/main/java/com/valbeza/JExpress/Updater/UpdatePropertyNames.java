package com.valbeza.JExpress.Updater;

/**
 * Names of the updater's properties. None is read by name yet.
 */
public interface UpdatePropertyNames {
}
