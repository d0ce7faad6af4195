package com.valbeza.util;

import com.valbeza.net.UrlEnDecoder;

import java.util.StringTokenizer;

//This class represents: elements are delimited by delimiter string
//descriptionFormat is always first element. If it does not match,
//the string is not loaded.


public class StringArrayString extends StringArray {
	final String descriptionFormat = "1";
	final String delimiter = ",";
	private String text;

	void setString(String text) {
		this.text = text;
	}

	public String getString() {
		return text;
	}

	public synchronized void load(String text) {
		setString(text);
		load();
	}

	public synchronized void load() {
		// Null or empty text leaves zero items.
		strings = new String[DeltaStrings];
		count = 0;
		if(text != null && !text.equals("")){
			loadTokens();
		}
	}

	public synchronized void save(String text) {
		setString(text);
		save();
	}

	public synchronized void save() {
		text = UrlEnDecoder.encode(descriptionFormat);

		// Null slots are skipped, so load returns fewer elements. An element must not still
		// contain "," after encoding, or load splits it.
		for(int i=0; i<count; i++){
			if(strings[i] != null){
				text += delimiter;
				text += UrlEnDecoder.encode(strings[i].toString());
			}
		}
	}

	/**
	 * Rewrites text from the current items on each call.
	 */
	public String toString() {
		save();
		return text;
	}

	public void fromString(String source) {
		load(source);
	}

	private boolean pushedBack;
	private String token;

	private final boolean moreTokens(StringTokenizer t) {
		boolean more = false;
		if(pushedBack || t.hasMoreTokens()){
			more = true;
		}
		return more;
	}

	private final String nextToken(StringTokenizer t) {
		String ret;
		if(pushedBack){
			ret = token;
			pushedBack = false;
		} else {
			if(t.hasMoreTokens()){
				// Decoded by the caller after the delimiter test, as an encoded "," is no delimiter.
				ret = t.nextToken();
			} else {
				ret = "";
			}
		}
		return ret;
	}

	private final void pushBackToken(String token) {
		pushedBack = true;
		this.token = token;
	}

	/**
	 * The format is the header "1", then each element preceded by ",". From "1,a,,b" the tokens
	 * "1" "," "a" "," "," "b" load as a, empty, b. A trailing "," adds a final empty element, and
	 * a header mismatch loads nothing.
	 */
	private final synchronized void loadTokens() {
		StringTokenizer st = new StringTokenizer(text, delimiter, true);
		String elementDescription = nextToken(st);
		// pushedBack should be not be true here but if it is then after we see if it's expected descriptionFormat, we'll set it false.
		if(UrlEnDecoder.decode(elementDescription).equals(descriptionFormat)){
			pushedBack = false;
			while(moreTokens(st)){
				String t = nextToken(st);
				if(t.equals(delimiter)){
					String element;
					// A delimiter right after a delimiter means an empty element.
					if(moreTokens(st)){
						element = nextToken(st);
						if(element.equals(delimiter)) {
							// Push delimiter back and get on with parsing...
							pushBackToken(element);
							element = "";
						}
					} else {
						element = "";
					}
					checkArraySpace();
					strings[count] = UrlEnDecoder.decode(element);
					count++;
				}
			}
		}
	}

	public StringArrayString() {
		super();
		pushedBack = false;
	}
}
