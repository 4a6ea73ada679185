/*
 * Wraps a Button inside a RelativeLayout: initView inflates the layout from getLayoutRes into this
 * view, looks up the Button with id button, copies any android:text attribute onto it, and then
 * calls applyColors. Text color, click listener, clickable and enabled calls go to that inner
 * Button instead of the container. Subclasses supply colors through applyColors and may swap the
 * layout through getLayoutRes, and both run inside the constructor, before subclass fields are
 * set.
 */
package com.belritra.scandium.ui.views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belritra.scandium.R;

public abstract class FlatButton extends RelativeLayout {

    /**
     * Inner Button; null until initView has looked it up, hence the check in setLayoutParams.
     */
    private Button button;

    public FlatButton(Context context) {
        super(context);
        initView(null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Overrides must return a layout holding a Button with id button, because initView casts the
     * result of findViewById to Button.
     */
    protected int getLayoutRes() {
        return R.layout.flat_button;
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), getLayoutRes(), this);

        button = (Button) findViewById(R.id.button);

        if (attrs != null) {
            // Asking for one attribute puts android:text at index 0; when the attribute is absent
            // getString returns null and the layout's own text stays.
            int[] name = new int[]{android.R.attr.text};
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, name);
            String text = typedArray.getString(0);

            if (text != null) {
                button.setText(text);
            }
            typedArray.recycle();
        }

        // Runs last because the subclass colors call setTextColor, which needs the button found
        // above.
        applyColors();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (button != null) {
            // Stick the Button width and height to match-parent, unless it is set to wrap-content.
            if (getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                button.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            if (getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                button.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    protected abstract void applyColors();

    public void setTextColor(int color) {
        button.setTextColor(color);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
    }

    @Override
    public void setClickable(boolean clickable) {
        button.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }
}
