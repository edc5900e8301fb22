// Stand-in for the Facebook SDK's Sharer (a sign-in service, not rebuilt): the stand-in shares
// nothing, so no Result is ever made.
package com.facebook.share;

public interface Sharer {

    final class Result {

        private final String mPostId;

        Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
