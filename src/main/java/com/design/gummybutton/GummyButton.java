/*
 * Wraps the platform click listener so each click also hands over a touch: onTouchEvent stores
 * every MotionEvent the view receives, and the listener that setAction installs passes the stored
 * one to the caller's GummyButton.OnClickListener.
 */
package com.design.gummybutton;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The button of every screen and dialog. The action set with setAction runs when the button is
 * clicked, with the touch that ended in the click (null when it was clicked without a touch).
 */
public class GummyButton extends AppCompatButton {
    private MotionEvent lastTouchEvent;

    public GummyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAction(final OnClickListener action) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.onClick(lastTouchEvent);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before calling super, so any click that this touch leads to already finds it
        // stored.
        lastTouchEvent = event;
        return super.onTouchEvent(event);
    }

    public interface OnClickListener {
        void onClick(MotionEvent event);
    }
}
