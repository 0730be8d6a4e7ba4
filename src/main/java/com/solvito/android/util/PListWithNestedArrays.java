package com.solvito.android.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is like PList except that it can read a plist that contains dictionaries within lists and HashMaps.
 * The nested data is not accessible through HashMap getters (as in PList)
 * so this class should be used judiciously and only when needed.
 *  */
public class PListWithNestedArrays extends PList {


	/**
	 * Dicts and arrays share one stack, so arrays may nest in arrays and dicts at any depth. The
	 * real tag is read as a Double.
	 */
	@Override
	public Map<String, Object> load(InputStream input) {

		mPlistHashMap.clear();
		try {

			XmlPullParserFactory parserFactory;
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);

			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(input, null);

			int eventType = parser.getEventType();
			boolean isDone = false;
		
			String currentKey = null;
			
			//keeps track of hierarchy of dictionaries and arrays
			Stack<Object> hierarchy = new Stack<Object>();

			Object currentContainer = null;
			Object currentObject = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !isDone) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("dict")) {
						if (currentKey == null) {
							// top level, it is the main dictionary
							mPlistHashMap.clear();
							currentContainer = mPlistHashMap;
						} else if (currentContainer instanceof ArrayList) {
							Map<String, Object> child = new HashMap<String, Object>();
							addToArrayList(currentContainer,child);
							hierarchy.push(currentContainer);
							currentContainer = child;
						}
						else {
							Map<String, Object> child = new HashMap<String, Object>();
							putToHashMap(currentContainer,currentKey,child);
							hierarchy.push(currentContainer);
							currentContainer = child;
						}
					} else if (name.equalsIgnoreCase("key")) {
						currentKey = parser.nextText();
					} else if (name.equalsIgnoreCase("integer")) {
						putToHashMap(currentContainer,currentKey,Integer.valueOf(parser.nextText()));
					} else if (name.equalsIgnoreCase("real")) {
						putToHashMap(currentContainer,currentKey,Double.valueOf(parser.nextText()));
					} 
					
					else if (name.equalsIgnoreCase("false")) {
						putToHashMap(currentContainer,currentKey,Boolean.FALSE);
					} else if (name.equalsIgnoreCase("true")) {
						putToHashMap(currentContainer,currentKey,Boolean.TRUE);
					} else if (name.equalsIgnoreCase("array")) {
						if (currentContainer instanceof ArrayList) {
							currentObject = new ArrayList<Object>();
							addToArrayList(currentContainer,currentObject);
							hierarchy.push(currentContainer);
							currentContainer = currentObject;
						}
						else {
							currentObject = new ArrayList<Object>();
							putToHashMap(currentContainer,currentKey,currentObject);
							hierarchy.push(currentContainer);
							currentContainer = currentObject;
						}
					} else if (name.equalsIgnoreCase("string")) {
						//check if the level referenced by currentContainer is a list instead of a Map
						if (currentContainer instanceof ArrayList)
							addToArrayList(currentContainer,parser.nextText());//add to list instead of Map
						else
							putToHashMap(currentContainer,currentKey, parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("dict") || name.equalsIgnoreCase("array")) {
						if (!hierarchy.empty()) {
							currentContainer = hierarchy.pop();
						}

					} else if (name.equalsIgnoreCase("plist")) {
						isDone = true;
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPlistHashMap;
	}
	
	
	/**
	 * The container must already be an ArrayList, or the cast throws.
	 */
	private void addToArrayList(Object currentList, Object currentObject) {
		((ArrayList)currentList).add(currentObject);
	}
	
	private void putToHashMap(Object currentList, String key, Object currentObject) {
		// A value directly inside an array goes into the array; the key is the dict's around it.
		if (currentList instanceof ArrayList)
			addToArrayList(currentList, currentObject);
		else
			((HashMap)currentList).put(key,currentObject);
	}

}
