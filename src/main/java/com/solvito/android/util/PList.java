/*
 * Reads an XML property list into a tree of HashMaps and ArrayLists and answers lookups on it.
 * load walks parser events in order, building a map for each dict and a list for each array, and
 * keeps the tree in mPlistHashMap, which every getter reads, so getters find nothing until load
 * has run. Lookups go through getConfigurationObject, and each typed getter casts its result, so a
 * value of another type throws ClassCastException. The WithDefault variants use their default only
 * when the lookup gives null.
 */
package com.solvito.android.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class allows access to configuration values loaded from a plist,
 * using a dot notation to traverse nested dictionaries.
 */
public class PList {

	/**
	 * Root dictionary of the last load; load clears and refills this same instance, so a reference
	 * returned earlier sees the new content.
	 */
	protected Map<String, Object> mPlistHashMap = new HashMap<String, Object>();

	public String getConfiguration(String key) {
		return (String) this.getConfigurationObject(key);
	}

	public String getConfigurationWithDefault(String key, String defaultString) {
		String retString = this.getConfiguration(key);
		if (retString != null) {
			return retString;
		} else {
			return defaultString;
		}
	}

	public Integer getConfigurationInteger(String key) {
		return (Integer) this.getConfigurationObject(key);
	}

	public Integer getConfigurationIntegerWithDefault(String key,
			Integer defaultInteger) {
		Integer retInteger = this.getConfigurationInteger(key);
		if (retInteger != null) {
			return retInteger;
		} else {
			return defaultInteger;
		}
	}

	public Boolean getConfigurationBoolean(String key) {
		return (Boolean) this.getConfigurationObject(key);
	}

	public Boolean getConfigurationBooleanWithDefault(String key,
			Boolean defaultBoolean) {
		Boolean retBoolean = this.getConfigurationBoolean(key);
		if (retBoolean != null) {
			return retBoolean;
		} else {
			return defaultBoolean;
		}
	}

	public Map<String, Object> getConfigurationMap(String key) {
		return (Map<String, Object>) this.getConfigurationObject(key);
	}

	public List<Object> getConfigurationList(String key) {
		return (List<Object>) this.getConfigurationObject(key);
	}

	/**
	 * Returns the root map; a parse failure is printed and the entries read before it stay in
	 * place.
	 */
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
			boolean isList = false;
			// Depth of the open array tag; a value one level deeper is a direct element. In plist,
			// dict, array, string the array is at depth 3 and the string at 4, so it joins the
			// list, while a string in a dict inside that array is at 5 and goes into that dict.
			int listDepth = 0;

			String currentKey = null;
			// Parent maps of the open dicts, so closing a dict returns to its parent.
			Stack<Map<String, Object>> containers = new Stack<Map<String, Object>>();

			Map<String, Object> currentMap = null;
			ArrayList<Object> currentList = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !isDone) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("dict")) {
						if (currentKey == null) {
							// top level, it is the main dictionary
							mPlistHashMap.clear();
							currentMap = mPlistHashMap;
						} else {
							// A dict inside an array becomes a new list element rather than a
							// value under the array's key.
							if (isList) {
								Map<String, Object> child = new HashMap<String, Object>();
								currentList.add(child);
								containers.push(currentMap);
								currentMap = child;
							} else {
								Map<String, Object> child = new HashMap<String, Object>();
								currentMap.put(currentKey, child);
								containers.push(currentMap);
								currentMap = child;
							}

						}
					} else if (name.equalsIgnoreCase("key")) {
						// nextText consumes the text and its end tag, so the END_TAG case never
						// sees key, string or integer closers.
						currentKey = parser.nextText();
					} else if (name.equalsIgnoreCase("integer")) {
						// Like a string, a value directly inside an array goes into the list.
						if (isList && parser.getDepth() == listDepth+1)
							currentList.add(Integer.valueOf(parser.nextText()));
						else
							currentMap.put(currentKey, Integer.valueOf(parser
									.nextText()));
					} else if (name.equalsIgnoreCase("false")) {
						if (isList && parser.getDepth() == listDepth+1)
							currentList.add(Boolean.FALSE);
						else
							currentMap.put(currentKey, Boolean.FALSE);
					} else if (name.equalsIgnoreCase("true")) {
						if (isList && parser.getDepth() == listDepth+1)
							currentList.add(Boolean.TRUE);
						else
							currentMap.put(currentKey, Boolean.TRUE);
					} else if (name.equalsIgnoreCase("array")) {
						isList = true;
						currentList = new ArrayList<Object>();
						currentMap.put(currentKey, currentList);
						listDepth = parser.getDepth();
					} else if (name.equalsIgnoreCase("string")) {
						//check if the string is a direct element of the current list instead of a Map
						if (isList && parser.getDepth() == listDepth+1)
							currentList.add(parser.nextText());//add to list instead of Map
						else
							currentMap.put(currentKey, parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("dict")) {
						if (!containers.empty()) {
							currentMap = containers.pop();
						}

					} else if (name.equalsIgnoreCase("array")) {
						// After an array closes, later values go to currentMap under their keys.
						isList = false;
						currentList = null;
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

	protected Object getConfigurationObject(String key) {

		// A key such as "a.b" splits into "a" and "b"; a key without dots skips the walk.
		String[] dotNotation = key.split("\\.");

		if (dotNotation.length > 1) {

			Map<String, Object> levelHashMap = mPlistHashMap;
			Object currentObject = null;
			for (int i = 0; i < dotNotation.length; i++) {
				String dotLevel = dotNotation[i];
				currentObject = levelHashMap.get(dotLevel);
				// A HashMap value means descend; any other value, or null for a missing segment,
				// is returned at once, so for "a.b.c" where "a.b" is a String that String comes
				// back.
				if (currentObject instanceof HashMap) {
					levelHashMap = (HashMap<String, Object>) currentObject;
				} else {
					return currentObject;
				}
			}
		}

		// Reached for plain keys, and when every segment named a HashMap, in which case the whole
		// dotted string is looked up in the root map.
		return mPlistHashMap.get(key);
	}

}
