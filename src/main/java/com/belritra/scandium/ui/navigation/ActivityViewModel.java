/*
 * Turns theme colors into toolbar, status-bar and logo state for an activity that shows a stack of
 * screens. The constructor runs the subclass's inject step and then registers itself as the theme
 * listener, while register and unregister start and stop theme updates. Each onDataChanged call
 * first pushes the base color to the view callbacks. It then updates the primary, status-bar and
 * text colors when the flag check passes, and finally refreshes the logo from the config store,
 * decoding the file on a background thread.
 */
package com.belritra.scandium.ui.navigation;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.config.ConfigStore;
import com.belritra.scandium.color.ColorUtils;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.theme.ThemeColors;
import com.belritra.scandium.ui.theme.ThemePresenter;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public abstract class ActivityViewModel<E extends Enum<E> & FragmentStateActivityViewModel.FragmentDescriptor>
    extends FragmentStateActivityViewModel<E> implements ThemePresenter.ThemeListener {

  public interface ViewCallbacks extends FragmentStateActivityViewModel.NavigationHost {
    void setTitle(String title, int color);
    void setStatusBarColor(int statusBarColor);
    void setHomeIndicatorColor(int color);
    void setOverflowIconColor(int color);
  }

  public final ObservableInt statusBarColor = new ObservableInt(0);
  public final ObservableInt primaryColor = new ObservableInt(0);
  public final ObservableInt baseColor = new ObservableInt(0);
  public final ObservableInt textColor = new ObservableInt(0xFFFFFF);

  /**
   * updateLogo switches the logo and its placeholder together, and both stay hidden until the
   * first theme update.
   */
  public final ObservableInt logoPlaceholderVisibility = new ObservableInt(View.GONE);
  public final ObservableField<Bitmap> logo = new ObservableField<>(null);
  public final ObservableInt logoVisibility = new ObservableInt(View.GONE);

  @Inject
  protected BelritraBootstrap bootstrap;
  @Inject
  ThemePresenter themePresenter;

  private final ViewCallbacks callbacks;
  /**
   * Kept so that a later theme change can redraw the current title in the new base color.
   */
  private String title = "";

  public ActivityViewModel(@NonNull UiComponent component, @Nullable List<E> stack, @NonNull ViewCallbacks callbacks) {
    super(stack, callbacks);
    // Must run before the listener is set, because themePresenter is an injected field that stays
    // null until the subclass's inject fills it.
    inject(component);
    this.callbacks = callbacks;
    themePresenter.setListener(this);
  }

  protected abstract void inject(UiComponent component);

  /**
   * Registers the required listeners to change color theme.
   */
  public void register() {
    themePresenter.register();
  }

  /**
   * Unregisters the listeners added by {@link #register()}.
   */
  public void unregister() {
    themePresenter.unregister();
  }

  @Override
  public void onDataChanged(ThemeColors themeColors) {
    baseColor.set(themeColors.getColor(getBaseColorFlag()));
    callbacks.setHomeIndicatorColor(baseColor.get());
    callbacks.setOverflowIconColor(baseColor.get());
    callbacks.setTitle(title, baseColor.get());
    // The flags are combined with OR, so with the default values 1 and 16 the argument is 17. When
    // the check fails, the status bar, primary and text colors keep their previous values.
    if (themeColors.hasFlag(getPrimaryColorFlag() | getTextColorFlag())) {
      int primary = themeColors.getColor(getPrimaryColorFlag());
      int statusBar = ColorUtils.darken(primary);
      int text = themeColors.getColor(getTextColorFlag());
      callbacks.setStatusBarColor(statusBar);
      statusBarColor.set(statusBar);
      primaryColor.set(primary);
      textColor.set(text);
    }

    updateLogo();
  }

  protected void updateLogo() {
    ConfigStore configStore = bootstrap.getDataService().getAssetStore();
    boolean shouldShowPlaceholder = true;
    if (configStore.getConfig().getLogo() != null) {
      final File file = new File(configStore.getDir(), configStore.getConfig().getLogo());
      if (file.exists()) {
        shouldShowPlaceholder = false;
        logoPlaceholderVisibility.set(View.GONE);
        // Each call starts a new thread. The placeholder is hidden at once, but logoVisibility
        // only becomes visible after the decode finishes.
        Thread decodeThread = new Thread() {
          @Override
          public void run() {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            logo.set(bitmap);
            logoVisibility.set(View.VISIBLE);
          }
        };
        decodeThread.start();
      }
    }
    // Reached when the config names no logo or the named file does not exist in the config
    // directory.
    if (shouldShowPlaceholder) {
      logoVisibility.set(View.GONE);
      logoPlaceholderVisibility.set(View.VISIBLE);
    }
  }

  public void setTitle(String title) {
    this.title = title;
    callbacks.setTitle(title, baseColor.get());
  }

  protected int getTextColorFlag() {
    return 16;
  }

  protected int getPrimaryColorFlag() {
    return 1;
  }

  /**
   * Returns the same value as getTextColorFlag, so by default the base color and the text color
   * are read with the same flag.
   */
  protected int getBaseColorFlag() {
    return 16;
  }
}
