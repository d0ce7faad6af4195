package com.valbeza.util;

/**
 * A long operation that can be told to stop.
 */
public interface Cancelable {

    public void setCancel(boolean cancel);

    public boolean isCanceled();
}
