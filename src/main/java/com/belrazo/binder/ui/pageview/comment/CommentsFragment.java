/*
 * Shows the comments of a binder page in a list, lets the user post, copy, edit and delete text
 * comments, and plays audio comments. The fragment is the CommentsView of a CommentsPresenter: it
 * attaches itself in onViewCreated, detaches in onDestroyView, and forwards send, modify, delete
 * and reload requests to it, while the presenter pushes lists back through setListItems and the
 * notifyItems methods. Audio playback shares one MediaPlayer and the playingComment field among
 * onPageCommentPlay, playAudio, the completion listener and progressHandler, which polls progress
 * while playback runs. Results from a reload reach the list only while the view is attached.
 */
package com.belrazo.binder.ui.pageview.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentsFragment extends MXListFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, CommentsAdapter.OnCommentItemListener, CommentsView {
    private static Logger logger = LoggerFactory.getLogger(CommentsFragment.class);

    private CommentsPresenter presenter;
    private CommentsAdapter adapter;
    /**
     * Built in onCreate from the binderId argument with only its object id set; stays null when
     * the fragment has no arguments, which keeps the input row hidden.
     */
    private BinderObject binderObject;
    private EditText inputEditText;
    private OnCommentsListener listener;

    /**
     * Created on the first play request and reused for every audio comment after that; released
     * and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Comment the player was last set up for; cleared on stop, on completion and when playback
     * fails to start, and read by progressHandler to update its row.
     */
    private DecoratedComment playingComment;

    /**
     * Message 1 drives a polling loop: each run updates the playing comment's progress and
     * remaining seconds, redraws the list and reposts itself 200 ms later; once the player stops,
     * nothing is reposted and the loop ends.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isMediaPlaying() && playingComment != null) {
                        // Example: duration 10000 ms and position 2500 ms give progress 25 and 7.5
                        // s left; once under 400 ms remain, the row snaps to 100 and 0 s so it
                        // ends full even if the last poll lands before completion.
                        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 400) {
                            playingComment.setProgress(mediaPlayer.getDuration() * 100
                                    / mediaPlayer.getDuration());
                            playingComment.setDuration((float) (mediaPlayer.getDuration() - mediaPlayer
                                    .getDuration()) / 1000);
                        } else {
                            playingComment.setProgress(mediaPlayer.getCurrentPosition() * 100
                                    / mediaPlayer.getDuration());
                            playingComment.setDuration((float) (mediaPlayer.getDuration() - mediaPlayer
                                    .getCurrentPosition()) / 1000);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        sendMessageDelayed(obtainMessage(1), 200);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public interface OnCommentsListener {

        void onCommentCountChanged();
    }

    /**
     * The listener is told after each full list replacement, including a null list, not after
     * single-row updates.
     */
    public void setOnCommentsListener(OnCommentsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != super.getArguments()) {
            String binderId = super.getArguments().getString("binderId");
            binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
        }
        // The presenter is built here, but it is dropped in onDestroyView, so a view recreated for
        // this same instance builds a new one in onViewCreated.
        presenter = new CommentsPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        playingComment = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_comments, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh adapter per view means comments from an earlier view are gone until the
        // presenter delivers a list again.
        adapter = new CommentsAdapter(getActivity());
        adapter.setOnCommentItemListener(this);
        super.getListView().setAdapter(adapter);

        View btnContainer = view.findViewById(R.id.input_container);
        boolean bTxtEditable = false;
        if (binderObject != null) {
            int access = binderObject.getAccessType();
            // The input row is shown only when the access type is 200 or 300; any other value, or
            // no binderObject, hides it.
            if (access == 200 || access == 300) {
                bTxtEditable = true;
            }
        }

        btnContainer.setVisibility(bTxtEditable ? View.VISIBLE : View.GONE);

        final Button btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        inputEditText = (EditText) view.findViewById(R.id.et_comments);
        // The send button is visible only while the field holds text, so an empty comment cannot
        // be sent from it.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean bHasText = !TextUtils.isEmpty(s);
                if (btnSend != null) {
                    btnSend.setVisibility(bHasText ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        View closeComments = view.findViewById(R.id.iv_close_comments);
        closeComments.setOnClickListener(this);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle scroll state ends an in-row edit as soon as the list starts moving.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (adapter != null) {
                        adapter.editDone();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        super.getListView().setOnItemLongClickListener(this);

        if (presenter == null) {
            presenter = new CommentsPresenterImpl();
            presenter.initialize(null);
        }
        presenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        // Detaching first means presenter callbacks arriving after this find a null view and are
        // dropped.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter = null;
        }
        super.onDestroyView();
    }

    /**
     * Clearing first keeps the previous page's comments off screen while the new page's comments
     * are fetched; the presenter then replaces the list through setListItems.
     */
    public void reload(BinderPage binderPage) {
        if (adapter != null) {
            adapter.clear();
        }

        if (presenter != null) {
            presenter.reload(binderPage);
        }
    }

    @Override
    public void setListItems(List<BinderComment> comments) {
        // Notifications are suspended during the bulk add so the list redraws once rather than
        // once per comment; a null list leaves the current rows untouched.
        if (comments != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            for (BinderComment comment : comments) {
                adapter.add(DecoratedComment.wrap(comment));
            }
            adapter.notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onCommentCountChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<BinderComment> comments) {
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderComment> comments) {
        // Updated comments only redraw the existing rows; no refetch happens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderComment> comments) {
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // A long press offers Copy in addition to what a short tap shows; returning true marks the
        // press as consumed.
        showCommentMenu(position, true);
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        showCommentMenu(position, false);
    }

    /**
     * Builds a menu for a text comment: Copy on long press only, Delete and Modify only for the
     * user's own comments. Comments with media get no menu, and a short tap on another user's
     * comment yields no entries and so no dialog.
     */
    private void showCommentMenu(final int position, boolean isLongClicked) {
        if (adapter != null) {
            final DecoratedComment c = adapter.getItem(position);
            if (c != null && !c.hasMedia()) {
                adapter.editDone();
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Keys 0, 1 and 2 identify the actions; the click handler compares
                // arrayAdapter.getItemId(which) with them instead of using the row position, which
                // would differ whenever an earlier entry is missing.
                SparseIntArray ids = new SparseIntArray();
                if (isLongClicked == true) {
                    ids.put(0, R.string.Copy);
                }
                if (isOwnComment(c.getComment())) {
                    ids.put(1, R.string.Delete);
                }
                if (isOwnComment(c.getComment())) {
                    ids.put(2, R.string.Modify);
                }

                if (ids.size() > 0) {
                    final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(
                            getActivity(), ids);
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int id = (int) arrayAdapter.getItemId(which);

                            if (id == 1) {
                                deleteComment(c);
                            } else if (id == 2) {
                                if (adapter != null) {
                                    // Modify puts the row into inline edit mode; the edited text
                                    // comes back through onPageCommentUpdate.
                                    adapter.setEditingComment(c);
                                    getListView().smoothScrollToPosition(position);
                                }
                            } else if (id == 0) {
                                // Copy does nothing for a comment with empty text.
                                if (!TextUtils.isEmpty(c.getText())) {
                                    ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(),
                                            c.getText());
                                    UIDevice.showShortToast(ApplicationDelegate.getContext(),
                                            R.string.Copied_Successfully);
                                }
                            }
                        }
                    });

                    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close_comments) {
            closeComments();
        } else if (id == R.id.btn_send) {
            sendInputComment(v);
        }
    }

    /**
     * Hides the keyboard, ignores empty input and clears the field before handing the text to the
     * presenter; the new comment shows up when the presenter reports it as created.
     */
    private void sendInputComment(View view) {
        AndroidUtils.hideSoftKeyboard(view.getContext(), view);
        Editable content = this.inputEditText.getText();
        if (!TextUtils.isEmpty(content.toString())) {
            this.inputEditText.setText("");
            if (presenter != null) {
                presenter.sendComment(content.toString());
            }
        }
    }

    private void closeComments() {

    }

    @Override
    public void onPageCommentPlay(View view, final DecoratedComment comment) {
        if (comment != null) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            if (isCommentPlaying(comment)) {
                mediaPlayer.reset();
                updateAudioState(comment, AudioFeedState.NORMAL);
                playingComment = null;
            } else {
                if (isMediaPlaying()) {
                    mediaPlayer.reset();
                    updateAudioState(playingComment, AudioFeedState.NORMAL);
                }
                // The player is reset before a new data source is set, because it may still hold a
                // finished or failed source.
                mediaPlayer.reset();
                playingComment = comment;
                String mediaPath = comment.getMediaPath();
                if (TextUtils.isEmpty(mediaPath)) {
                    updateAudioState(comment, AudioFeedState.DOWNLOAD);
                } else {
                    playAudio(comment, mediaPath);
                }
            }

        }
    }

    @Override
    public void onPageCommentShare(View v) {

    }

    @Override
    public void onPageCommentUpdate(DecoratedComment comment, String newtext) {
        if (comment != null && !TextUtils.isEmpty(newtext)) {
            String text = comment.getText();
            if (!TextUtils.equals(text, newtext) && presenter != null) {
                presenter.modifyComment(comment.getComment(), newtext);
            }
        }
    }

    private boolean isMediaPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private boolean isCommentPlaying(DecoratedComment comment) {
        // Requires the player to be actually playing, so a comment still held in playingComment
        // after playback stopped does not count as playing.
        return playingComment != null && playingComment.equals(comment) && mediaPlayer != null
                && mediaPlayer.isPlaying();
    }

    private void updateAudioState(final DecoratedComment comment, AudioFeedState state) {
        comment.setAudioState(state);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Prepares synchronously, starts playback from the file and starts the progress loop. The
     * finally block checks the state: if any exception kept the comment from reaching PLAYING, it
     * returns to NORMAL and playingComment is cleared. The file stream is closed on every path.
     */
    private void playAudio(final DecoratedComment comment, String filePath) {
        FileInputStream fis = null;
        if (TextUtils.isEmpty(filePath)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
        } else {
            try {
                fis = new FileInputStream(filePath);
                mediaPlayer.setDataSource(fis.getFD());
                mediaPlayer.prepare();
                mediaPlayer.start();
                comment.setAudioState(AudioFeedState.PLAYING);
                progressHandler.sendEmptyMessage(1);
            } catch (FileNotFoundException e) {
                logger.error("playAudio()", e);
            } catch (IllegalArgumentException e) {
                logger.error("playAudio()", e);
            } catch (SecurityException e) {
                logger.error("playAudio()", e);
            } catch (IllegalStateException e) {
                logger.error("playAudio()", e);
            } catch (IOException e) {
                logger.error("playAudio()", e);
            } finally {
                if (comment.getAudioState() != AudioFeedState.PLAYING) {
                    playingComment = null;
                    updateAudioState(comment, AudioFeedState.NORMAL);
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Set on each play; on completion it resets the player, returns the comment to NORMAL,
            // clears playingComment and removes pending progress polls.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    updateAudioState(comment, AudioFeedState.NORMAL);
                    playingComment = null;
                    progressHandler.removeMessages(1);
                }
            });
        }
    }

    /**
     * Leaves inline edit mode when the comments panel is hidden.
     */
    public void onHidden() {
        if (adapter != null) {
            adapter.setEditingComment(null);
        }
    }

    private void deleteComment(DecoratedComment c) {
        if (presenter != null) {
            presenter.deleteComment(c.getComment());
        }
    }

    /**
     * A comment is the user's own when its commenter's user id equals
     * SdkFactory.getBinderSdk().getUserId(); a null comment is never own.
     */
    private boolean isOwnComment(BinderComment comment) {
        return comment != null
                && TextUtils.equals(comment.getCommenter().getUserId(), SdkFactory.getBinderSdk()
                .getUserId());
    }

    /**
     * True when the commenter's access type is BOARD_READ_WRITE; a null comment gives false.
     */
    public boolean canShare(BinderComment comment) {
        return comment != null && comment.getCommenter().getAccessType() == Constants.BinderAccessType.BOARD_READ_WRITE;
    }

}
