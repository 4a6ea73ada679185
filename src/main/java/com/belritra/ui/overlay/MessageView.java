/*
 * A full-size overlay that shows one centered message: a frame with a translucent black background
 * holding white, half-transparent 25sp text with 20dp padding. The text is set either directly or
 * from a ContextStatusException.
 */
package com.belritra.ui.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.base.display.DisplayUtils;
import com.belritra.recognition.ContextStatusException;

public class MessageView extends FrameLayout {
    private final TextView label;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public MessageView(Context context) {
        super(context);
        final FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // An alpha of 0x77 over black dims whatever lies below.
        frame.setBackgroundColor(0x77000000);
        final TextView text = new TextView(context);
        final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(params);

        // setTextAlignment requires API 17
        if (Build.VERSION.SDK_INT >= 17) {
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.TRANSPARENT);
        final int padding = DisplayUtils.dpToPx(context, 20);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(25.f);
        // setAlpha halves the opacity of the whole TextView on top of the frame's dimming.
        text.setAlpha(0.5f);

        label = text;
        frame.addView(label);
        this.addView(frame);
    }

    public void setText(final ContextStatusException ex) {
        // Shown as "Error <code>: <message>", using the exception's localized message.
        label.setText("Error " + ex.getErrorCode() + ": " + ex.getLocalizedMessage());
    }

    public void setText(final String msg) {
        label.setText(msg);
    }

}
