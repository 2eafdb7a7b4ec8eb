/*
 * A text field whose right compound drawable works as a clear button. Focus and text changes show
 * or hide the icon, and lifting a touch on the icon empties the text.
 */
package com.telvevo.android.yuntv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The bounds have to be set by hand because setCompoundDrawables draws each drawable at
        // its own bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, and the x range between the total right padding and the
        // plain right padding is the strip where the icon is drawn.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // Clearing the text fires onTextChanged, which hides the icon again; the event still
            // goes on to the parent class.
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时也会调用，此时清除图标尚未创建
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
