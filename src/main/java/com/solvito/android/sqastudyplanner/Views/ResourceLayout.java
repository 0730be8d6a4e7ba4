/*
 * A list row showing a resource's image, title and optional description, filled through the
 * RecourseItemView methods.
 */
package com.solvito.android.sqastudyplanner.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.R;

import mvp.views.RecourseItemView;

public class ResourceLayout extends RelativeLayout implements RecourseItemView {

	private TextView resourceName;
	private ImageView resourceImg;
	private TextView resourceDesc;
	private final Context context;

	public ResourceLayout(Context context) {
		super(context);
		this.context = context;
		bindViews();	}

	private void bindViews() {
		// Inflating with attachToRoot set to true adds the layout's views under this one, so the
		// returned view is this layout and the lookups below search it.
		View view = LayoutInflater.from(context).inflate(R.layout.resources_cell_layout, this, true);
		// These params size the row for a list, filling its width and wrapping its height.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		final int padding = (int) getResources().getDimension(R.dimen.cell_layout_padding);

		setPadding(padding, padding, padding, padding);
		
		resourceImg = (ImageView) view.findViewById(R.id.resourceImage);
		resourceName = (TextView) view.findViewById(R.id.resourceName);
		resourceDesc = (TextView) view.findViewById(R.id.resourceDesc);
	}

	@Override
	public void setDescription(CharSequence resDesc) {
		// Setting a description also makes it visible again, undoing any earlier hideDescription.
		resourceDesc.setText(resDesc);
		resourceDesc.setVisibility(VISIBLE);
	}

	@Override
	public void hideDescription() {
		resourceDesc.setVisibility(GONE);
	}

	@Override
	public void setTitle(CharSequence resName) {
		resourceName.setText(resName);
	}

	@Override
	public void setImage(int resImg) {
		resourceImg.setImageResource(resImg);
	}
}
