package com.ads.adlib_android;

import java.util.LinkedList;

/**
 * 广告队列: the ads AdLoaderThread has received, oldest first
 */
public final class AdQueue
{
	/**
	 * Every method takes the class lock, so enqueue and dequeue may run on different threads.
	 */
	private static LinkedList<QueueItem>	items	= new LinkedList<QueueItem>();

	public static synchronized int getLength()
	{
		return items.size();
	}

	public static synchronized void enqueue(QueueItem item)
	{
		items.addLast(item);
	}

	/** Takes the oldest ad off the queue; null when it is empty. */
	public static synchronized QueueItem dequeue()
	{
		return items.poll();
	}
}
