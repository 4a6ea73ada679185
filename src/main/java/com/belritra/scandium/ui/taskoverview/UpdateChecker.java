/*
 * Checks for an app update only when no customer token is present. It asks the sync service to
 * download version info for a fixed version string. Whether that download succeeds or fails, it
 * then reads the stored version info and shows the required-update dialog or the
 * recommended-update dialog.
 */
package com.belritra.scandium.ui.taskoverview;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.version.VersionInfo;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.AppDialogs;

import javax.inject.Inject;

public class UpdateChecker {
    @Inject
    AppInfo licenseChecker;
    @Inject
    BelritraBootstrap dataManager;
    @Inject
    AppDialogs session;

    public UpdateChecker(UiComponent component) {
        component.inject(this);
    }

    public void checkForUpdate() {
        if (!licenseChecker.hasCustomerToken()) {
            String version = "2.1.16";
            // The dot is bracketed because a bare "." in a regex matches any character.
            String[] parts = version.split("[.]");
            if (parts.length > 2) {
                final String versionName = parts[0] + "." + parts[1] + "." + parts[2];
                try {
                    dataManager.getSyncService().downloadVersionInfo(versionName, new DownloadService.DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            handleVersionInfo(versionName);
                        }

                        @Override
                        public void onFailure(JobsMonitor.Reason reason) {
                            // Failure also reads the store, so version info already on the device
                            // can still trigger a dialog.
                            handleVersionInfo(versionName);
                        }
                    });
                } catch (DeviceAccessException e) {
                    // When the request itself throws, no callback runs and no dialog appears.
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleVersionInfo(String versionName) {
        DataService dataService = dataManager.getDataService();
        VersionInfo info = dataService.getFileStore().getVersionInfo(versionName);
        // Required is checked first, so it wins when both flags are present.
        if (info.flags.contains("UPDATE_REQUIRED")) {
            session.showAppUpdateRequiredDialog();
        } else if (info.flags.contains("UPDATE_RECOMMENDED")) {
            session.showAppUpdateRecommendedDialog();
        }
    }
}
