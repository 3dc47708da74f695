package a.anim;

/**
 * An animation: prepared once, then given its progress from 0 to 1, then finished.
 */
public interface Animation {
	long getDuration();

	void prepare();

	/**
	 * Called after prepare, possibly many times, before onFinish.
	 */
	void applyProgress(double progress);

	void onFinish();
}
