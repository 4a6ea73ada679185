package com.belritra.scandium.ui.intro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugIntroDump {
    @Test
    public void dump() {
        System.out.println("scale=" + android.animation.ValueAnimator.getDurationScale());
        org.robolectric.android.controller.ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class).create().start().resume();
        IntroActivity a = c.get();
        dump(a.getWindow().getDecorView(), "");
        c.visible();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dump(a.getWindow().getDecorView(), "");
    }

    static void dump(View v, String indent) {
        String extra = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " tag=" + v.getTag() + extra
                + " bg=" + v.getBackground());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
