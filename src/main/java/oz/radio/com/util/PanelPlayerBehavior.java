/*
 * Declares a CoordinatorLayout behavior that adds nothing to the base class; its (Context,
 * AttributeSet) constructor lets a layout attribute create it.
 */
package oz.radio.com.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class PanelPlayerBehavior extends CoordinatorLayout.Behavior
{
    public PanelPlayerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
