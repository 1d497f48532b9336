/*
 * Orders Android Pairs by their Integer first value in ascending order, ignoring second. Equal
 * firsts compare as 0.
 */
package com.solletia.player.utils;

import android.util.Pair;

import java.util.Comparator;

/**
 * 比较器，按first升序
 * 
 */
final class PairComparator implements Comparator<Pair<Integer, ?>> {
	@Override
	public final int compare(final Pair<Integer, ?> object1,
			final Pair<Integer, ?> object2) {
		// Compares the unboxed values, not the Integer references.
		if (object1.first > object2.first) {
			return 1;
		} else if (object1.first < object2.first) {
			return -1;
		}
		return 0;
	}
}
