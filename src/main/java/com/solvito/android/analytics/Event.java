/*
 * Carries one analytics event (category, sub-category, label, numeric value and optional custom
 * parameters) to Logger implementations. The constructor is protected, so code outside the package
 * and subclasses gets instances only from the static create overloads. The shorter overloads fill
 * the missing fields with null and a value of 0. create never sets customParameters, so the map
 * stays null unless same-package or subclass code assigns it.
 */
package com.solvito.android.analytics;

import java.util.Map;

public class Event {

    protected String category;
    protected String subCategory;
    protected String label;
    protected long value;

    protected Map<String, String> customParameters;

    protected Event() {
        // Force event creation via the create event pattern
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * Returns the stored map itself, raw-typed, or null.
     */
    public Map getCustomParameters() {
        return this.customParameters;
    }

    public String getLabel() {
        return this.label;
    }

    public String getSubCategory() {
        return this.subCategory;
    }

    public long getValue() {
        return this.value;
    }

    public static Event create(String category) {
        return Event.create(category, null, null, 0);
    }

    public static Event create(String category, String subCategory) {
        return Event.create(category, subCategory, null, 0);
    }

    public static Event create(String category, String subCategory, String label) {
        return Event.create(category, subCategory, label, 0);
    }

    public static Event create(String category, String subCategory, String label, long value) {
        Event event = new Event();
        event.category = category;
        event.subCategory = subCategory;
        event.label = label;
        event.value = value;
        return event;
    }

}
