package com.valbeza.util;

import java.awt.List;
import java.util.Enumeration;
import java.util.Vector;

/**
*
* Sort
* Sorts an Array, Vector or List of strings
* Uses selection sort algorithm
*
*/

public class Sort {

	public synchronized static void Strings(String[] items) {
		sort(items, items.length);
	}

	public synchronized static void Strings(String[] items, int count) {
		sort(items, count);
	}

	/**
	 * Sorts only when the first element is a String. Other elements are replaced by String copies
	 * of their toString, and an empty Vector is left untouched.
	 */
	public synchronized static void Vector(Vector items) {
		if(items.size() > 0 && items.elementAt(0) instanceof String){
			String[] strings = new String[items.size()];
			Enumeration e = items.elements();
			int i=0;
			while(e.hasMoreElements()) {
				strings[i++] = new String(e.nextElement().toString());
			}
			Strings(strings);
	
			// Refill items from list
			items.removeAllElements();
			for(i=0;i<strings.length;i++) {
				items.addElement(strings[i]);
			}
		}
	}

	public synchronized static void List(List items) {
		// Convert itmes into an array for sort()
		String[] strings = new String[items.countItems()];
		for(int i=0;i<items.countItems();i++) {
			strings[i] = new String(items.getItem(i));
		}

		// Do the sort
		sort(strings, strings.length);

		// Refill items from list
		items.clear();
		for(int i = 0; i < strings.length; i++) {
			items.addItem(strings[i]);
		}
	}

	/**
	 * A non-String element throws ClassCastException before clear, so the list is then left
	 * unchanged.
	 */
	public synchronized static void List(java.util.List<?> items) {
		// Convert itmes into an array for sort()
		String[] strings = new String[items.size()];
		for(int i = 0; i < items.size(); i++) {
			strings[i] = new String((String) items.get(i));
		}

		// Do the sort
		sort(strings, strings.length);

		// Refill items from list
		items.clear();
		for(int i = 0; i < strings.length; i++) {
			((java.util.List<String>) items).add(strings[i]);
		}
	}

	/**
	 * Selection sort, ascending by String.compareTo, so it is case-sensitive by character code.
	 * Only the first count slots move, and a null among them throws.
	 */
	static synchronized void sort(String[] items, int count) {
		for(int i = 0; i < count - 1; i++) {
			int indexSmallest = i;
			for(int j = i + 1; j < count; j++) {
				if(items[j].compareTo(items[indexSmallest]) < 0) {
					indexSmallest = j;
				}
			}
			if(indexSmallest > i) {
				String tmp      = items[i];
				items[i]        = items[indexSmallest];
				items[indexSmallest] = tmp;
			}
		}
	}
}
