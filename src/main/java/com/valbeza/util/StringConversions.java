/*
 * Converts arrays, vectors and lists to and from one delimited, encoded string through a new
 * StringArrayString, and hashtables through PropertyList. Each call builds its own converter, so
 * calls share no state.
 */
package com.valbeza.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
*
* StringConversions
* Package-wide string-related operations.
*
*/

public class StringConversions {

	public static String fromStrings(String[] items) {
		StringArrayString convert = new StringArrayString();
		convert.setStrings(items);
		return convert.toString();
	}
	/**
	 * The result is exactly as long as the loaded element count, so a null or empty string gives
	 * an empty array.
	 */
	public static String[] toStrings(String s) {
		StringArrayString convert = new StringArrayString();
		convert.fromString(s);
		return convert.getStrings();
	}
	public static String fromList(List<?> list) {
		StringArrayString convert = new StringArrayString();
		convert.setList(list);
		return convert.toString();
	}
	public static String fromVector(Vector<?> v) {
		StringArrayString convert = new StringArrayString();
		convert.setVector(v);
		return convert.toString();
	}
	public static Vector<?> toVector(String s) {
		StringArrayString convert = new StringArrayString();
		convert.fromString(s);
		// The clone is a shallow copy of a vector that exists only for this call.
		return (Vector<?>) convert.getVector().clone();
	}
	public static List<?> toList(String s) {
		StringArrayString convert = new StringArrayString();
		convert.fromString(s);
		// The List returned is in fact a Vector.
		return (Vector<?>) convert.getVector().clone();
	}
	public static String fromPropertyList(PropertyList pl) {
		return pl.toString();
	}
	public static PropertyList toPropertyList(String s) {
		PropertyList pl = new PropertyList();
		pl.fromString(s);
		return pl;
	}
	/**
	 * Only String keys are kept, and only values that are Strings (stored as they are) or Vectors
	 * (encoded with fromVector). Other entries are dropped, and the output order follows the
	 * hashtable's key enumeration.
	 */
	public static String fromHashtable(Hashtable<?,?> hashtable) {
		PropertyList pl = new PropertyList();

		Enumeration<?> keys = hashtable.keys();
		while(keys.hasMoreElements()){
			Object key = keys.nextElement();
			if(key instanceof String){
				Object value;
				String s = null;
				value = hashtable.get(key);
				if(value instanceof String){
					s = (String) value;
				} else if(value instanceof Vector){
					s = StringConversions.fromVector((Vector<?>)value);
				}
				if(s != null){
					pl.setProperty((String)key, s);
				}
			}
		}

		return pl.toString();
	}

	public static Hashtable<String,Object> toHashtable(String s) {
		PropertyList pl = new PropertyList();
		pl.fromString(s);
		Hashtable<String,Object> hashtable = new Hashtable<String,Object>();
		Enumeration<?> names = pl.propertyNames();
		while(names.hasMoreElements()){
			String name = (String) names.nextElement();
			String prop = pl.getProperty(name);
			if(prop != null){
				PropertyList one = new PropertyList();
				// Each value is first tried as a nested property list. If that fails it is read as
				// a vector, and only a non-empty vector is kept. Otherwise the raw string is
				// stored, which is the outcome when the leading token does not decode to "1" or no
				// elements follow it.
				if(one.fromString(prop)){
					hashtable.put(name, one);
				} else {
					Vector<?> v = StringConversions.toVector(prop);
					if(v != null && v.size() > 0){
						hashtable.put(name, v);
					} else {
						hashtable.put(name, prop);
					}
				}
			}
		}
		return hashtable;
	}

	public static String fromString(String str) {
		return str;
	}

	public static String toString(String str) {
		return str;
	}

	public static String fromCharArray(char[] array) {
		return new String(array);
	}

	public static char[] toCharArray(String s) {
		return s.toCharArray();
	}
}
