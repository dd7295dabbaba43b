/*
 * A RelativeLayout tab that swaps between a normal and an active background and image, using four
 * drawable ids read from custom XML attributes; setActive applies the pair that matches the state.
 */
package com.telnera.icatch.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnera.icatch.R;

public class TabButton extends RelativeLayout{
	private boolean isActive;
	private int background, background_active, image, image_active;
	
	/**
	 * Created from code, it reads no attributes, so all four ids stay 0.
	 */
	public TabButton(Context context) {
		super(context);
	}
	
	public TabButton(Context context,AttributeSet attrs){
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
	    
		background = typedArray.getResourceId(R.styleable.TabButton_background, 0);
		background_active = typedArray.getResourceId(R.styleable.TabButton_background_active, 0);
		image = typedArray.getResourceId(R.styleable.TabButton_image, 0);
	    image_active = typedArray.getResourceId(R.styleable.TabButton_image_active, 0);
	    
	    typedArray.recycle();
	    
	    this.setBackgroundResource(background);
	}
	
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
		this.setBackgroundResource(isActive? background_active:background);
		this.setImageResource(isActive? image_active:image);
	}
	
	/**
	 * Expects the first child to be a ViewGroup whose first child is an ImageView; a missing or
	 * mistyped child throws, and the exception is only printed.
	 */
	private void setImageResource(int resId) {
		try {
			ViewGroup container = (ViewGroup) this.getChildAt(0);
			ImageView imageView = (ImageView) container.getChildAt(0);
			imageView.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
