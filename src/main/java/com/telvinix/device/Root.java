package com.telvinix.device;

import java.io.File;

import android.os.Build;

/**
 * Indica si el teléfono tiene acceso root; se envía como jailBreak.
 */
public class Root {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };

	public boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}
}
