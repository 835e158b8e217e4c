/*
 * Hands out fallback hosts in random order without repeats. The constructor records one index per
 * host. Each next() call shuffles the remaining indexes and consumes the first one, so it returns
 * null once all are used. reset() refills the indexes after any have been consumed.
 */
package com.sf.network.http.fallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HostList {
	private List<Integer> indexes = new ArrayList<Integer>();
	private String[] items = {};

	public HostList(List<String> fallbacks) {
		if (fallbacks == null || fallbacks.size() == 0) {
			return;
		}
		indexes = new ArrayList<Integer>();
		int size = fallbacks.size();
		items = new String[size];

		for (int i = 0; i < size; i++) {
			indexes.add(i);
			items[i] = fallbacks.get(i);
		}
	}

	public synchronized String next() {
		if (isEmpty()) {
			return null;
		}
		Collections.shuffle(indexes);
		String item = null;
		if (indexes.size() > 0) {
			Integer index = indexes.get(0);
			// Passing the Integer object removes that value from the list, not the element at that
			// position; an int here would pick the positional overload.
			indexes.remove(index);
			item = items[index];
		}
		return item;
	}

	public synchronized void reset() {
		if (items == null || items.length == 0) {
			return;
		}
		int size = items.length;
		if (size == indexes.size()) {
			return;
		}
		indexes.clear();
		for (int i = 0; i < size; i++) {
			indexes.add(i);
		}
	}

	public boolean isEmpty() {
		return indexes == null || indexes.size() == 0;
	}
};
