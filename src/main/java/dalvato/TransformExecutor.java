/*
 * Holds one ExecutorService, built once at class load through ExecutorFactory with a
 * "GAC_Transform" thread factory. getExecutor returns that same instance to every caller.
 */
package dalvato;

import gmsexec.ExecutorFactory;
import gmsthreads.NamedThreadFactory;

import java.util.concurrent.ExecutorService;

public abstract class TransformExecutor {
	private static final ExecutorService EXECUTOR = ExecutorFactory.getInstance().newExecutor(new NamedThreadFactory("GAC_Transform"), 1);

	public static ExecutorService getExecutor() {
		return EXECUTOR;
	}
}
