/*
 * Routes requests through a priority cache queue or a priority network queue, each drained by
 * dispatcher threads that share one cache, network and delivery. add() records a request in a
 * shared in-flight set, gives it an increasing sequence number and picks its queue; finish()
 * removes it and calls every finished listener. Requests wait in the queues until start() has
 * created the dispatchers. start() calls stop() first, so a restart quits the earlier dispatchers
 * before creating new ones.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
	private final AtomicInteger sequenceGenerator;
	/**
	 * In-flight requests, held from add() until finish(); both methods lock on the set itself
	 * around each change.
	 */
	private final Set<Request<?>> currentRequests;
	private final PriorityBlockingQueue<Request<?>> cacheQueue;
	private final PriorityBlockingQueue<Request<?>> networkQueue;
	private final List<RequestQueue.RequestFinishedListener> finishedListeners;
	private final Cache cache;
	private final Network network;
	private final NetworkDispatcher[] networkDispatchers;
	private CacheDispatcher cacheDispatcher;
	private final ResponseDelivery delivery;

	public RequestQueue(Cache cache, Network network, int threadPool,
			ResponseDelivery delivery) {
		this.sequenceGenerator = new AtomicInteger();
		this.currentRequests = new HashSet();
		this.cacheQueue = new PriorityBlockingQueue();
		this.networkQueue = new PriorityBlockingQueue();
		this.finishedListeners = new ArrayList();
		this.cache = cache;
		this.network = network;
		// The array length sets how many network dispatcher threads start() creates; the slots
		// stay null until then.
		this.networkDispatchers = new NetworkDispatcher[threadPool];
		this.delivery = delivery;
	}

	public RequestQueue(Cache cache, Network network, int threadPool) {
		// The default delivery posts results through a Handler on the main looper, so they are
		// delivered on the main thread.
		this(cache, network, threadPool, new ExecutorDelivery(
				new Handler(Looper.getMainLooper())));
	}

	public RequestQueue(Cache cache, Network network) {
		// Four network threads are used when no pool size is given.
		this(cache, network, 4);
	}

	public void start() {
		this.stop();
		this.cacheDispatcher = new CacheDispatcher(this.cacheQueue,
				this.networkQueue, this.cache, this.delivery);
		this.cacheDispatcher.start();

		// Each slot gets a new dispatcher on the same networkQueue, so all of them take requests
		// from one shared queue.
		for (int i = 0; i < this.networkDispatchers.length; ++i) {
			NetworkDispatcher networkDispatcher = new NetworkDispatcher(
					this.networkQueue, this.network, this.cache, this.delivery);
			this.networkDispatchers[i] = networkDispatcher;
			networkDispatcher.start();
		}

	}

	/**
	 * Slots are null before the first start(), so each one is checked before quit() is called.
	 */
	public void stop() {
		if (this.cacheDispatcher != null) {
			this.cacheDispatcher.quit();
		}

		NetworkDispatcher[] dispatchers;
		int count = (dispatchers = this.networkDispatchers).length;

		for (int i = 0; i < count; ++i) {
			NetworkDispatcher mDispatcher = dispatchers[i];
			if (mDispatcher != null) {
				mDispatcher.quit();
			}
		}

	}

	public int getSequenceNumber() {
		// incrementAndGet makes the first number 1 and keeps numbers unique even when called from
		// several threads at once.
		return this.sequenceGenerator.incrementAndGet();
	}

	public <T> Request<T> add(Request<T> request) {
		// The request keeps a reference to this queue before it is placed in either queue.
		request.setRequestQueue(this);
		synchronized (this.currentRequests) {
			this.currentRequests.add(request);
		}

		request.setSequence(this.getSequenceNumber());
		request.addMarker("add-to-queue");
		// Requests that opt out of caching go straight to the network queue. The rest go to the
		// cache queue, whose dispatcher was also given the network queue.
		if (!request.shouldCache()) {
			this.networkQueue.add(request);
			return request;
		} else {
			this.cacheQueue.add(request);
			return request;
		}
	}

	<T> void finish(Request<T> request) {
		synchronized (this.currentRequests) {
			// Removing a request that is not in the set leaves the set unchanged, but listeners
			// are still called.
			this.currentRequests.remove(request);
		}

		// Listeners are called in list order while the list lock is held.
		synchronized (this.finishedListeners) {
			Iterator iterator = this.finishedListeners.iterator();

			while (iterator.hasNext()) {
				RequestQueue.RequestFinishedListener mListener = (RequestQueue.RequestFinishedListener) iterator
						.next();
				mListener.onRequestFinished(request);
			}

		}
	}

	public interface RequestFinishedListener<T> {
		void onRequestFinished(Request<T> request);
	}
}
