/*
 * Applies App's shared font to each inflated TextView, skipping the layout editor preview.
 */
package common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCustom extends TextView {
	
	public TextViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode())
			setTypeface(App.FONT_REGULAR);
	}

}
