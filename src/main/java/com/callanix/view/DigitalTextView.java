/*
 * A TextView that loads a typeface from the app's assets when it is built with XML attributes. The
 * font path comes from the view's styleable attributes; the context-only constructor keeps the
 * default font.
 */
package com.callanix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.callanix.app.R;

/**
 * 
 * 커스텀폰트를 적용하기 위한 TextView
 * 
 */
public class DigitalTextView extends TextView {

    public DigitalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
        applyTypeface(context, attrs);
    }

	public DigitalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context, attrs);
	}

	public DigitalTextView(Context context) {
		super(context);
	}

	// 커스텀폰트 적용
	private void applyTypeface(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DigitalTextView);
		// Index 0 is the first attribute of the DigitalTextView styleable. The string is read
		// before recycle, so it stays usable afterwards.
		String typeface = a.getString(0);
		a.recycle();
		// If the asset cannot be loaded, the exception is only printed and the view keeps its
		// current typeface.
		try {
			setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
