/*
 * Gives callers one place to drive the screen: a progress spinner, the title, toasts, toolbar
 * items, the action bar, sounds, a back-press callback and input dialogs. Most UI changes are
 * posted to a main-looper Handler, so they run on the main thread in call order. Toolbar edits,
 * back registration and resumeProgress/suspendProgress instead act on the caller's thread. The
 * progress dialog only appears while not paused. paused starts true, and resumeProgress and
 * suspendProgress toggle it and restore the spinner. Sounds are loaded once per uri into a
 * SoundPool and cached by sample id; release frees the pool.
 */
package com.belritra.scandium.services.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belritra.scandium.R;
import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.ui2.UiBridge;
import com.belritra.scandium.ui.dialog.UserDialogOptions;
import com.belritra.scandium.ui.fonts.FontDialogBuilder;
import com.belritra.scandium.ui.web.file.FileCallback;
import com.belritra.scandium.ui.web.file.FileLoader;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.scandium.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UiService {

  public interface ToolbarCallback {
    void onClick();
  }

  /**
   * onPositiveClick receives a map from each input's name to the entered text, and only when every
   * required field is filled.
   */
  public interface DialogListener {
    void onPositiveClick(HashMap<String, String> inputs);
    void onNegativeClick();
  }

  public class ToolbarItem {
    private final String name;
    private final String title;
    private final ToolbarCallback callback;
    /**
     * Stays null until the asset loader delivers an icon; right items never get one here.
     */
    private BitmapDrawable icon;

    public ToolbarItem(String name, String title, ToolbarCallback callback) {
      this.name = name;
      this.title = title;
      this.callback = callback;
    }

    public String getName() {
      return name;
    }

    public String getTitle() {
      return title;
    }

    public BitmapDrawable getIcon() {
      return icon;
    }

    public void setIcon(BitmapDrawable icon) {
      this.icon = icon;
    }

    public ToolbarCallback getCallback() {
      return callback;
    }
  }

  private final Context context;
  private final UiBridge view;
  private final ActivityHost toolbar;
  private final WindowController keyboardHelper;
  private final Handler handler;
  private final SoundPool soundPool;
  /**
   * Maps an asset uri to its SoundPool sample id. An entry is stored as soon as loading starts,
   * not when it completes.
   */
  private final Map<String, Integer> soundIds;
  // Progress dialog.
  private ProgressDialog progressDialog;
  /**
   * Starts true, so showProgress does nothing until resumeProgress has been called.
   */
  private boolean paused = true;
  /**
   * Remembers that the spinner should be visible, so resumeProgress can show it again after
   * suspendProgress hid it.
   */
  private boolean progressShowing = false;
  // Callback id invoked on back press.
  private String callbackId;
  // Toolbar items.
  private ArrayList<ToolbarItem> rightItems = new ArrayList<>();
  private ArrayList<ToolbarItem> leftItems = new ArrayList<>();

  public UiService(Context context, UiBridge view, ActivityHost toolbar, WindowController keyboardHelper) {
    this.context = context;
    this.view = view;
    this.toolbar = toolbar;
    this.keyboardHelper = keyboardHelper;
    this.handler = new Handler(Looper.getMainLooper());
    this.soundPool = createSoundPool();
    this.soundIds = new HashMap<>();

    // Creation is posted, so showProgress and hideProgress, which are posted to the same handler
    // later, run after progressDialog exists. resumeProgress and suspendProgress run directly and
    // therefore check for null.
    initProgressDialog();
  }

  private SoundPool createSoundPool() {
    SoundPool soundPool;
    // Before API 21 the legacy constructor is used. Both branches allow at most 5 sounds playing
    // at once.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    } else {
      AudioAttributes attrs = new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_GAME)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build();
      soundPool = new SoundPool.Builder()
          .setAudioAttributes(attrs)
          .setMaxStreams(5)
          .build();
    }
    return soundPool;
  }

  private void initProgressDialog() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
      }
    });
  }

  public void showProgress(final String message) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // A request made while paused is dropped, and progressShowing stays unchanged, so a later
        // resume does not show that message.
        if (paused) return;
        progressDialog.setMessage(message == null ? "" : message);
        progressDialog.show();
        progressShowing = true;
      }
    });
  }

  public void hideProgress() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        progressDialog.dismiss();
        progressShowing = false;
      }
    });
  }

  public void setTitle(final String title) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        view.setTitle(title);
      }
    });
  }

  public void showToast(final String text) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Only one id is held, and a second call replaces the first.
   */
  public void registerCallback(String id) {
    callbackId = id;
    view.subscribeToOnBack(this);
  }

  public void unregisterCallback() {
    view.unsubscribeFromOnBack(this);
    callbackId = null;
  }

  /**
   * Returns true after invoking the registered id with the back press, and false when no id is
   * registered.
   */
  public boolean fireBackCallback() {
    if (callbackId != null) {
      view.invokeCallback(new JsonArgument(callbackId));
      return true;
    }
    return false;
  }

  public void addRightItem(String name, String title, ToolbarCallback callback) {
    rightItems.add(new ToolbarItem(name, title, callback));
    refreshToolbar();
  }

  public void clearRightItems() {
    rightItems.clear();
    refreshToolbar();
  }

  /**
   * Only the first item with that name is removed. Breaking right after the removal keeps the
   * for-each loop from continuing over a list it has just changed, which would throw
   * ConcurrentModificationException.
   */
  public void removeRightItem(String name) {
    for (ToolbarItem item : rightItems) {
      if (item.getName().equals(name)) {
        rightItems.remove(item);
        refreshToolbar();
        break;
      }
    }
  }

  /**
   * The item is added at once with an empty title and no icon. The toolbar is only refreshed once
   * the icon has loaded or the default icon has been chosen.
   */
  public void addLeftItem(final String name, String uri, ToolbarCallback callback) {
    FileLoader loader = view.getAssetsLoader();

    final ToolbarItem backItem = new ToolbarItem(name, "", callback);
    leftItems.add(backItem);

    loader.load(uri, new FileCallback() {
      @Override
      public void onFileReady(File file) {
        applyIcon(BitmapFactory.decodeFile(file.getAbsolutePath()));

      }

      @Override
      public void onFileMissing() {
        // A missing asset falls back to the bundled default toolbar icon.
        applyIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_toolbar_default));
      }

      private void applyIcon(Bitmap icon) {
        backItem.setIcon(new BitmapDrawable(context.getResources(), icon));
        // Runs on whatever thread the loader calls back on, not through the handler.
        refreshToolbar();
      }
    });
  }

  public void clearLeftItems() {
    leftItems.clear();
    refreshToolbar();
  }

  public void removeLeftItem(String name) {
    for (ToolbarItem item : leftItems) {
      if (item.getName().equals(name)) {
        leftItems.remove(item);
        refreshToolbar();
        break;
      }
    }
  }

  public void showActionBar() {
    toolbar.setActionBarVisibility(View.VISIBLE);
  }

  public void hideActionBar() {
    toolbar.setActionBarVisibility(View.GONE);
  }

  private void refreshToolbar() {
    // The view receives copies, so later edits to these lists do not change what it holds.
    view.setToolbarMenu(new ArrayList<>(leftItems), new ArrayList<>(rightItems));
  }

  public void playSound(final String uri) {
    Integer soundResource = soundIds.get(uri);

    if (soundResource != null) {
      // Left and right volume 1, priority 1, loop 0 (play once), playback rate 1.
      soundPool.play(soundResource, 1, 1, 1, 0, 1);
    } else {
      view.getAssetsLoader().load(uri, new FileCallback() {
        @Override
        public void onFileReady(final File file) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              // SoundPool has a single load-complete listener, so this one plays whichever sample
              // finishes next and then removes itself.
              soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                  soundPool.play(sampleId, 1, 1, 1, 0, 1);
                  soundPool.setOnLoadCompleteListener(null);
                }
              });
              Integer soundId = soundPool.load(file.getAbsolutePath(), 1);
              soundIds.put(uri, soundId);
            }
          });
        }

        @Override
        public void onFileMissing() {
          // A missing asset is only logged; nothing is played and the caller is not told.
          Logger.warn("UiService", String.format(Locale.US, "Sound wasn't played because asset file ('%s') couldn't be loaded", uri));
        }
      });
    }
  }

  public void setScrollEnabled(final boolean yes) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        view.setScrollingEnabled(yes);
      }
    });
  }

  public void showInputDialog(final UserDialogOptions options, final DialogListener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        buildInputDialog(options, listener);
      }
    });
  }

  private void buildInputDialog(UserDialogOptions options, final DialogListener listener) {
    String positiveLabel = context.getString(R.string.dialog_positive_button);
    // Labels from the options replace the string-resource defaults when they are not null.
    if (null != options.getPositiveButtonLabel()) {
      positiveLabel = options.getPositiveButtonLabel();
    }

    String negativeLabel = context.getString(R.string.dialog_negative_button);
    if (null != options.getNegativeButtonLabel()) {
      negativeLabel = options.getNegativeButtonLabel();
    }

    AlertDialog.Builder dialogBuilder = new FontDialogBuilder(context);
    final List<ViewGroup> inputViews = new ArrayList<>();
    final List<UserDialogOptions.DialogInput> inputs = options.getInputs();

    // Fields are built only for a non-empty input list. The dialog then gets a vertical layout
    // with one field per input, in list order.
    if (null != inputs && inputs.size() > 0) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
      );
      LinearLayout layout = new LinearLayout(context);
      layout.setLayoutParams(params);
      layout.setOrientation(LinearLayout.VERTICAL);
      dialogBuilder.setView(layout);

      int i = 0;
      for (UserDialogOptions.DialogInput input : inputs) {
        // Only the last field gets the Done action and the others get Next; for 3 inputs, indices
        // 0 and 1 show Next and index 2 shows Done.
        ViewGroup group = createInputField(input, layout, i == inputs.size() - 1);
        // The tag keeps the field's index so collectInputs can find its DialogInput.
        group.setTag(i);

        inputViews.add(group);
        i++;
      }
    }

    // The buttons are created with null listeners and rebound in onShow, because AlertDialog's own
    // handling would close the dialog on any click. Rebinding lets the positive button keep the
    // dialog open when validation fails.
    final AlertDialog dialog = dialogBuilder
        .setTitle(options.getTitle())
        .setCancelable(false)
        .setMessage(options.getText())
        .setPositiveButton(positiveLabel, null)
        .setNegativeButton(negativeLabel, null).create();

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(final DialogInterface dialogInterface) {
        AlertDialog alert = (AlertDialog)dialogInterface;
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            HashMap<String, String> data = collectInputs(inputs, inputViews);

            if (null != data) {
              listener.onPositiveClick(data);
              dialogInterface.dismiss();
            }
          }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            listener.onNegativeClick();
            dialogInterface.dismiss();
          }
        });

        // Focuses the first field and opens the keyboard for it.
        if (inputViews.size() > 0) {
          ViewGroup focusViewGroup = inputViews.get(0);
          View focusView = focusViewGroup.findViewById(R.id.edit_text);
          keyboardHelper.showKeyboardForView(focusView);
        }
      }
    });

    dialog.show();
  }

  private ViewGroup createInputField(UserDialogOptions.DialogInput input, ViewGroup container, boolean isLast) {
    RelativeLayout layout = (RelativeLayout) toolbar.inflate(R.layout.general_text_input, container, false);
    EditText field = (EditText) layout.findViewById(R.id.edit_text);

    field.setImeOptions(isLast ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);

    // A null type, or any type other than number or email, gives a plain text field.
    String inputType = input.getType() == null ? "text" : input.getType();
    switch (inputType) {
      case "number":
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        break;
      case "email":
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        break;
      default:
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        break;
    }

    android.support.design.widget.TextInputLayout textInputLayout = (android.support.design.widget.TextInputLayout) layout.findViewById(R.id.text_input_layout);
    textInputLayout.setHint(input.getPlaceholder());

    container.addView(layout);
    return layout;
  }

  /**
   * Every field is checked, so each empty required field shows its error, and errors from an
   * earlier attempt are cleared. Returns null if any required field is empty. Otherwise values are
   * keyed by input name, and a later input with the same name overwrites an earlier one.
   */
  private HashMap<String, String> collectInputs(List<UserDialogOptions.DialogInput> inputs, List<ViewGroup> inputViews) {
    HashMap<String, String> data = new HashMap<>();
    boolean valid = true;

    // A null input list yields an empty map, which counts as valid.
    if (null != inputs) {
      for (ViewGroup viewGroup : inputViews) {
        EditText field = (EditText) viewGroup.findViewById(R.id.edit_text);
        android.support.design.widget.TextInputLayout textInputLayout = (android.support.design.widget.TextInputLayout) viewGroup.findViewById(R.id.text_input_layout);

        String value = field.getText().toString();
        UserDialogOptions.DialogInput options = inputs.get((Integer) viewGroup.getTag());

        // Check if the field is required
        if (options.isRequired() && value.isEmpty()) {
          valid = false;
          textInputLayout.setError(context.getString(R.string.input_field_required));
        } else {
          textInputLayout.setError(null);
        }

        data.put(options.getName(), value);
      }
    }

    return valid ? data : null;
  }

  /**
   * Shows the spinner again only if it was showing when suspendProgress hid it.
   */
  public void resumeProgress() {
    paused = false;
    if (progressDialog != null) {
      if (progressShowing) {
        progressDialog.show();
      }
    }
  }

  public void suspendProgress() {
    paused = true;
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * Frees all loaded sounds and leaves the action bar visible.
   */
  public void release() {
    soundPool.release();
    toolbar.setActionBarVisibility(View.VISIBLE);
  }
}
