/*
 * Gallery that reports a fling past either end to an optional listener, then lets Gallery handle
 * the fling as usual.
 */
package com.telnera.icatch.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {
	private OnScrollListener listener;

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// On the first item, a release more than 20 px right of the touch start fires
		// onFirstElement; for example, e1.x 100 and e2.x 130 differ by 30. With a single item only
		// this branch is checked.
		if (this.getSelectedItemPosition() == 0) {
			if ((e2.getAction() == MotionEvent.ACTION_UP && (e2.getX() - e1
					.getX()) > 20)) {
				if (listener != null)
					listener.onFirstElement(this);
			}
		}

		else if (this.getSelectedItemPosition() == (this.getAdapter()
				.getCount() - 1)) {
			// On the last item the drag must end more than 20 px to the left (difference below
			// -20) to fire onLastElement.
			if (e2.getAction() == MotionEvent.ACTION_UP
					&& (e2.getX() - e1.getX()) < -20) {
				if (listener != null)
					listener.onLastElement(this);
			}
		}

		// The listener calls do not consume the fling; the superclass still scrolls.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	public OnScrollListener getOnScrollListener() {
		return listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	public interface OnScrollListener {
		public abstract void onFirstElement(Gallery cg);

		public abstract void onLastElement(Gallery cg);
	}
}
