package unnamed;

public final class ThreadSchedulers {
	/**
	 * Creates a scheduler bound to the current thread.
	 */
	public static final ThreadScheduler currentThread() {
		return (new ThreadBoundScheduler(Thread.currentThread()));
	}
}
