// Stand-in for the Play in-app review token; one is handed out per review request.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
