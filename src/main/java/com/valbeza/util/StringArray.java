/*
 * Keeps an ordered, growable list of strings in an array plus a count, where only the first count
 * slots are live and anything past them is ignored. addItem grows the array in steps of
 * DeltaStrings through checkArraySpace, while setItem and setStrings never add spare room. Values
 * are copied with new String when stored through setItem, addItem and setStrings, and when read
 * through getItem and getStrings. Every public method locks the instance, and checkArraySpace is
 * only reached from locked methods.
 */
package com.valbeza.util;

import com.valbeza.ui.UiUtilities;

import java.awt.List;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

public class StringArray {

	/**
	 * Drops all contents and starts over with capacity DeltaStrings (2000) and count 0.
	 */
	private final void resetStrings() {
		strings = new String[ DeltaStrings ];
		count = 0;
	}

	public synchronized String getItem(int index) {
		String item = null;
		// Out-of-range indexes and slots never set return null rather than throwing.
		if(index >= 0 && index < count && strings[index] != null){
			item = new String(strings[index]);
		}
		return item;
	}

	/**
	 * Gives true only when the stored text equals "true" exactly, so "TRUE", "yes", an unset slot
	 * or an out-of-range index all give false.
	 */
	public synchronized boolean getBooleanItem(int index) {
		String item = getItem(index);
		boolean b = false;
		if(item != null){
			if(item.equals(String.valueOf(true))){
				b = true;
			}
		}
		return b;
	}

	/**
	 * The bound is capacity, not count. An index past count raises count to index+1, and the slots
	 * in between keep whatever they held before, null if never set. This never grows the array.
	 */
	public synchronized boolean setItem(int index, String item) {
		boolean set = false;
		if(index >= 0 && index < strings.length){
			set = true;
			strings[index] = new String(item);
			if(count <= index){
				count = index + 1;
			}
		}
		return set;
	}

	public synchronized boolean setItem(int index, boolean item) {
		return setItem(index, String.valueOf(item));
	}

	public synchronized boolean addItem(String item) {
		boolean set = false;
		// After this call count is below strings.length, so the test that follows always passes.
		checkArraySpace();
		if(count < strings.length){
			set = true;
			strings[count++] = new String(item);
		}
		return set;
	}

	public synchronized boolean addItem(boolean item) {
		return addItem(String.valueOf(item));
	}

	public synchronized boolean deleteItem(int index) {
		boolean deleted = false;
		// Later entries move left by one and the old last slot keeps its reference beyond count.
		// For example, [a,b,c] with count 3, deleting index 0, gives [b,c,c] with count 2.
		if(index >= 0 && index < count){
			deleted = true;
			for(int i=index; (i+1)<count; i++) {
				strings[i] = strings[i + 1];
			}
			count--;
		}
		return deleted;
	}

	public synchronized int getCount() {
		return count;
	}

	public synchronized void showList(List list) {
		list.removeAll();
		for(int i=0; i<count; i++){
			list.addItem(strings[i]);
		}
	}

	public synchronized void showList(JList list) {
		UiUtilities.update(list, getList());
	}

	public synchronized void setItems(List list) {
		setStrings(list.getItems());
	}

	public synchronized void setItems(JList list) {
		ListModel model = list.getModel();
		int size = model.getSize();
		java.util.List<String> items = new Vector<String>();
		for(int i=0; i<size; i++){
			String item = model.getElementAt(i).toString();
			if(item != null) {
				items.add(item);
			}
		}
		setList(items);
	}

	/**
	 * The new array is exactly items.length long, so the next addItem grows it to length + 2000. A
	 * null argument empties the list instead.
	 */
	public synchronized void setStrings(String[] items) {
		if(items != null){
			count = items.length;
			strings = new String[count];
			for(int i=0; i<count; i++) {
				strings[i] = new String(items[i]);
			}
		} else {
			resetStrings();
		}
	}

	public synchronized String[] getStrings() {
		String[] items = new String[count];
		for(int i=0; i<count; i++) {
			// A slot skipped by setItem comes back as null.
			items[i] = strings[i] == null ? null : new String(strings[i]);
		}
		return items;
	}

	public synchronized void setVector(Vector elements) {
		resetStrings();
		Enumeration e = elements.elements();
		while(e.hasMoreElements()){
			addItem(e.nextElement().toString());
		}
	}

	/**
	 * The Vector holds the stored references themselves, without the copying that getItem does.
	 */
	public synchronized Vector getVector() {
		Vector items = new Vector();
		for(int i=0; i<count; i++) {
			items.addElement(strings[i]);
		}
		return items;
	}

	public synchronized void setList(java.util.List<?> elements) {
		resetStrings();
		Iterator<?> e = elements.iterator();
		while(e.hasNext()){
			addItem(e.next().toString());
		}
	}

	public synchronized java.util.List<?> getList() {
		java.util.List<Object> items = new Vector<Object>();
		for(int i=0; i<count; i++) {
			items.add(strings[i]);
		}
		return items;
	}

	protected void checkArraySpace() {
		// Allocate another set of strings if we're at the end of the array
		if(count >= strings.length){
			// The array grows to count + 2000 and only the live slots are copied, so 2000 full
			// slots become a 4000-slot array.
			String[] newStrings = new String[count+DeltaStrings];
			for(int i=0; i<count; i++){
				newStrings[i] = strings[i];
			}
			strings = newStrings;
		}
	}

	/**
	 * Serves as both the starting capacity and the growth step.
	 */
	protected final int DeltaStrings = 2000;
	protected String[] strings;
	protected int count;

	public StringArray() {
		super();
		resetStrings();
	}
}
