/*
 * Callback a page uses to ask its host to show a tooltip of a named type, filled from a Tutorial.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import com.solvito.android.sqastudyplanner.Model.Tutorial;

public interface IDisplayToolTips {
    public static final String TOOLTIP_CONGRATULATIONS = "ToolTipCongrats";

    public void onDisplayToolTips(String toolTipType, Tutorial tutorial);
}
