/*
 * Deletes one regular file whose path comes in the "file_path" extra of the start intent, then
 * stops itself; it cannot be bound.
 */
package com.evrotia.goscreenlock.theme.dodolocean.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

public class DeleteFileService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String path = intent.getStringExtra("file_path");
		File file = new File(path);
		// Directories and paths that do not exist fail isFile, so only a regular file is removed.
		if(file.isFile()) {
			file.delete();
		}
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
