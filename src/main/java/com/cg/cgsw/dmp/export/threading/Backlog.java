/*
 * Limits how many export futures can be outstanding at once. A semaphore with queueLimit permits
 * is taken before each future is queued and is returned only after consumeNext has polled and
 * processed one. Producers calling submitTask or addFutureDirectly therefore block while
 * queueLimit futures are queued or still being processed. Consumers take futures in the queue's
 * order, and once wrapUp has shut the executor down, isFinished waits for the queue to drain.
 */
package com.cg.cgsw.dmp.export.threading;

import com.cg.cgsw.dmp.export.records.ExportResult;

import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

import lombok.NonNull;

@SuppressWarnings("ClassCanBeRecord")
public class Backlog {
    private final ExecutorService workExecutor;
    private final Queue<Future<ExportResult>> futures;
    private final Semaphore permits;

    public Backlog(@NonNull ExecutorService workExecutor, @NonNull Queue<Future<ExportResult>> futures, int queueLimit, boolean fair) throws IllegalArgumentException {
        if (queueLimit <= 0) {
            throw new IllegalArgumentException("queueLimit must be greater than 0");
        }
        this.workExecutor = workExecutor;
        this.futures = futures;
        // With fair set, waiting producers get permits in the order they asked for them.
        permits = new Semaphore(queueLimit,fair);
    }

    public void submitTask(DMPExportTask task) throws InterruptedException, RejectedExecutionException {
        permits.acquire();
        boolean submitted = false;
        try {
            futures.add(workExecutor.submit(task));
            submitted = true;
        } finally {
            // If submit throws, for example RejectedExecutionException after wrapUp, the permit is
            // given back so the limit does not shrink by one for each failed submission.
            if (!submitted) {
                permits.release();
            }
        }
    }

    public void addFutureDirectly (@SuppressWarnings("SameParameterValue") Future<ExportResult> future) throws InterruptedException {
        permits.acquire();
        boolean enqueued = false;
        try {
            futures.add(future);
            enqueued = true;
        } finally {
            if (!enqueued) {
                permits.release();
            }
        }
    }

    public void consumeNext(Consumer<Future<ExportResult>> processor) {
        // An empty queue gives null, and in that case no permit is released, which keeps the
        // permit count equal to the queued and in-process futures.
        Future<ExportResult> future = futures.poll();
        if (future != null) {
            try {
                processor.accept(future);
            } finally {
                // Released even when the processor throws, so a failing consumer cannot exhaust
                // the permits.
                permits.release();
            }
        }
    }

    public boolean isFinished () {
        // Stays false until wrapUp has shut the executor down and all its tasks have ended. Every
        // future is queued before wrapUp, so the queue is checked only after termination.
        return workExecutor.isTerminated() && futures.isEmpty();
    }

    public void wrapUp () {
        workExecutor.shutdown();
    }

}
