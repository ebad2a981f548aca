/*
 * Shows a floating action button while nested content scrolls one way and hides it otherwise,
 * reacting to vertical nested scroll events in a CoordinatorLayout.
 */
package oz.radio.com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABehavior extends FloatingActionButton.Behavior
{
	/**
	 * Context and attributes go unused, but a layout attribute needs this constructor to create
	 * the behavior.
	 */
	public ScrollAwareFABehavior(Context context, AttributeSet attrs) {
		super();
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

		// Positive consumed scroll shows the button. Zero or negative hides it, so a scroll event
		// that consumed nothing also hides it.
		if(dyConsumed>0){
			if(child.getVisibility() != View.VISIBLE) {
				child.show();
			}
		}else if (dyConsumed <= 0 ){
			if(child.getVisibility() == View.VISIBLE) {
				child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
					@Override
					public void onHidden(FloatingActionButton fab) {
						super.onHidden(fab);
						// Set to INVISIBLE instead of the GONE that hide leaves, because
						// CoordinatorLayout skips GONE children when it dispatches nested scroll,
						// and the button could never be shown again.
						fab.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	}

	@Override
	public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
									   final View directTargetChild, final View target, final int nestedScrollAxes, int type) {
		// Accepting vertical scrolls here is what makes onNestedScroll get called at all.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
	}
}
