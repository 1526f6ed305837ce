/*
 * Callbacks a manifest raises when its check starts and completes.
 */
package com.ralvidor.magic;

public interface ManifestDelegate {
	public void CheckInitiatedEventHandler(manifest sender);
	public void CheckCompletedEventHandler(manifest sender, boolean ProductionUrl, String GameVer, boolean bSuccessful);
}
