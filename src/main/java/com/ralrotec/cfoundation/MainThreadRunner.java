package com.ralrotec.cfoundation;

import android.os.Handler;
import android.os.Looper;
import android.util.MutableBoolean;

/**
 * This class implements a convenience method for running tasks on the main thread from any thread,
 * synchronously or asynchronously.
 */
public class MainThreadRunner
{
	/**
	 * Runs a task on the main thread.
	 * @param runnable The runnable task to run on the main thread
	 * @param waitForCompletion Whether to wait for completion
	 */
	public static void runOnMainThread(final Runnable runnable, final boolean waitForCompletion)
	{
		// Already on the main thread the task runs inline, whatever waitForCompletion says.
		// Waiting here would block the very thread that must run it.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			runnable.run();
		}
		else
		{
			Handler mainHandler = new Handler(Looper.getMainLooper());
			final MutableBoolean done = waitForCompletion ? new MutableBoolean(false) : null;
			Runnable wrapper = new Runnable()
			{
				@Override
				public void run()
				{
					runnable.run();
					if (done != null)
					{
						synchronized (done)
						{
							done.value = true;
						}
						synchronized (done)
						{
							done.notifyAll();
						}
					}
				}
			};
			mainHandler.post(wrapper);

			if (done != null)
			{
				synchronized (done)
				{
					if (done.value)
					{
						return;
					}
				}
				try
				{
					synchronized (done)
					{
						while (!done.value)
						{
							done.wait();
						}
					}
				}
				catch (InterruptedException e)
				{
					// After an interrupt the method returns, possibly before the task has
					// finished.
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}//END class MainThreadRunner
