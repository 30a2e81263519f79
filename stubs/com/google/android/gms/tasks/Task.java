/* Stand-in for Play services' com.google.android.gms.tasks.Task: a task that the stand-ins hand back already completed. */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    /** The result, or the failure thrown as X when it is one; any other failure comes as a RuntimeException. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract boolean isSuccessful();

    /** The result; a failed task throws its failure as a RuntimeException. */
    public abstract TResult getResult();

    /** The listener is called once the task completes (the stand-in's tasks are complete, so right away). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
