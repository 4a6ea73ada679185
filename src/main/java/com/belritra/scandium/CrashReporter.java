/*
 * Sends session context to Crashlytics: reportSession starts Fabric with Crashlytics and Answers,
 * attaches customer, team, group and user name as custom keys when present, plus the SDK version
 * from AppInfo, and setTaskInfo tags the current task id and version.
 */
package com.belritra.scandium;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.belritra.scandium.backend.dto.Task;

import io.fabric.sdk.android.Fabric;

public class CrashReporter {

    private final AppInfo appInfo;

    public CrashReporter(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void reportSession(Context context, String customer, String teamName, String group, String userName) {

        Fabric.with(context, new Crashlytics(), new Answers());

        // Null fields are skipped, so this call writes no value for those keys.
        if (customer != null) {
            Crashlytics.setString("customer", customer);
        }
        if (teamName != null) {
            Crashlytics.setString("team", teamName);
        }

        if (group != null) {
            Crashlytics.setString("group", group);
        }

        if (userName != null) {
            Crashlytics.setString("name", userName);
        }

        Crashlytics.setString("belritra-sdk-version", appInfo.getSdkVersion());
    }

    public void setTaskInfo(Task task) {
        // With no task both keys read "-1", so reports can tell "no task" apart from a key never
        // set.
        Crashlytics.setString("taskId", task != null ? task.getId() : "-1");
        Crashlytics.setString("taskVersion", task != null ? task.getVersion() : "-1");
    }

}
