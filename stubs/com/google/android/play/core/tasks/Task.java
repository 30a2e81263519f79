/* Stand-in for legacy play-core's com.google.android.play.core.tasks.Task: a task handed back already completed. */
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    /** The listener is called once the task completes (the stand-in's tasks are complete, so right away). */
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    public abstract boolean isSuccessful();

    /** The result of a successful task; a failed one throws its exception wrapped in a RuntimeException. */
    public abstract ResultT getResult();

    /** The failure, or null */
    public abstract Exception getException();
}
