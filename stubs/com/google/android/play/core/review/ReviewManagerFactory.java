/*
 * Stand-in for legacy play-core's ReviewManagerFactory. Its manager hands out a ReviewInfo and "launches" the flow at
 * once without a dialog (as Play may do too: the API never tells whether a review was left). Each launch is counted
 * in LAUNCHED_FLOWS for tests; a ReviewInfo is good for one launch only.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

import java.util.concurrent.atomic.AtomicInteger;

public final class ReviewManagerFactory {
    public static final AtomicInteger LAUNCHED_FLOWS = new AtomicInteger();

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new StandInReviewManager();
    }

    private static final class StandInReviewInfo extends ReviewInfo {
        private boolean used;
    }

    private static final class StandInReviewManager implements ReviewManager {
        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            return Tasks.<ReviewInfo>forResult(new StandInReviewInfo());
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            if (!(reviewInfo instanceof StandInReviewInfo) || ((StandInReviewInfo) reviewInfo).used) {
                return Tasks.forException(new IllegalArgumentException("ReviewInfo must come from requestReviewFlow and be used once"));
            }
            ((StandInReviewInfo) reviewInfo).used = true;
            LAUNCHED_FLOWS.incrementAndGet();
            return Tasks.forResult(null);
        }
    }
}
