/*
 * Spreads tasks over a fixed set of single-thread executors by rank, so tasks sharing a rank run
 * one at a time in submission order.
 */
package upm.commons.threading.executor;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RankedFixedSizeThreadPoolExecutor {

	private final ArrayList<ExecutorService> executors;

	public RankedFixedSizeThreadPoolExecutor(int corePoolSize) {
		executors = new ArrayList<>(corePoolSize);
		for (int i = 0; i < corePoolSize; ++i) {
			executors.add(i, Executors.newSingleThreadExecutor());
		}
	}

	public void execute(int rank, Runnable runnable) {
		// Math.abs keeps negative ranks in range: rank -7 over 3 executors gives -1, which becomes
		// index 1.
		var executorNumber = Math.abs(rank % executors.size());

		executors.get(executorNumber).execute(runnable);
	}

	public void shutdown() {
		for (var executor : executors) {
			executor.shutdown();
		}
	}
}
