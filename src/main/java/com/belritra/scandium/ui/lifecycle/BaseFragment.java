/*
 * Base fragment that lets bridge code act on its host activity: finishing through the activity's
 * FinishListener, adding fragments, inflating layouts, changing window flags and showing or hiding
 * the keyboard. Each call reads getActivity() at the moment it is made, and most of them do
 * nothing or return null when the fragment has no activity.
 */
package com.belritra.scandium.ui.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.ui.base.ComponentFragment;

public abstract class BaseFragment extends ComponentFragment implements ActivityHost, WindowController {

    public interface FinishListener {
        void onFinish();
    }

    /**
     * Set in onAttach only when the activity implements FinishListener; otherwise finish does
     * nothing.
     */
    private FinishListener finishListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() instanceof FinishListener) {
            finishListener = (FinishListener) getActivity();
        }
    }

    @Override
    public void finish() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    @Override
    public void addFragment(@IdRes int viewId, Fragment fragment) {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(viewId, fragment);
            // commit schedules the transaction to run later on the main thread, not at once.
            transaction.commit();
        }
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        return getActivity() != null ? getActivity().getLayoutInflater().inflate(resource, root, attachToRoot) : null;
    }

    @Override
    public void addWindowFlags(final int flags) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(flags);
                }
            });
        }
    }

    @Override
    public void clearWindowFlags(final int flags) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(flags);
                }
            });
        }
    }

    @Override
    public void setSoftInputMode(int mode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(mode);
        }
    }

    @Override
    public void showKeyboardForView(View view) {
        // These two need the fragment attached, since getActivity() is used here without a null
        // check.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 0);
    }

    @Override
    public void hideKeyboardForView(View view) {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
