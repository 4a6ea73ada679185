/*
 * Lets a developer point the app at a local development server and switch backend environments.
 * show collects an IPv4 address plus a local JS SDK flag and validates the address. It saves both
 * in DevicePreferences and also writes the address to a separate SharedPreferences cache that only
 * prefills the field next time. getStoredIp and isJsSdkEnabled read the saved values back for
 * other components, and reset clears only the stored IP. showEnvironmentPicker lists the session's
 * environments and switches by resolved name. Each completed action notifies the optional
 * Callback.
 */
package com.belritra.scandium.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.fonts.FontDialogBuilder;
import com.belritra.scandium.ui.fonts.FontManager;
import com.belritra.scandium.ui.fonts.FontSet;
import com.belritra.scandium.ui.fonts.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalDevDialog {
    /**
     * Invoked after the new values have been stored. Every method that takes a Callback accepts
     * null.
     */
    public interface Callback {
        void onComplete();
    }

    private final AppInfo buildInfo;
    private final BelritraBootstrap session;
    private final DevicePreferences preferences;
    private final Context context;

    private static final Pattern ipPattern = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    public LocalDevDialog(@NonNull Context context, @NonNull AppInfo buildInfo, @NonNull BelritraBootstrap session, @NonNull DevicePreferences preferences) {
        this.context = context;
        this.buildInfo = buildInfo;
        this.session = session;
        this.preferences = preferences;
    }

    public void show(final Callback callback) {
        RelativeLayout inflate = (RelativeLayout) View.inflate(context, R.layout.local_dev_dialog, null);
        final TextInputLayout inputLayout = (TextInputLayout) inflate.findViewById(R.id.text_input_layout);
        final EditText editText = (EditText) inputLayout.findViewById(R.id.edit_text);
        final Switch jsSdkSwitch = (Switch) inflate.findViewById(R.id.local_js_sdk_switch);

        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Prefills the field with the last accepted address from the cache, which survives reset.
        editText.setText(loadCachedIp(context));
        inputLayout.setHint(context.getString(R.string.ip_address));
        // 15 characters is the length of the longest valid address, 255.255.255.255.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        // Hide the "use local JS SDK" switch in release builds
        if (buildInfo.getBuildType().equals("release")) {
            inflate.findViewById(R.id.local_js_sdk_layout).setVisibility(View.GONE);
        }

        SpannableString dialogTitle = new SpannableString(context.getString(R.string.local_development_mode));
        dialogTitle.setSpan(new TypefaceSpan(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD)), 0, dialogTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // OK gets a null listener here and its real handler is attached in onShow. Buttons exist
        // only once the dialog is shown, and a View listener keeps the dialog open when validation
        // fails.
        final AlertDialog dialog = new FontDialogBuilder(context)
                .setTitle(dialogTitle)
                .setMessage(R.string.provide_ip_address)
                .setView(inflate)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String ip = editText.getText().toString();
                        Matcher matcher = ipPattern.matcher(ip);
                        // On a match, the IP and flag are stored before the callback runs, and the
                        // cache write and dismissal come after it. On a mismatch, the error stays
                        // on the field and the dialog stays open.
                        if (matcher.matches()) {
                            storeIp(ip);
                            storeJsSdkFlag(jsSdkSwitch.isChecked());
                            if (callback != null)
                                callback.onComplete();
                            cacheIp(context, ip);
                            dialog.dismiss();
                        } else {
                            inputLayout.setError(context.getString(R.string.invalid_ip));
                        }
                    }
                });
            }
        });

        // Asks for the soft keyboard to be visible when the dialog opens, so the address can be
        // typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Stores null as the IP and leaves the JS SDK flag and the prefill cache untouched.
     */
    public void reset(final Callback callback) {
        storeIp(null);
        if (callback != null)
            callback.onComplete();
    }

    /**
     * The cache uses one string as both file name and key, separate from DevicePreferences. It
     * returns null when nothing has been cached.
     */
    private String loadCachedIp(Context context) {
        SharedPreferences cacheSharedPreferences = context.getSharedPreferences("com.belritra.scandium.DevSettings.IP_CACHE", Context.MODE_PRIVATE);
        return cacheSharedPreferences.getString("com.belritra.scandium.DevSettings.IP_CACHE", null);
    }

    private void cacheIp(Context context, String ip) {
        SharedPreferences cacheSharedPreferences = context.getSharedPreferences("com.belritra.scandium.DevSettings.IP_CACHE", Context.MODE_PRIVATE);
        SharedPreferences.Editor cacheEditor = cacheSharedPreferences.edit();
        cacheEditor.putString("com.belritra.scandium.DevSettings.IP_CACHE", ip);
        cacheEditor.apply();
    }

    private void storeIp(String ip) {
        preferences.putValue("com.belritra.scandium.DevSettings.LOCAL_DEV", "com.belritra.scandium.DevSettings.LOCAL_DEV_IP", ip);
    }

    public String getStoredIp() {
        return preferences.getString("com.belritra.scandium.DevSettings.LOCAL_DEV", "com.belritra.scandium.DevSettings.LOCAL_DEV_IP");
    }

    private void storeJsSdkFlag(boolean useLocalServer) {
        preferences.putValue("com.belritra.scandium.DevSettings.LOCAL_DEV", "com.belritra.scandium.DevSettings.LOCAL_JS_SDK", useLocalServer);
    }

    public boolean isJsSdkEnabled() {
        if (buildInfo.getBuildType().equals("release")) {
            return false; // never enabled in release builds
        }
        // Outside release builds, a flag that was never saved reads as false.
        return preferences.getBoolean("com.belritra.scandium.DevSettings.LOCAL_DEV", "com.belritra.scandium.DevSettings.LOCAL_JS_SDK", false);
    }

    public void showEnvironmentPicker(final Callback callback) {
        final AppConfig sessionManager = session.getSessionManager();

        // Order: the current environment first, then the default if it is a different object, then
        // the additional ones except the current. All comparisons are by reference. The tapped
        // row's index therefore maps straight into this list; for example, the second row is the
        // default when it differs from the current.
        final List<AppConfig.Environment> environments = new ArrayList<>();
        environments.add(sessionManager.getCurrentEnvironment());
        if (sessionManager.getDefaultEnvironment() != sessionManager.getCurrentEnvironment()) {
            environments.add(sessionManager.getDefaultEnvironment());
        }
        for (AppConfig.Environment environment : sessionManager.getAdditionalEnvironments()) {
            if (environment != sessionManager.getCurrentEnvironment()) {
                environments.add(environment);
            }
        }

        CharSequence[] itemNames = new CharSequence[environments.size()];
        for (int i = 0; i < environments.size(); i++) {
            // Names depend on the build type, and the same resolution is used in
            // selectEnvironment, so the shown label and the name passed to switchEnvironment
            // agree.
            itemNames[i] = environments.get(i).resolveName(buildInfo.getBuildType());
        }


        new FontDialogBuilder(context)
                .setTitle(R.string.change_environment)
                .setItems(itemNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectEnvironment(environments.get(which), callback);
                    }
                })
                .create().show();
    }

    private void selectEnvironment(AppConfig.Environment environment, Callback callback) {
        session.getSessionManager().switchEnvironment(environment.resolveName(buildInfo.getBuildType()));
        if (callback != null) {
            callback.onComplete();
        }
    }

    public String getCurrentEnvironmentLabel() {
        return session.getSessionManager().getCurrentEnvironment().resolveName(buildInfo.getBuildType());
    }
}
