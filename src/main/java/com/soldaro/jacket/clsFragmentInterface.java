package com.soldaro.jacket;

/**
 * Callbacks from a fragment to its host
 */

public interface clsFragmentInterface {

	/**
	 * Stop receiving data
	 */

	public void StopReceiveData();

	
	/**
	 * Whether the fragment has finished updating
	 */
	
	boolean GetFinishUpdate();
}
