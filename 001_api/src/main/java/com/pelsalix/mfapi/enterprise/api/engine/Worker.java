/*
 * One unit of polling work that a loop such as Engine calls repeatedly.
 */
package com.pelsalix.mfapi.enterprise.api.engine;

public interface Worker {
	void doWork();
}
