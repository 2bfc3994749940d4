/*
 * Callbacks a comments list uses to report a comment tap with a swipe flag, or an add-reply
 * request with title, name and content, and to get a Context.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.content.Context;

public interface CommentsAdapterInteface {
    Context getContext();
    void addCommentSmallClicked(int commentIndex, String title, String name, String content);
    void commentClicked(int commentIndex, boolean swipeSender);
}
