package com.eg.jtm;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/*
* The worker threads (daemons) and bounded queue that handle the BTM offload
* connections. The agent's Java offload server uses the shared instance.
*/
public class ThreadPoolManager
{
	private static final int DEFAULT_WORKERS = 5;
	private static final int DEFAULT_QUEUE_SIZE = 100000;
	private static ThreadPoolManager instance = null;
	private final ThreadPoolExecutor executor;

	public ThreadPoolManager(String name, int workers, int queueSize)
	{
		final AtomicInteger count = new AtomicInteger();
		int threads = workers > 0 ? workers : DEFAULT_WORKERS;
		executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(queueSize > 0 ? queueSize : DEFAULT_QUEUE_SIZE), r -> {
			Thread t = new Thread(r, name + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
	}

	public static synchronized ThreadPoolManager getThreadPoolManager(boolean create, int workers, int queueSize)
	{
		if(instance == null && create)
			instance = new ThreadPoolManager("BTM_Offload_Worker", workers, queueSize);
		return instance;
	}

	public static synchronized ThreadPoolManager getInstance()
	{
		return instance;
	}

	public void clearThreadPoolManager()
	{
		executor.shutdownNow();
		synchronized(ThreadPoolManager.class)
		{
			if(instance == this)
				instance = null;
		}
	}

	// false when the pool is shut down or its queue is full
	public boolean execute(Runnable task)
	{
		try
		{
			executor.execute(task);
			return true;
		}
		catch(RejectedExecutionException e)
		{
			return false;
		}
	}

	public void shutdown()
	{
		executor.shutdownNow();
	}
}
