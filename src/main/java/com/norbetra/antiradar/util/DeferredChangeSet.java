/*
 * An insertion-ordered set that can be changed while it is being iterated. During an iteration,
 * add, remove and clear only queue changes in added and removed. finishIterate2 then applies those
 * changes to items and ends the iteration. Each iterator() call must be followed by finishIterate2
 * before the next call, or the next call throws.
 */
package com.norbetra.antiradar.util;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class DeferredChangeSet<T> implements Iterable<T>
{
	private final Set<T> items = new LinkedHashSet<>();

	private final Set<T> added = new LinkedHashSet<>();
	private final Set<T> removed = new LinkedHashSet<>();

	private boolean iterating;

	@NonNull
	@Override
	public Iterator<T> iterator()
	{
		if (this.iterating)
			throw new RuntimeException("finishIterate() must be called before new iteration");

		this.iterating = true;
		return this.items.iterator();
	}

	public void finishIterate2()
	{
		if (!this.removed.isEmpty())
			this.items.removeAll(this.removed);
		if (!this.added.isEmpty())
			this.items.addAll(this.added);

		this.added.clear();
		this.removed.clear();

		this.iterating = false;
	}

	public void add(T item)
	{
		if (this.iterating)
		{
			// Adding cancels any queued removal of the item, and the add is queued only when the
			// item is not already present.
			this.removed.remove(item);
			if (!this.items.contains(item))
				this.added.add(item);
		}
		else
			this.items.add(item);
	}

	public void remove(T item)
	{
		if (this.iterating)
		{
			this.added.remove(item);
			if (this.items.contains(item))
				this.removed.add(item);
		}
		else
			this.items.remove(item);
	}

	public void clear()
	{
		this.added.clear();
		// During an iteration, every current item is queued for removal, and queued adds have
		// already been dropped.
		if (this.iterating)
			this.removed.addAll(this.items);
		else
		{
			this.items.clear();
			this.removed.clear();
		}
	}
}
