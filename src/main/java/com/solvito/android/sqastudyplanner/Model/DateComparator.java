/*
 * Orders StudyBlock values by ascending start date, using the start date's own compareTo.
 */
package com.solvito.android.sqastudyplanner.Model;

import java.util.Comparator;

public class DateComparator implements Comparator<StudyBlock>
{

    @Override
    public int compare(StudyBlock lhs, StudyBlock rhs) {
        return lhs.getStartDate().compareTo(rhs.getStartDate());
    }
}
