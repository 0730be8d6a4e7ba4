// Stand-in for ToolTip of the supertooltips library (com.nhaarman.supertooltips), which no registry
// serves: only what this app calls, written from the app's callers.
package com.nhaarman.supertooltips;

import android.view.View;

/**
 * What a {@link ToolTipView} shows: its content view and its background colour.
 */
public class ToolTip {

	public enum AnimationType {
		FROM_TOP
	}

	private View contentView;
	private int color;

	public ToolTip withContentView(View contentView) {
		this.contentView = contentView;
		return this;
	}

	public ToolTip withColor(int color) {
		this.color = color;
		return this;
	}

	/** This stand-in draws no shadow. */
	public ToolTip withoutShadow() {
		return this;
	}

	/** This stand-in shows the tooltip without animation. */
	public ToolTip withAnimationType(AnimationType animationType) {
		return this;
	}

	public View getContentView() {
		return contentView;
	}

	public int getColor() {
		return color;
	}
}
