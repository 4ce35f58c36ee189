package com.zalvivel.unrar.nativeinterface;

/**
 * Lets a dialog ask a running task to stop.
 */
public interface TaskCallback {
	/**
	 * Only sets a flag; each task polls it and stops on its own.
	 */
	void setCancelled(boolean cancelled);
}
