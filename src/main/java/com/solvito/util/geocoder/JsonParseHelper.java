/*
 * Reads typed values from a Jackson tree by key and gives null, zero or false when the key is
 * absent. Every lookup uses findValue, which searches the node and its descendants and returns the
 * first match, so a key of the same name deeper in the tree can be picked up.
 */
package com.solvito.util.geocoder;

import org.codehaus.jackson.JsonNode;

public class JsonParseHelper {

    public static String getTextValueOrNull(JsonNode node, String key) {
        JsonNode keyNode = node.findValue(key);
        // A value that is present but not text yields null from getTextValue.
        return keyNode == null ? null : keyNode.getTextValue();
    }
    public static int getIntValueOrZero(JsonNode node, String key) {
        JsonNode keyNode = node.findValue(key);
        return keyNode == null ? 0 : keyNode.getIntValue();
    }
    public static double getDoubleValueOrZero(JsonNode node, String key) {
        JsonNode keyNode = node.findValue(key);
        return keyNode == null ? 0.0 : keyNode.getDoubleValue();
    }
    public static boolean getBooleanValueOrFalse(JsonNode node, String key) {
        JsonNode keyNode = node.findValue(key);
        return keyNode == null ? false : keyNode.getBooleanValue();
    }

    public static String[] getArrayTextValuesOrNull(JsonNode node, String key) {
        JsonNode keyNode = node.findValue(key);
        String[] values = null;
        // Null unless the key holds an array. Elements are converted with getValueAsText, so
        // numbers become their text form.
        if (keyNode != null && keyNode.isArray()) {
            values = new String[keyNode.size()];
            int size = keyNode.size();
            for (int i=0; i< size; i++) {
                values[i] = keyNode.get(i).getValueAsText();
            }
        }
        return values;

    }
}
