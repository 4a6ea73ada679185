package com.belritra.scandium.ui.navigation;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.ActivityComponent;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.UiModule;
import com.belritra.scandium.ui.fonts.FontDialogBuilder;
import com.belritra.scandium.ui.fonts.FontManager;
import com.belritra.scandium.ui.fonts.FontSet;
import com.belritra.scandium.ui.fonts.OpenSansFontSet;
import com.belritra.scandium.ui.fonts.TypefaceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for the app's activities. It installs the app font set and styles the status bar, and acts
 * as PermissionProvider by queuing grant callbacks per permission while a system request is
 * pending.
 */
public class BaseActivity extends AppCompatActivity implements PermissionRequest.PermissionProvider {

  static {
    // Runs once when the class loads, before any activity inflates views, so AppCompat widgets in
    // every subclass can use vector drawables referenced from resources.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  private UiComponent uiComponent = null;
  private boolean homeAsUpEnabled = true;
  private ViewTreeObserver.OnGlobalLayoutListener overflowLayoutListener = null;

  /**
   * Callbacks waiting for a permission result, keyed by permission name. A key exists only while a
   * request for it is outstanding. Access is guarded by synchronizing on this map.
   */
  private final HashMap<String, List<PermissionRequest.GrantCallback>> permissionCallbacks = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Installed right after super.onCreate and before subclasses build their views, so styled text
    // created later, such as the title, uses these typefaces.
    FontManager.getInstance().setFont(new OpenSansFontSet(getAssets()));

    // The status bar colour API exists only from API 21. The window must draw its own system bar
    // background for the colour to show.
    if (Build.VERSION.SDK_INT >= 21) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow().setStatusBarColor(Color.BLACK);
    }

    // Hardware volume keys adjust the media stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * Created on first call, then reused for the lifetime of the activity.
   */
  protected UiComponent getComponent() {
    if(uiComponent == null) {
      uiComponent = createComponent();
    }
    return uiComponent;
  }

  /**
   * Subclasses may override this. The default builds an activity-level component on top of the
   * application component.
   */
  protected UiComponent createComponent() {
    return ActivityComponent.builder()
        .setAppComponent(ScandiumApplication.applicationComponent)
        .setActivityModule(new UiModule(this))
        .build();
  }

