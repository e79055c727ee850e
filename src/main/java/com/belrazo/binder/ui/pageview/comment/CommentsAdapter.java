/*
 * Binds page comments into list rows of two kinds, a text row and an audio row, picked per item by
 * whether the comment has media. newView inflates the layout for the item's view type and stores
 * its child views in a ViewHolder tag, which bindView then fills. At most one text comment is
 * edited at a time: setEditingComment rebinds the list, the matching row shows an EditText whose
 * enter key or Done action calls editDone, and editDone reports non-empty text to the listener and
 * ends editing. Play-button clicks on audio rows reach the listener with the comment taken from
 * the button's tag.
 */
package com.belrazo.binder.ui.pageview.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.text.DecimalFormat;

public class CommentsAdapter extends EnhancedArrayAdapter<DecoratedComment> implements View.OnClickListener {
    /**
     * Text rows fill owner, content, avatar and editText; audio rows fill owner, avatar,
     * playButton, duration and both progress bars, so the other fields stay null for that row
     * type.
     */
    private static class ViewHolder {
        public TextView owner;
        public EmojiconTextView content;
        public ImageView avatar;
        public EditText editText;
        public ImageView playButton;
        public TextView duration;
        public ProgressBar playProgress;
        public ProgressBar loadingProgress;
    }

    private OnCommentItemListener listener = null;
    /**
     * Takes seconds and keeps one decimal plus an "s" suffix, for example 2500 ms becomes 2.5f and
     * then "2.5s".
     */
    public static final DecimalFormat MEDIA_LEN_FORMAT = new DecimalFormat("#0.0s");
    public static final DecimalFormat PLAYING_DURATION_FORMAT = new DecimalFormat("00.0");
    /**
     * Compared by reference, not by content; null means no row is in edit mode.
     */
    private DecoratedComment editingComment;
    /**
     * The EditText of the row last bound in edit mode, which editDone reads the new text from.
     */
    private EditText editText;

    public CommentsAdapter(Context context) {
        super(context);
    }

    public static interface OnCommentItemListener {
        public void onPageCommentPlay(View view, DecoratedComment clickedComment);

        public void onPageCommentUpdate(DecoratedComment updatedComment, String newContent);

        public void onPageCommentShare(View view);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        DecoratedComment comment = super.getItem(position);
        // The holder was set by newView for this row's view type, so only the fields of that type
        // may be used below.
        final ViewHolder vh = (ViewHolder) convertView.getTag();

        // Produces a line such as the commenter name, a middle dot, then the relative update time.
        vh.owner.setText(String.format("%s · %s", comment.getCommenterName(),
                AndroidUtils.formatRelativeTimeStampString(context, comment.getUpdatedTime())));

        String path = comment.getCommenter().getPicture();
        // A null picture path gets the default avatar drawable, so the row still shows an image.
        if (path != null) {
            MXImageLoader.loadAvatar(vh.avatar, path);
        } else {
            vh.avatar.setImageResource(R.drawable.user_default_avatar);
        }

        int type = getItemViewType(position);

