/*
 * Pairs a BinderComment with per-row audio playback state (progress, duration, AudioFeedState)
 * that the comment itself does not hold, and forwards comment reads to the wrapped object.
 * Instances come only from wrap, because the constructor is private. Equality and hashing look at
 * the wrapped comment alone, so playback fields never make two wrappers differ.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.AudioFeedState;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DecoratedComment {

    /**
     * Every delegating getter except getCommenterName reads through this field without a null
     * check, so it must be set before those are called.
     */
    private BinderComment comment;
    private int progress;
    private float duration;
    private AudioFeedState audioState;

    private DecoratedComment() {

    }

    public static DecoratedComment wrap(final BinderComment comment) {
        DecoratedComment decoratedComment = new DecoratedComment();
        decoratedComment.setComment(comment);
        return decoratedComment;
    }

    public BinderComment getComment() {
        return comment;
    }

    public void setComment(BinderComment comment) {
        this.comment = comment;
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioFeedState state) {
        this.audioState = state;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getUpdatedTime() {
        return comment.getUpdatedTime();
    }

    /**
     * The only null-safe read: it yields an empty string when either the comment or its commenter
     * is missing, so the result can be shown directly.
     */
    public String getCommenterName() {
        if (comment != null) {
            BinderMember commenter = comment.getCommenter();
            if (commenter != null) {
                return commenter.getName();
            }

        }
        return "";
    }

    public BinderMember getCommenter() {
        return comment.getCommenter();
    }

    public String getText() {
        return comment.getText();
    }

    public boolean hasMedia() {
        return comment.hasMedia();
    }

    public boolean isDeleted() {
        return comment.isDeleted();
    }

    public long getMediaDuration() {
        return comment.getMediaDuration();
    }

    /**
     * Compares only the wrapped comment through its own equals. Progress, duration and audioState
     * are ignored, so a wrapper whose playback has changed still equals one made from the same
     * comment.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DecoratedComment that = (DecoratedComment) o;

        return new EqualsBuilder()
                .append(comment, that.comment)
                .isEquals();
    }

    /**
     * Built from the same single field as equals, which keeps equal wrappers at equal hashes; 17
     * and 37 are the builder's seed and multiplier.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(comment)
                .toHashCode();
    }

    public String getMediaPath() {
        return comment.getMediaPath();
    }
}
