/*
 * Checks that Task runs its work off the main thread and delivers each outcome on the main looper,
 * and how refresh reruns follow a TaskContext. ScriptedTask takes one queued answer per run in
 * doInBackground, and notes the worker thread there. Its callbacks assert they run on the main
 * looper's thread and append "value/refresh" strings to calls. The tests compare that list with
 * the expected order. waitFor polls that list while pumping the Robolectric main looper, because
 * callbacks only run when the looper is idled. Each context is created before its task is built
 * and used.
 */
package com.garlavo.common.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskTest {

    /** Runs a list of answers, one per run, and writes down what the callbacks got. */
    static class ScriptedTask extends Task<String> {
        /**
         * Answers are used in order, one per run, and the last one repeats once the runs pass the
         * end of the list.
         */
        final List<Callable<String>> answers = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        /**
         * Volatile because the worker thread writes it and the test thread reads it after the
         * runs.
         */
        volatile Thread worker;
        int run;

        ScriptedTask(TaskContext context) {
            super(context);
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
            worker = Thread.currentThread();
            try {
                // The index is clamped to the last answer: with three answers, the fourth run uses
                // min(3, 2) = 2 and returns "stop" again.
                return answers.get(Math.min(run++, answers.size() - 1)).call();
            } catch (NotFoundException | ConnectionException | ParserException e) {
                // The three checked types are rethrown as they are so Task can turn them into a
                // TaskError. Anything else is wrapped unchecked, because Callable.call declares
                // Exception and doInBackground does not.
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
            // Records the error's string form, so the test can compare it with names such as
            // CONNECTION_ERROR.
            calls.add(error + "/" + refresh);
        }

        @Override
        protected void onPostExecute(String result, boolean refresh) {
            assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
            calls.add(result + "/" + refresh);
        }

        @Override
        protected boolean refreshable(String result, TaskError error) {
            // Only a "stop" result ends the reruns. An error comes with a null result, which does
            // not equal "stop", so it keeps refreshing.
            return !"stop".equals(result);
        }
    }

    /**
     * Tries up to 500 times, 10 ms apart, about 5 s in all. The sleep lets the worker finish and
     * post its result, and idling the main looper runs that posted callback. The final check
     * demands the exact count, so an extra callback fails as surely as a missing one.
     */
    private static void waitFor(ScriptedTask task, int calls) throws InterruptedException {
        for (int i = 0; i < 500 && task.calls.size() < calls; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(calls, task.calls.size());
    }

    @Test
    public void resultsAndErrorsReachTheMainThread() throws Exception {
        TaskContext context = new TaskContext();
        context.create();
        ScriptedTask task = new ScriptedTask(context);
        task.answers.add(() -> "games");
        task.answers.add(() -> null);
        task.answers.add(() -> {
            throw new ConnectionException("down");
        });
        task.answers.add(() -> {
            throw new NotFoundException();
        });
        task.answers.add(() -> {
            throw new ParserException("bad xml");
        });
        // Each run is awaited before the next execute, so the callbacks arrive in answer order and
        // run indexes match the list.
        for (int i = 1; i <= 5; i++) {
            task.execute();
            waitFor(task, i);
        }
        assertTrue(task.worker != Looper.getMainLooper().getThread());
        // A null result and a NotFoundException both come out as DATA_NOT_FOUND. Every refresh
        // flag is false because these runs came from execute.
        assertEquals(List.of("games/false", "DATA_NOT_FOUND/false", "CONNECTION_ERROR/false", "DATA_NOT_FOUND/false",
                "DATA_PARSE_ERROR/false"), task.calls);
    }

    @Test
    public void refreshRerunsUntilRefreshableSaysNoAndFollowsTheContext() throws Exception {
        TaskContext context = new TaskContext();
        context.create();
        ScriptedTask task = new ScriptedTask(context);
        task.answers.add(() -> "first");
        task.answers.add(() -> "second");
        task.answers.add(() -> "stop");
        // Only the first run's callback has refresh false; every later rerun in this chain reports
        // true, as the final list shows.
        task.refresh(1000, true);
        waitFor(task, 1);

        // while paused, the due rerun waits for resume
        context.pause();
        // Advancing the paused looper's clock 1500 ms takes it past the 1000 ms rerun time. The
        // sleep gives any wrongly started worker time to finish, and the count must still be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, task.calls.size());
        context.resume();
        // Resuming starts the held rerun at once, with no further clock advance, giving "second".
        waitFor(task, 2);

        // Another 1000 ms makes the next rerun due, and it returns "stop".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(task, 3);
        // Five more seconds bring no run, because refreshable returned false for "stop".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first/false", "second/true", "stop/true"), task.calls);

        // a destroyed context ends its tasks: a late result is dropped, new runs do not start
        task.execute();
        // The context is destroyed before the main looper is idled. The result of the run just
        // started, which would be the repeated "stop", is never delivered.
        context.destroy();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // After the destroy, execute adds nothing either, so the count stays at 3.
        task.execute();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, task.calls.size());
    }
}
