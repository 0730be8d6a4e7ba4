/*
 * Builds the fixed list of six study-guide Resource entries for the study guide screen. For each
 * string resource id it fetches the display text through the StringRetriever and the matching link
 * from an id-to-URL table, styles the text with the TextStyleGenerator, and wraps both in a
 * Resource with the shared study-guide button icon. List order follows the order of the pushToList
 * calls.
 */
package com.solvito.android.sqastudyplanner.Activities.studyguide;

import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.TextStyleGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import messagebus.events.Resource;

public class StudyGuideListGenerator {

    private final TextStyleGenerator textStyleGenerator;
    private final StringRetriever stringRetriever;

    public StudyGuideListGenerator(TextStyleGenerator textStyleGenerator, StringRetriever stringRetriever) {
        this.textStyleGenerator = textStyleGenerator;
        this.stringRetriever = stringRetriever;
    }

    public ArrayList<Resource> generate() {
        return getLinksData();
    }

    private ArrayList<Resource> getLinksData() {
        ArrayList<Resource> results = new ArrayList<Resource>();

        // Every id pushed here needs an entry in getUrlFromStringId, or its Resource gets a null
        // url.
        pushToList(results, R.string.resource_study_guides_create_a_plan);
        pushToList(results, R.string.resource_study_guides_note_taking_tips);
        pushToList(results, R.string.resource_study_guides_past_papers);
        pushToList(results, R.string.resource_study_guides_coping_with_stress);
        pushToList(results, R.string.resource_study_guides_getting_it_right);
        pushToList(results, R.string.resource_study_guides_suss_your_style);

        return results;
    }

    private void pushToList(ArrayList<Resource> list, int stringResource) {
        UrlData data = getDataForStringId(stringResource);
        CharSequence message = textStyleGenerator.generateOneStyleCharSequence(1, data.message);
        // All entries share the same drawable and pass an empty string as the third constructor
        // argument.
        list.add(new Resource(R.drawable.btn_study_guides, message, "", data.url));
    }

    private UrlData getDataForStringId(int stringId) {
        String url = getUrlFromStringId(stringId);
        String message = stringRetriever.getString(stringId);
        return new UrlData(url, message);
    }

    private String getUrlFromStringId(int stringId) {
        // The table is rebuilt on each call, so building the six entries builds it six times.
        Map<Integer, String> stringIdToUrlMap = new HashMap<>();

        stringIdToUrlMap.put(R.string.resource_study_guides_create_a_plan, "http://www.sqa.org.uk/sqa/68908.html");
        stringIdToUrlMap.put(R.string.resource_study_guides_note_taking_tips, "http://www.sqa.org.uk/sqa/69465.html");
        stringIdToUrlMap.put(R.string.resource_study_guides_past_papers, "http://www.sqa.org.uk/sqa/68910.html");
        stringIdToUrlMap.put(R.string.resource_study_guides_coping_with_stress, "http://www.sqa.org.uk/sqa/69104.html");
        stringIdToUrlMap.put(R.string.resource_study_guides_getting_it_right, "http://www.sqa.org.uk/sqa/68191.html");
        stringIdToUrlMap.put(R.string.resource_study_guides_suss_your_style, "http://www.sqa.org.uk/sqa/69199.html");

        // HashMap.get returns null for any id not put above.
        return stringIdToUrlMap.get(stringId);

    }
}
