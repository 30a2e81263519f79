/* Stand-in for legacy play-core's ReviewInfo: an opaque ticket for one review flow. */
package com.google.android.play.core.review;

public abstract class ReviewInfo {
    ReviewInfo() {
    }
}
