// Stand-in for ToolTipView of the supertooltips library (com.nhaarman.supertooltips), which no
// registry serves: only what this app calls, written from the app's callers.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A bubble showing a {@link ToolTip}'s content view in its colour, with an arrow pointing at the
 * view it was shown for. It sits below that view, or above it when only the space above is large
 * enough. Meant to be added to a {@link ToolTipRelativeLayout}.
 */
public class ToolTipView extends LinearLayout implements View.OnClickListener {

	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView toolTipView);
	}

	private final int arrowWidth;
	private final View topArrow;
	private final FrameLayout contentHolder;
	private final View bottomArrow;
	private View anchor;

	private final ViewTreeObserver.OnGlobalLayoutListener positioner = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			position();
		}
	};

	public ToolTipView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		arrowWidth = (int) (16 * density);
		int arrowHeight = (int) (8 * density);

		topArrow = new View(context);
		contentHolder = new FrameLayout(context);
		bottomArrow = new View(context);
		bottomArrow.setVisibility(GONE);
		addView(topArrow, new LayoutParams(arrowWidth, arrowHeight));
		addView(contentHolder, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(bottomArrow, new LayoutParams(arrowWidth, arrowHeight));
		setOnClickListener(this);
	}

	/** Shows the tooltip's content in its colour, pointing at the given view. */
	public void setToolTip(ToolTip toolTip, View view) {
		anchor = view;
		GradientDrawable background = new GradientDrawable();
		background.setColor(toolTip.getColor());
		background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
		contentHolder.setBackground(background);
		contentHolder.removeAllViews();
		contentHolder.addView(toolTip.getContentView());
		topArrow.setBackground(arrow(true, toolTip.getColor()));
		bottomArrow.setBackground(arrow(false, toolTip.getColor()));
	}

	private static ShapeDrawable arrow(boolean pointingUp, int color) {
		Path path = new Path();
		path.moveTo(0, pointingUp ? 1 : 0);
		path.lineTo(1, pointingUp ? 0 : 1);
		path.lineTo(2, pointingUp ? 1 : 0);
		path.close();
		ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 2, 1));
		drawable.getPaint().setColor(color);
		return drawable;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(positioner);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(positioner);
		super.onDetachedFromWindow();
	}

	private void position() {
		View parent = (View) getParent();
		if (parent == null || anchor == null) {
			return;
		}
		int[] parentLocation = new int[2];
		int[] anchorLocation = new int[2];
		parent.getLocationOnScreen(parentLocation);
		anchor.getLocationOnScreen(anchorLocation);
		int anchorTop = anchorLocation[1] - parentLocation[1];
		float anchorCentre = anchorLocation[0] - parentLocation[0] + anchor.getWidth() / 2f;

		float x = Math.max(0, Math.min(anchorCentre - getWidth() / 2f, parent.getWidth() - getWidth()));
		boolean below = anchorTop + anchor.getHeight() + getHeight() <= parent.getHeight() || anchorTop < getHeight();
		setX(x);
		setY(below ? anchorTop + anchor.getHeight() : anchorTop - getHeight());
		topArrow.setVisibility(below ? VISIBLE : GONE);
		bottomArrow.setVisibility(below ? GONE : VISIBLE);
		topArrow.setTranslationX(anchorCentre - x - arrowWidth / 2f);
		bottomArrow.setTranslationX(anchorCentre - x - arrowWidth / 2f);
	}

	/** Takes the tooltip off its layout. */
	public void remove() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}

	/** A click on the bubble removes it. */
	@Override
	public void onClick(View v) {
		remove();
	}
}
