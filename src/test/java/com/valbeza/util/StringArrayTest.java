package com.valbeza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringArrayTest {

    @Test
    public void slotsSkippedBySetItemReadAsNull() {
        StringArray array = new StringArray();
        array.setItem(2, "c");
        assertNull(array.getItem(0));
        assertArrayEquals(new String[] {null, null, "c"}, array.getStrings());
    }
}
