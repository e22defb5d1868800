/*
 * An EditText that shows a clear drawable at its end only while it holds text, and empties the
 * field when a touch lifts over that drawable's area.
 */
package com.bradanix.xdsdk.wight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bradanix.xdsdk.XDHelper;

/**
 * An edit text with a clear icon at its end while it holds text; a touch on the icon empties it.
 */
public class ClearableEditText extends EditText {

    private final Drawable clear;

    public ClearableEditText(Context context) {
        super(context);
        clear = context.getDrawable(XDHelper.getIdentifier(context, "txwy_xd_ico_clear", "drawable"));
        // setCompoundDrawables needs bounds, and onTouchEvent reads the icon's width from them.
        clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Index 2 is the right-hand drawable; afterTextChanged also fires for setText(""),
                // so clearing hides the icon again, and an empty field shows none until text is
                // typed.
                setCompoundDrawables(null, null, s.length() > 0 ? clear : null, null);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_UP within the icon's width left of the right padding counts, at any
        // vertical position; consuming that event skips EditText's own touch handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
