package com.zenbeno.unitysdk.common;

/**
 * Remembers whether the plug-in's start ran in this process. A process that Android restored
 * straight into an SDK screen keeps STATUS_FORCE_KILLED.
 */
public class AppStatusManager {
	public static final int STATUS_FORCE_KILLED = -1;
	public static final int STATUS_NORMAL = 2;

	private static AppStatusManager INSTANCE = null;
	private int appStatus = STATUS_FORCE_KILLED;

	public static AppStatusManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new AppStatusManager();
		return INSTANCE;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public int getAppStatus() {
		return appStatus;
	}
}
