/*
 * Runs RxJava actions in due-time order on a capped pool of background daemon threads, capped here
 * at one. createWorker gives every caller the same InnerCachedThreadScheduler. Its schedule
 * methods put a TimedAction in a priority queue, and when getAvailableWorker yields an idle or new
 * ThreadWorker, that worker gets the earliest queued action. Each ThreadWorker's release hook puts
 * it back in the idle queue and pulls the next queued action, so the queue drains one action per
 * release. A separate evictor thread periodically shuts idle workers down, stops itself once no
 * worker is left, and is restarted by the next release.
 */
package com.evmeto.sdk.net.utils.scheduler;

import android.os.Looper;
import android.os.Process;

import com.evmeto.livesdk.utils.LogUtil;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.internal.schedulers.NewThreadWorker;
import rx.internal.schedulers.ScheduledAction;
import rx.subscriptions.Subscriptions;

/**
 * Scheduler that runs actions in time order on a small pool of reusable
 * background worker threads; idle workers are evicted after the keep-alive time.
 */
public final class LauncherScheduler extends Scheduler {
    private static final String TAG = "LauncherScheduler";

    private static final long KEEP_ALIVE_TIME = 60;
    private static AtomicInteger threadCounter = new AtomicInteger(0);

    /**
     * Cap on liveWorkers, checked only when getAvailableWorker creates a worker; at 1, queued
     * actions run one after another on one thread. It is public and mutable, so a change affects
     * later worker creation only.
     */
    public static int maxThreads = 1;


    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private InnerCachedThreadScheduler innerScheduler;

