/*
 * A FrameLayout that reports when a press starts and when it ends to an optional listener.
 * ACTION_DOWN calls onTouch, while ACTION_UP or ACTION_CANCEL calls onRelease. The event still
 * goes to the normal dispatch afterwards, so child views receive it as usual.
 */
package com.minetro.Login;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
	
	private OnTouchListener onTouchListener;
	
	public interface OnTouchListener {
		void onTouch();
		void onRelease();
	}
	
	public TouchableWrapper(Context context) {
		super(context);
    }

	public void setTouchListener(OnTouchListener listener) {
		onTouchListener = listener;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	if (onTouchListener != null)
        		onTouchListener.onTouch();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	if (onTouchListener != null)
        		onTouchListener.onRelease();
            break;
    	}
        return super.dispatchTouchEvent(event);
    }
}
