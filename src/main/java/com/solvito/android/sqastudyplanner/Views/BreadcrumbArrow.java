/*
 * Shows an arrow image inflated from a layout into this frame. The image comes from the view's
 * styleable attribute when that is set; otherwise the layout's own image stays. The layout editor
 * preview shows the back button drawable instead.
 */
package com.solvito.android.sqastudyplanner.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvito.android.sqastudyplanner.R;

public class BreadcrumbArrow extends FrameLayout{

	private ImageView image;

	public BreadcrumbArrow(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.breadcrumb_arrow, this, true);

		image = (ImageView) findViewById(R.id.breadcrumbArrowImg);
		
		if(!isInEditMode()){
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.BreadcrumbArrow, 0, 0);
			
			// Index 0 is the first attribute of the BreadcrumbArrow styleable; a null result keeps
			// the image set by the layout.
			Drawable breadcrumbArrowImage = typedArray.getDrawable(0);
			if(breadcrumbArrowImage != null){
				image.setImageDrawable(breadcrumbArrowImage);
			}

			typedArray.recycle();
		}else{
			Drawable btnBack = context.getResources().getDrawable(R.drawable.btn_back);
			if(btnBack != null){
				image.setImageDrawable(btnBack);
			}
		}
	}
}