    public static LauncherScheduler getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final LauncherScheduler INSTANCE = new LauncherScheduler();
    }

    private LauncherScheduler() {

        // The inner scheduler's constructor already starts the evictor, so the first sweep comes
        // one keep-alive after construction even if nothing is scheduled.
        innerScheduler = new InnerCachedThreadScheduler(new LauncherThreadFactory("LauncherSingleThreadScheduler-"), KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT);
        LogUtil.errorWithTag(TAG, "new LauncherScheduler():" + this + " " + innerScheduler);
    }

    /**
     * Every caller gets the same shared worker, so all subscribers share one queue and one thread
     * cap; its unsubscribe does nothing, so no subscriber can stop the pool for the others.
     */
    @Override
    public Worker createWorker() {
        return innerScheduler;
    }

    /**
     * The AtomicLong it extends is the name counter, so threads are named
     * LauncherSingleThreadScheduler-1, -2 and so on, evictor threads included; all are daemons and
     * do not hold the JVM open.
     */
    public final class LauncherThreadFactory extends AtomicLong implements ThreadFactory {

        final String prefix;

        public LauncherThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(final Runnable task) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The one-argument setThreadPriority applies to the calling thread, so it has
                    // to run inside the new thread, before the task.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    task.run();
                }
            }, prefix + incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }

    /**
     * liveWorkers holds every live worker, idle or not, and idleWorkers holds those free for
     * reuse. An idle worker sits in both queues until it is evicted.
     */
    private static class InnerCachedThreadScheduler extends NewThreadWorker implements Subscription {
        /**
         * Gives each TimedAction an increasing number, so actions due in the same millisecond
         * leave the queue in submission order.
         */
        final AtomicInteger sequenceCounter = new AtomicInteger();
        final PriorityBlockingQueue<TimedAction> timedQueue = new PriorityBlockingQueue<>();
        private ThreadFactory threadFactory;
        private final ConcurrentLinkedQueue<ThreadWorker> idleWorkers;
        private final ConcurrentLinkedQueue<ThreadWorker> liveWorkers;
        private final long keepAliveNanos;
        private ScheduledExecutorService evictor;

        public InnerCachedThreadScheduler(ThreadFactory threadFactory, long keepAliveTime, TimeUnit unit) {
            super(threadFactory);
            this.threadFactory = threadFactory;
            this.idleWorkers = new ConcurrentLinkedQueue();
            this.liveWorkers = new ConcurrentLinkedQueue();
            this.keepAliveNanos = unit.toNanos(keepAliveTime);
            startEvictor();
        }

        /**
         * Synchronized and null-checked so the many release-hook calls create at most one evictor;
         * its first sweep runs one keep-alive after start, later ones one keep-alive after the
         * previous sweep ends.
         */
        private synchronized void startEvictor() {
            if (evictor == null) {
                evictor = Executors.newScheduledThreadPool(1, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = threadFactory.newThread(runnable);
                        thread.setName(thread.getName() + " (Evictor)");
                        return thread;
                    }
                });
                NewThreadWorker.tryEnableCancelPolicy(evictor);
                evictor.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        evictExpiredWorkers();
                    }
                }, keepAliveNanos, keepAliveNanos, TimeUnit.NANOSECONDS);
            }
        }

        private void stopEvictor() {
            evictor.shutdown();
            evictor = null;
        }

        /**
         * Runs on the evictor thread. A worker is stamped with its release time, so any worker
         * released before this sweep reads now() counts as expired: released at 5_000 ms, sweep
         * reads 9_000 ms, 5_000 <= 9_000, evicted. The idle queue iterates in offer order, so
         * stamps roughly rise along it and the first unexpired worker ends the scan.
         */
        void evictExpiredWorkers() {
            LogUtil.errorWithTag(TAG, "evictExpiredWorkers in mainthread:" + (Looper.myLooper() == Looper.getMainLooper()));
            if (!idleWorkers.isEmpty()) {
                long currentTimestamp = now();
                for (ThreadWorker idleWorker : idleWorkers) {
                    if (idleWorker.getExpirationTime() <= currentTimestamp) {
                        // remove returns false if a concurrent getAvailableWorker already took
                        // this worker. Only a successful remove drops it from the live count and
                        // shuts it down.
                        if (idleWorkers.remove(idleWorker)) {
                            liveWorkers.remove(idleWorker);
                            LogUtil.errorWithTag(TAG, liveWorkers.size() + " remove: " + idleWorker.toString() + " " + this);
                            idleWorker.unsubscribe();
                        }
                    } else {
                        break;
                    }
                }
            }

            // With no worker left, the evictor shuts down from its own thread, which lets this
            // sweep finish; the next release restarts it through startEvictor.
            if (idleWorkers.isEmpty() && liveWorkers.isEmpty()) {
                stopEvictor();
            }
        }

        @Override
        public Subscription schedule(Action0 action) {
            return scheduleTimed(action, now());
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
            // Due time in now() milliseconds: at 10_000 with 500 ms the action is queued at
            // 10_500, and SleepingAction makes the worker wait until then.
            long delay = now() + unit.toMillis(delayTime);
            return scheduleTimed(new SleepingAction(action, this, delay), delay);
        }

        private Subscription scheduleTimed(Action0 action, long execTime) {

            // Queuing before asking for a worker means the worker gets the queue head, which can
            // be an older action: (900, seq 3) leaves before the new (1_000, seq 4).
            final TimedAction timedAction = new TimedAction(action, execTime, sequenceCounter.incrementAndGet());
            timedQueue.add(timedAction);
            ThreadWorker worker = getAvailableWorker();
            if (worker != null) {
                // This is null if another thread drained the queue since the add; an
                // already-unsubscribed subscription is then returned.
                final TimedAction take = timedQueue.poll();
                if (take != null) {
                    LogUtil.errorWithTag(TAG, Thread.currentThread().getId() +  " scheduleActual action : " + take.sequence + " time :" + take.time);
                    return worker.scheduleActual(take.action, 0, null);
                }
                return Subscriptions.unsubscribed();
            } else {
                // No idle worker and the cap reached: the action waits until a release runs
                // scheduleNextQueued, and unsubscribing this removes it from the queue before
                // then.
                return Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        timedQueue.remove(timedAction);
                    }
                });
            }

        }

        @Override
        public boolean isUnsubscribed() {
            return false;
        }

        @Override
        public void unsubscribe() {

        }

        /**
         * Called from a release hook. With nothing queued it returns before taking a worker, so
         * the released worker stays idle; otherwise the head action goes to the first available
         * worker, normally the one just released.
         */
        private synchronized void scheduleNextQueued() {
            if (timedQueue == null || timedQueue.isEmpty()) {
                return;
            }
            ThreadWorker worker = getAvailableWorker();

            if (worker != null) {
                final TimedAction take = timedQueue.poll();
                if (take != null) {
                    worker.scheduleActual(take.action, 0, null);
                }
            }
        }

        /**
         * Idle workers are reused oldest first before a new one is made, and the loop retries if a
         * concurrent eviction empties the queue between isEmpty and poll. A new worker joins
         * liveWorkers at once, and because the method is synchronized, two callers cannot both
         * pass the maxThreads check. It returns null when none is idle and the cap is reached.
         */
        synchronized ThreadWorker getAvailableWorker() {
            while (!idleWorkers.isEmpty()) {
                ThreadWorker threadWorker = idleWorkers.poll();
                if (threadWorker != null) {
                    return threadWorker;
                }
            }
            if (liveWorkers.size() < maxThreads) {
                ThreadWorker worker = new ThreadWorker(threadFactory);
                liveWorkers.add(worker);
                LogUtil.errorWithTag(TAG, " add(w): size:" + liveWorkers.size() + " " + this);
                return worker;
            } else {
                return null;
            }

        }

        private final class ThreadWorker extends NewThreadWorker {
            private long expirationTime = 0L;

            ThreadWorker(ThreadFactory threadFactory) {
                super(threadFactory);
            }

            public long getExpirationTime() {
                return expirationTime;
            }

            public void setExpirationTime(long expirationTime) {
                this.expirationTime = expirationTime;
            }

            @Override
            public ScheduledAction scheduleActual(Action0 action, long delayTime, TimeUnit unit) {
                ScheduledAction scheduledAction = super.scheduleActual(action, delayTime, unit);
                // Each action gets a release hook that runs when it ends or is cancelled: stamp
                // the release time, offer this worker back, restart the evictor if needed, then
                // start the next queued action; the offer comes first so scheduleNextQueued can
                // reuse this worker.
                scheduledAction.add(new Subscription() {
                    @Override
                    public void unsubscribe() {
                        setExpirationTime(now());
                        idleWorkers.offer(ThreadWorker.this);
                        startEvictor();
                        scheduleNextQueued();
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return false;
                    }
                });

                return scheduledAction;
            }
        }

    }

    private final static class TimedAction implements Comparable {
        final Action0 action;
        final Long time;
        final int sequence;

        TimedAction(Action0 action, Long time, int sequence) {
            this.action = action;
            this.time = time;
            this.sequence = sequence;
        }

        public int compareActions(TimedAction that) {
            // Example: (2_000, seq 5) against (2_000, seq 6) gives -1, so the earlier submission
            // leaves first; (1_000, seq 9) against (2_000, seq 1) is decided by time alone.
            int result = this.time.compareTo(that.time);
            if (result == 0) {
                return compareInts(this.sequence, that.sequence);
            } else {
                return result;
            }

        }

        @Override
        public int compareTo(Object he) {
            TimedAction that = (TimedAction) he;
            return compareActions(that);
        }
    }

    /**
     * Moves a delay onto the worker thread: it sleeps until execTime just before running the
     * action. The sleep occupies the worker, so with one thread nothing else runs meanwhile.
     */
    private static class SleepingAction implements Action0 {
        private final Action0 action;
        private final Worker worker;
        private final long execTime;

        public SleepingAction(Action0 action, Worker worker, long execTime) {
            this.action = action;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void call() {
            if (worker.isUnsubscribed()) {
                return;
            }

            // With execTime 10_500 and now 10_200, it sleeps 300 ms; at 10_600 the delay is -100
            // and the action runs at once.
            long delay = execTime - worker.now();
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, then the exception is rethrown wrapped, so
                    // the action does not run and the error leaves the worker's run.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            if (worker.isUnsubscribed()) {
                return;
            }
            action.call();
        }
    }

    /**
     * Three-way int comparison returning -1, 0 or 1, used for the sequence tie-break.
     */
    static int compareInts(int new_arg, int old_arg) {
        return (new_arg < old_arg) ? -1 : ((new_arg == old_arg) ? 0 : 1);
    }

}