        switch (type) {
        case 0: // common comments
            String text = comment.getText();
            vh.content.setText(text);
            // The editing row keeps what the user has typed when the list rebinds.
            if (editingComment != comment || vh.editText != editText) {
                vh.editText.setText(text);
            }
            // Only the editing comment's row swaps its text view for the EditText; the field is
            // set so editDone can read what was typed, and the listeners are attached again on
            // each such bind.
            if (editingComment != null && editingComment == comment) {
                vh.content.setVisibility(View.GONE);
                vh.editText.setVisibility(View.VISIBLE);
                editText = vh.editText;
                if (editText != null) {
                    editText.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // The "enter" key finishes editing
                            if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                                editDone();
                                return true;
                            }
                            return false;
                        }
                    });
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Handles the keyboard's Done action or a hardware enter key; for
                            // plain editor actions the event can be null, hence the check.
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE
                                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                editDone();
                                handled = true;
                            }
                            return handled;
                        }
                    });
                }
                vh.editText.requestFocus();

                // Placing the selection at the text length puts the caret after the last
                // character; an empty field is skipped.
                if (vh.editText.length() > 0) {
                    vh.editText.setSelection(vh.editText.length());
                }

            } else {
                // Every row that is not being edited shows the read-only text.
                vh.content.setVisibility(View.VISIBLE);
                vh.editText.setVisibility(View.GONE);
            }
            break;
        case 1: // audio comments
            // Without media there is no duration or progress to show, so the audio views are left
            // as they are.
            if (!comment.hasMedia()) {
                break;
            }
            // onClick reads the comment back from this tag to pass it to the listener.
            vh.playButton.setTag(comment);
            bindAudioState(vh, comment, getContext());
            break;
        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View convertView = null;
        ViewHolder vh = new ViewHolder();
        // The view type picks which layout to inflate and which holder fields to look up.
        int type = getItemViewType(position);
        switch (type) {
        case 0: // normal comments
            convertView = LayoutInflater.from(context).inflate(R.layout.row_normal_page_comment,
                    null);

            vh.owner = (TextView) convertView.findViewById(R.id.tv_owner);
            vh.content = (EmojiconTextView) convertView.findViewById(R.id.tv_content);
            vh.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avator);
            vh.editText = (EditText) convertView.findViewById(R.id.et_content);
            break;
        case 1: // audio comments
            convertView = LayoutInflater.from(context).inflate(R.layout.row_audio_page_comment,
                    null);

            vh.owner = (TextView) convertView.findViewById(R.id.tv_owner);
            vh.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avator);
            vh.playButton = (ImageView) convertView.findViewById(R.id.iv_play);
            // Every audio row's play button shares this adapter as its click listener.
            vh.playButton.setOnClickListener(this);
            vh.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            vh.playProgress = (ProgressBar) convertView.findViewById(R.id.play_progress);
            vh.loadingProgress = (ProgressBar) convertView.findViewById(R.id.loading_progress);
            break;
        }
        // bindView reads this holder back from the tag.
        convertView.setTag(vh);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedComment comment = super.getItem(position);
        // A null item or one without media counts as a text row; the result must stay below
        // getViewTypeCount.
        if ((comment != null) && comment.hasMedia()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        // Only the play button is handled, and nothing happens when no listener is set.
        switch (v.getId()) {
        case R.id.iv_play:
            if (listener != null) {
                listener.onPageCommentPlay(v, (DecoratedComment) v.getTag());
            }
            break;

        default:
            break;
        }
    }

    public void setOnCommentItemListener(OnCommentItemListener listener) {
        this.listener = listener;
    }

    public void setEditingComment(DecoratedComment comment) {
        // When editing ends or moves to another comment, the stale EditText reference is dropped,
        // so a later editDone does nothing until a row enters edit mode again.
        if (comment != editingComment) {
            editText = null;
        }
        editingComment = comment;
        // The rebind lets every row switch between text and edit mode according to the new value.
        super.notifyDataSetChanged();
    }

    public void editDone() {
        // Text is read only while the edit view is still visible; the soft keyboard is hidden
        // first.
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            AndroidUtils.hideSoftKeyboard(editText.getContext(), editText);
            String newContent = editText.getText().toString();
            // Empty text is not reported, but editing still ends below either way.
            if (!TextUtils.isEmpty(newContent) && (listener != null)) {
                listener.onPageCommentUpdate(editingComment, newContent);
            }
        }
        setEditingComment(null);
    }

    private void bindAudioState(ViewHolder vh, DecoratedComment comment, Context context) {

        if (comment != null) {
            // The duration is in milliseconds; for example 12345 ms becomes 12.345f and is shown
            // as "12.3s".
            long mediaLength = comment.getMediaDuration();
            AudioFeedState state = comment.getAudioState();
            // A missing state is handled the same way as NORMAL.
            if (state == null) {
                state = AudioFeedState.NORMAL;
            }

            if (state == AudioFeedState.NORMAL) {
                vh.playButton.setImageResource(R.drawable.pageview_comment_audio_play);
                String audioLength = MEDIA_LEN_FORMAT.format((float) mediaLength / 1000);
                vh.duration.setText(audioLength);
                vh.playProgress.setProgress(0);
            } else if (state == AudioFeedState.DOWNLOAD) {
                vh.playButton.setImageResource(R.drawable.pageview_comment_audio_play);
                String audioLength = MEDIA_LEN_FORMAT.format((float) mediaLength / 1000);
                vh.duration.setText(audioLength);
                vh.playProgress.setProgress(0);
            } else if (state == AudioFeedState.PLAYING) {
                // While playing, the stop icon is shown, and the progress and elapsed duration
                // come from the comment, formatted without the millisecond division.
                vh.playButton.setImageResource(R.drawable.pageview_comment_audio_stop);
                vh.playProgress.setProgress(comment.getProgress());
                vh.duration.setText(MEDIA_LEN_FORMAT.format(comment.getDuration()));
            } else if (state == AudioFeedState.RECORDING) {
                // while recording the views are left unchanged
            } else {
                // Any other state clears the icon and shows "0" with no progress.
                vh.playButton.setImageResource(0);
                vh.duration.setText("0");
                vh.playProgress.setProgress(0);
            }
        }
    }

}
