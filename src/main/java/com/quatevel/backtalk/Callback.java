/*
 * Empty default hooks, so subclasses override only the ones they use.
 */
package com.quatevel.backtalk;

abstract class Callback
{
	void onTick()
	{
	}
	
	void onProgress(int param)
	{
	}
	
	void onChange(int index, boolean state)
	{
	}
}
