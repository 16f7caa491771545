/*
 * Names the threads of the engine session's pool "flutter-worker-<n>", counting from threadCount.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public int threadCount;

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("flutter-worker-" + threadCount++);
        return thread;
    }
}