  /**
   * Posted to the UI thread so callers on any thread can use it. Below API 21 it does nothing.
   */
  public void setStatusBarColor(final int color) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (Build.VERSION.SDK_INT >= 21) {
          getWindow().setStatusBarColor(color);
        }
      }
    });
  }

  /**
   * The flag is stored at once so isHomeAsUpEnabled reports the new value immediately, while the
   * action bar update runs on the UI thread. handleBack reads this flag to choose between popping
   * and finishing.
   */
  public void setHomeAsUpEnabled(final boolean enabled) {
    this.homeAsUpEnabled = enabled;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
      }
    });
  }

  public boolean isHomeAsUpEnabled() {
    return homeAsUpEnabled;
  }

  /**
   * Tints the standard AppCompat back arrow. Does nothing when there is no action bar.
   */
  public void setHomeIndicatorColor(final int color) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          Drawable indicator = ContextCompat.getDrawable(BaseActivity.this, R.drawable.abc_ic_ab_back_material);
          indicator.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
          actionBar.setHomeAsUpIndicator(indicator);
        }
      }
    });
  }

  /**
   * The overflow button is found through its AppCompat content description. The listener stays
   * registered until a layout pass finds the button, then removes itself, so the tint is applied
   * once. If the button never appears, it is retried on every layout. A later call replaces the
   * listener registered by the previous one.
   */
  public void setOverflowIconColor(final int color) {
    final String overflowDescription = getString(R.string.abc_action_menu_overflow_description);
    final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
    ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
          final ArrayList<View> outViews = new ArrayList<>();
          decorView.findViewsWithText(outViews, overflowDescription,
                  View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
          if (outViews.isEmpty()) {
            return;
          }
          // Only the first matching view is tinted.
          AppCompatImageView overflow=(AppCompatImageView)outViews.get(0);
          overflow.setColorFilter(color);
          removeLayoutListener(decorView, this);
          }
        };
    if (overflowLayoutListener != null) {
      removeLayoutListener(decorView, overflowLayoutListener);
    }
    overflowLayoutListener = layoutListener;
    viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
  }

  /**
   * Removal goes through the view's current observer, because the one captured at registration may
   * no longer be alive.
   */
  private void removeLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
    v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
  }

  /**
   * Sets the text and the color of the title in the ActionBar. If the pass title is null, the
   * title won't be visible
   *
   * @param title the title.
   * @param color the text color.
   */
  public void setTitle(final String title, final int color) {
    // A null title becomes an empty string, so the title is cleared rather than passed to
    // SpannableString as null.
    final String text = title == null ? "" : title;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          SpannableString customTitle = new SpannableString(text);
          // Both spans cover the whole text, 0 to length. For an empty title that range is 0 to 0.
          customTitle.setSpan(new TypefaceSpan(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD)),
              0, customTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          customTitle.setSpan(new ForegroundColorSpan(color), 0, customTitle.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          actionBar.setTitle(customTitle);
        }
      }
    });
  }

  /**
   * Checks if the permission is already granted
   *
   * @param permission one of the permissions defined in {@link android.Manifest.permission}
   * @return true if the permission is already granted, false otherwise.
   */
  @Override
  public boolean hasPermission(String permission) {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Requests a permission, providing a title and an explanation in case the system make any of them
   * necessary.
   *
   * @param permission     one of the permissions defined in {@link android.Manifest.permission}
   * @param title          the string resource id for the title of the dialog requesting permission. This parameter is only used if the system reports that it needs to display the reason for the permission.
   * @param explanation    the string resource id for the explanation for the permission. This parameter is only used if the system reports that it needs to display the reason for the permission.
   * @param grantCallback  the object that implements the callback when the permission is granted or denied.
   */
  @Override
  public void requestPermission(final String permission, final int title, final int explanation,
                                PermissionRequest.GrantCallback grantCallback) {
    // The check and the registration run under the same lock that onRequestPermissionsResult
    // takes.
    synchronized (permissionCallbacks) {
      if (hasPermission(permission)) {
        // Already granted: the callback runs synchronously on the calling thread and nothing is
        // queued.
        grantCallback.onGranted();
      } else {
        // A request for this permission is already pending, so the callback only joins its queue
        // and no second system request is made.
        if (permissionCallbacks.containsKey(permission)) {
          permissionCallbacks.get(permission).add(grantCallback);
        } else {
          List<PermissionRequest.GrantCallback> callbacks = new ArrayList<>();
          callbacks.add(grantCallback);
          permissionCallbacks.put(permission, callbacks);

          // When the system asks for a rationale, the title and explanation are shown first, and
          // the request is made only from the OK button.
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            (new FontDialogBuilder(this)).setTitle(title).setMessage(explanation)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(BaseActivity.this,
                        new String[]{permission}, 1);
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    synchronized (permissionCallbacks) {
                      List<PermissionRequest.GrantCallback> pending = permissionCallbacks.remove(permission);
                      if (pending != null) {
                        for (PermissionRequest.GrantCallback callback : pending) {
                          callback.onDenied();
                        }
                      }
                    }
                  }
                })
                .show();
          } else {
            // Request code 1 is used for every permission. Results are matched by permission name,
            // not by code.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
          }
        }
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    synchronized (permissionCallbacks) {
      // Each returned permission that has a queue gets all its callbacks invoked, then its key is
      // removed so a later request starts afresh. Permissions without a queue are ignored.
      for (int i = 0; i < permissions.length; i++) {
        List<PermissionRequest.GrantCallback> callbacks = permissionCallbacks.get(permissions[i]);
        if (callbacks != null) {
          // An empty grantResults array, as delivered when the request is interrupted, counts as
          // denied.
          boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
          for (PermissionRequest.GrantCallback callback : callbacks) {
            if (granted) {
              callback.onGranted();
            } else {
              callback.onDenied();
            }
          }
          permissionCallbacks.remove(permissions[i]);
        }
      }
    }
  }

}
