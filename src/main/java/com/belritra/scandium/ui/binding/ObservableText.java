/*
 * A string holder that data binding can observe, bound two-way to an EditText through the custom
 * "text" attribute. bindText attaches one TextWatcher per EditText and records in a view tag which
 * ObservableText the watcher feeds. It swaps the watcher when a different ObservableText is bound.
 * Typing calls setText, which notifies binding observers and the optional TextListener only when
 * the stored value really changes.
 */
package com.belritra.scandium.ui.binding;

import android.databinding.BaseObservable;
import android.databinding.BindingAdapter;
import android.databinding.BindingConversion;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.widget.EditText;

import com.belritra.scandium.R;

public class ObservableText extends BaseObservable {

    private String text;
    private TextListener listener;

    @BindingConversion
    public static String convertToString(ObservableText observable) {
        return observable.getText();
    }

    @BindingAdapter("text")
    public static void bindText(final EditText editText, final ObservableText observable) {
        // The tag pairs the bound ObservableText with its watcher. Rebinding the same object finds
        // its pair and adds no second watcher.
        Pair<ObservableText, TextWatcher> tag = (Pair<ObservableText, TextWatcher>) editText.getTag(R.id.bound_observable);
        if (tag == null || tag.first != observable) {
            if (tag != null) {
                editText.removeTextChangedListener(tag.second);
            }
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When the typed text differs from the stored value, the listener is called
                    // both from setText and from the next line; when it is equal, only the next
                    // line calls it.
                    observable.setText(s.toString());
                    if (observable.listener != null) {
                        observable.listener.onTextChanged(s.toString());
                    }
                }
            };
            editText.setTag(R.id.bound_observable, new Pair<ObservableText, TextWatcher>(observable, watcher));
            editText.addTextChangedListener(watcher);
        }
        String newText = observable.getText();
        // The EditText is written only when its text differs. This keeps the cursor in place and
        // stops the watcher from echoing the same value back. A null stored text compares as "".
        if (!editText.getText().toString().equals(newText)) {
            editText.setText(newText);
        }
    }

    public String getText() {
        // Null is reported as "", so bindings and convertToString never receive null.
        return text != null ? text : "";
    }

    public void setText(String text) {
        // A change is null to "a", "a" to null, or "a" to "b". Null to null and "a" to "a" are
        // not. Null and "" count as different here, although getText shows both as "".
        if ((this.text == null && text != null) ||
                (this.text != null && text == null) ||
                (this.text != null && text != null && !this.text.equals(text))) {
            this.text = text;
            notifyChange();
            if (listener != null) {
                listener.onTextChanged(text);
            }
        }
    }

    public boolean isEmpty() {
        return text == null || text.isEmpty();
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    public interface TextListener {

        void onTextChanged(String newText);
    }
}
