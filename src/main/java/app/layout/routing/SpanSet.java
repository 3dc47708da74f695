package app.layout.routing;

import app.geom.PointMath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Spans along x, each held by a key, put on tracks so that spans of one track do not overlap.
 * The tracks lie between two bounds.
 */
public class SpanSet {
	private final Map<Object, double[]> spans = new LinkedHashMap<Object, double[]>();
	private final Map<Object, Integer> tracks = new LinkedHashMap<Object, Integer>();
	private double low;
	private double high;
	private byte mode;
	private int total;

	public SpanSet(double low, double high) {
		this.low = low;
		this.high = high;
	}

	/**
	 * Starts a new set between the bounds. Mode 0 spreads the tracks evenly between them; any other
	 * mode puts track i at low + i.
	 */
	public void setBounds(double low, double high, byte mode) {
		this.low = low;
		this.high = high;
		this.mode = mode;
		spans.clear();
		tracks.clear();
		total = 0;
	}

	/** Adds the span between the x of both points. */
	public void put(Object key, PointMath a, PointMath b) {
		// A later put with the same key replaces its span but keeps its place in key order.
		spans.put(key, new double[] {Math.min(a.x, b.x), Math.max(a.x, b.x)});
	}

	/** Puts every span on the first track where it overlaps no other, longest spans first. */
	public void normalize() {
		List<Object> keys = new ArrayList<Object>(spans.keySet());
		// Longest first; equal lengths keep insertion order, since List.sort is stable and the
		// keys come from a LinkedHashMap.
		keys.sort((k1, k2) -> Double.compare(spans.get(k2)[1] - spans.get(k2)[0], spans.get(k1)[1] - spans.get(k1)[0]));
		List<List<double[]>> used = new ArrayList<List<double[]>>();
		tracks.clear();
		for (Object key : keys) {
			double[] s = spans.get(key);
			int t = 0;
			while (t < used.size() && overlaps(used.get(t), s)) {
				t++;
			}
			if (t == used.size()) {
				used.add(new ArrayList<double[]>());
			}
			used.get(t).add(s);
			tracks.put(key, t);
		}
		total = used.size();
	}

	private static boolean overlaps(List<double[]> track, double[] s) {
		for (double[] o : track) {
			// Closed intervals: spans that only touch, such as 0 to 5 and 5 to 8, still take
			// different tracks.
			if (s[0] <= o[1] && o[0] <= s[1]) {
				return true;
			}
		}
		return false;
	}

	/** The number of tracks. */
	public int total() {
		return total;
	}

	public Iterator keys() {
		return spans.keySet().iterator();
	}

	/** The track of the key's span. */
	public int trackOf(Object key) {
		return tracks.get(key);
	}

	/** The coordinate of the key's track. */
	public double positionOf(Object key) {
		int t = tracks.get(key);
		if (mode == 0) {
			// Tracks lie strictly inside the bounds. Low 0, high 100 and 3 tracks put track 0 at
			// 25 and track 2 at 75.
			return low + (high - low) * (t + 1) / (total + 1);
		}
		return low + t;
	}
}
