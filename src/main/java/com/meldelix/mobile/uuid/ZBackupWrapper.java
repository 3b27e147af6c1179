/*
 * Keeps every direct reference to BackupManager inside one class. Callers run checkAvailable,
 * which throws ClassNotFoundException when the class cannot be loaded, before they construct a
 * wrapper and call dataChanged.
 */
package com.meldelix.mobile.uuid;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Lazy wrapper of android.app.backup.BackupManager: checkAvailable() throws where the class is
 * missing, so callers touch BackupManager only after it succeeded.
 */
public class ZBackupWrapper {
    private final BackupManager _backupManager;

    public static void checkAvailable() throws ClassNotFoundException {
        Class.forName("android.app.backup.BackupManager");
    }

    public ZBackupWrapper(Context context) {
        _backupManager = new BackupManager(context);
    }

    public void dataChanged() {
        _backupManager.dataChanged();
    }
}
