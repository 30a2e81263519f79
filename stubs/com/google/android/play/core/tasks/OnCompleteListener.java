/* Stand-in for legacy play-core's com.google.android.play.core.tasks.OnCompleteListener. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
