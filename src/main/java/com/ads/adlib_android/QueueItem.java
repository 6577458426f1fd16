/*
 * Pairs an ad head with its bodies. The list is kept by reference, so later changes the caller
 * makes to it show here.
 */
package com.ads.adlib_android;

import java.util.List;

/**
 * 队列项: a head and its bodies
 */
public final class QueueItem
{
	private AdHead			head;
	private List<AdBody>	bodies;

	public QueueItem(AdHead head, List<AdBody> bodies)
	{
		this.head = head;
		this.bodies = bodies;
	}

	public AdHead getHead()
	{
		return head;
	}

	public List<AdBody> getBodies()
	{
		return bodies;
	}
}
