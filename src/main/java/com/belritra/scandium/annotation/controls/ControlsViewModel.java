/*
 * Holds the state behind the controls panel: observable fields that data binding reads for
 * visibility and scale, the size and color lists with a current index into each, and one Listener
 * that receives changes. ColorSelector and SizeSelector are handed to the two
 * ExpandingRoundButtons; on a tap they store the index and forward the matching value,
 * ColorSelector a size from sizes and SizeSelector a color from colors. As a gesture listener it
 * sets the four scale fields to 0 in onInteractStart and back to 1 in onInteractBegin.
 */
package com.belritra.scandium.annotation.controls;

import android.databinding.BindingAdapter;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.belritra.scandium.annotation.GestureDispatcher.NoOpGestureListener;
import com.belritra.scandium.annotation.R;

import java.util.ArrayList;
import java.util.List;

public class ControlsViewModel extends NoOpGestureListener {

    //region ControlsViewModel declarations.
    public final ObservableInt undoIcon = new ObservableInt(R.drawable.ic_button_undo);
    public final ObservableInt subButtonsVisibility = new ObservableInt(View.GONE);
    public final ObservableFloat colorButtonScale = new ObservableFloat(1.0f);
    public final ObservableFloat colorSubScale = new ObservableFloat(1.0f);
    public final ObservableFloat sizeButtonScale = new ObservableFloat(1.0f);
    public final ObservableFloat sizeSubScale = new ObservableFloat(1.0f);
    public final ObservableInt undoVisibility = new ObservableInt(View.GONE);

    public final ColorSelector colorSelector = new ColorSelector();
    public final SizeSelector sizeSelector = new SizeSelector();
    private Listener listener;

    /**
     * Paired with colorIndex: ColorSelector stores the tapped index there and reports
     * sizes.get(index).
     */
    private final List<Integer> sizes = new ArrayList<>();
    private int colorIndex = 0;

    /**
     * Paired with sizeIndex: SizeSelector stores the tapped index there and reports
     * colors.get(index).
     */
    private final List<Integer> colors;
    private int sizeIndex = 0;

    public List<Integer> getSizes() {
        return sizes;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getSizeIndex() {
        return sizeIndex;
    }
    //endregion

    public ControlsViewModel() {
        this.sizes.add(80);
        this.sizes.add(56);
        this.sizes.add(40);
        this.sizes.add(24);
        // Index 3 is the last size, 24; it must stay within the four sizes because setListener
        // reads sizes.get(colorIndex).
        this.colorIndex = 3;

        this.colors = new ArrayList<>();
        this.colors.add(0xFF000000); // black
        this.colors.add(0xFFFFFFFF); // white
        this.colors.add(0xFFFE0002); // red
        this.colors.add(0xFFF5A623); // orange
        this.colors.add(0xFFF8E71C);
        this.colors.add(0xFF7ED321);
        this.colors.add(0xFF39C1CC);
        this.colors.add(0xFF4900A9);
        this.colors.add(0xFFBD10E0);
        // Index 6 picks the seventh of the nine colors; it must stay within colors because
        // setListener reads colors.get(sizeIndex).
        this.sizeIndex = 6;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) {
            // Pushes the current values at once so a new listener starts in sync; with the
            // defaults it receives size 24 and the color at index 6.
            listener.onSizeChanged(this.sizes.get(this.colorIndex));
            listener.onColorChanged(this.colors.get(this.sizeIndex));
        }
    }

    public void openSubButtons() {
        if (this.listener != null) {
            this.listener.onSubButtonsOpened();
        }
    }

    public void closeSubButtons() {
        // Ignored while the progress overlay (undoVisibility) shows a render in progress; the
        // presenter hides it again once the render has been reported.
        if (this.listener != null && this.undoVisibility.get() != View.VISIBLE) {
            this.listener.onSubButtonsClosed();
        }
        // Set after the check, so once this has run, later calls do not notify the listener until
        // undoVisibility is given another value elsewhere.
        undoVisibility.set(View.VISIBLE);
    }

    @Override
    public boolean onInteractStart() {
        colorButtonScale.set(0f);
        colorSubScale.set(0f);

        sizeButtonScale.set(0f);
        sizeSubScale.set(0f);
        return false;
    }

    @Override
    public boolean onInteractBegin() {
        colorButtonScale.set(1f);
        colorSubScale.set(1f);

        sizeButtonScale.set(1f);
        sizeSubScale.set(1f);
        return false;
    }

    /**
     * Lets layouts bind android:src to a drawable id held in an int, such as undoIcon.
     */
    @BindingAdapter("android:src")
    public static void setImageSrc(ImageView view, @DrawableRes int resource) {
        view.setImageResource(resource);
    }

    public interface Listener {
        void onSubButtonsOpened();

        void onSizeChanged(int size);

        void onSubButtonsClosed();

        void onColorChanged(int color);
    }

    class ColorSelector implements ExpandingRoundButton.SelectionListener {
        private ColorSelector() {}

        @Override
        public void onSelected(int index) {
            colorIndex = index;
            if (listener != null) {
                listener.onSizeChanged(sizes.get(index));
            }
        }
    }

    class SizeSelector implements ExpandingRoundButton.SelectionListener {
        private SizeSelector() {}

        @Override
        public void onSelected(int index) {
            sizeIndex = index;
            if (listener != null) {
                listener.onColorChanged(colors.get(index));
            }
        }
    }
}
