package com.valbeza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringArrayStringTest {

    @Test
    public void nestedListsSurviveTheirDelimiters() {
        PropertyList menu = new PropertyList();
        menu.setProperty("longName", "A, b = c % d");
        PropertyList menus = new PropertyList();
        menus.setProperty("first", menu.toString());

        PropertyList back = new PropertyList();
        back.fromString(menus.toString());
        assertEquals("A, b = c % d", back.getPropertyListProperty("first").getProperty("longName"));
    }
}
