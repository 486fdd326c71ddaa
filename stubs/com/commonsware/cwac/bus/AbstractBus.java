// Stand-in for the CWAC bus library: a tiny keyed message bus. Subclass it with getKey(message), e.g.
// new AbstractBus<ThumbnailMessage, String>() { protected String getKey(ThumbnailMessage m) { return m.getKey(); } }.
// register(key, receiver) files a receiver under a key (again: moves it); unregister(receiver) drops it;
// send(message) calls onReceive on every receiver whose key equals getKey(message), on the calling thread.
package com.commonsware.cwac.bus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBus<M, K> {
	public interface Receiver<M> {
		void onReceive(M message);
	}

	private final Map<Receiver<M>, K> mReceivers = new LinkedHashMap<Receiver<M>, K>();

	protected abstract K getKey(M message);

	public synchronized void register(K key, Receiver<M> receiver) {
		mReceivers.put(receiver, key);
	}

	public synchronized void unregister(Receiver<M> receiver) {
		mReceivers.remove(receiver);
	}

	public void send(M message) {
		K key = getKey(message);
		List<Receiver<M>> matches = new ArrayList<Receiver<M>>();
		synchronized (this) {
			for (Map.Entry<Receiver<M>, K> entry : mReceivers.entrySet()) {
				if (entry.getValue() == null ? key == null : entry.getValue().equals(key)) {
					matches.add(entry.getKey());
				}
			}
		}
		for (Receiver<M> receiver : matches) {
			receiver.onReceive(message);
		}
	}
}
