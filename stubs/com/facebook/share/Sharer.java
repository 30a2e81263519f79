/* Stand-in for the Facebook SDK's Sharer (outer type of the share Result). */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
