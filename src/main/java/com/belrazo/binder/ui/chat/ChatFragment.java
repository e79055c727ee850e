/*
 * Runs the chat screen of one binder: it lists the binder's feeds, sends text, to-do items, links
 * and hold-to-talk voice messages, plays voice notes, and opens feed pages, meets, shares and
 * downloads from tap, long-press and popup menus. A presenter built in onCreate does the data
 * work, and this fragment gets its results back through the ChatView callbacks (setListItems,
 * startRecording, notifyItemsUpdated and the share and download callbacks). Views exist only after
 * onViewCreated, and that method ends by calling the presenter's onViewCreate, so the presenter
 * pushes list data into views that are already wired. Recording, playback and the typing indicator
 * keep their state in fragment fields and are driven by two main-thread Handlers: progressHandler
 * for the audio ticks and load-more, and typingHandler for the typing banner.
 */
package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment half of a presenter-view pair. Presenter calls come back asynchronously through the
 * ChatView methods, and the adapter reports row taps through ChatListViewAdapterNotification.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements
		View.OnClickListener, View.OnFocusChangeListener,
		ChatListViewAdapter.ChatListViewAdapterNotification, ChatView {

	private static Logger logger = LoggerFactory
			.getLogger(ChatFragment.class);

	public static final String TAG = "chat_fragment";

	/**
	 * The BTN_* values are single-bit flags. buildPopupConfig ORs them into one int, and the popup
	 * listener switches on the id of the button that was pressed. Further buttons in the same mask
	 * use literal bits (0x40, 0x1000, 0x2000, 0x4000, 0x8000) that have no constant here.
	 */
	public static final int BTN_SHARE = 0x01;
	public static final int BTN_COPY = 0x02;
	public static final int BTN_DELETE = 0x04;
	public static final int BTN_ANNOTATE = 0x08;
	public static final int BTN_COMMENT = 0x10;
	public static final int BTN_NOTE = 0x20;
	public static final int BTN_TODO = 0x80;
	public static final int BTN_DOWNLOAD = 0x200;
	public static final int BTN_EDIT = 0x400;
	public static final int BTN_SAVE_TO_ALBUM = 0x800;

	private static BinderFeed cachedFeed = null;

	/**
	 * Input mode: 0 adds a to-do, 1 sends a silent message, 2 sends a normal message. It is saved
	 * under "chat_option", restored in onCreate, and reset to 2 after every send.
	 */
	protected int chatMode = 2;
	/**
	 * Mirrors the value pushed to the presenter by setNotificationOff. The dropdown reads it to
	 * label the silent/normal toggle item.
	 */
	protected boolean sendNotificationOff = false;

	protected View chatControlLayout;

	protected EmojiconAutoMentionedTextView inputEditText;
	protected Button sendButton;
	protected CheckableImageButton voiceToggleButton;
	protected Button holdTalkButton;
	protected CheckableImageButton addButton;

	protected boolean inputReady;
	protected LinearLayout chatButtonsLayout;
	protected ViewSwitcher inputSwitcher;

	protected ListView chatListView;
	protected ChatAdapter chatAdapter;

	protected ProgressBar loadingBar;

	protected ConversationModelDelegate delegate;

	private FileImportFragment fileImportFragment;

	private SwipeRefreshLayout refreshLayout;

	private MentionedPeopleAdapter mentionAdapter;

	public static final String TAG_DESCRIPTION_EDITOR = "descriptionEditor";

	public static final String DRAFT_FOR_CHAT_INPUT = "C_%s";

	public static final int REQUEST_CODE_SELECT_CONTACTS = 101;

	/**
	 * Recording fields
	 */
	private BinderFeed recordingFeed;
	/**
	 * The voice note currently loaded in mediaPlayer. Downloads, completion callbacks and progress
	 * ticks compare against this reference to ignore feeds that are no longer current.
	 */
	private BinderFeed playingFeed;
	private ProgressBar audioProgressBar;
	private TextView audioTimeText;
	/**
	 * True from the moment the recorder starts in startRecording until finishRecording or
	 * cancelRecording. The hold-to-talk listener acts on release only while it is true.
	 */
	private boolean recording;
	/**
	 * Whether the user's finger is still on the hold-to-talk button. notifyItemsUpdated reads it
	 * to start a new recording straight after the previous one is sent.
	 */
	private boolean talkHeld;
	/**
	 * Created lazily on the first playback and released in onDestroy. It is reused across feeds by
	 * calling reset between them.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * At most one downloader is live at a time. playAudioFeed clears the old one before making a
	 * new one, so a late completion from an earlier request finds a null fragment and plays
	 * nothing.
	 */
	private AudioFeedDownloader audioDownloader;

	/**
	 * Loading more
	 */
	private View loadMoreFooter;
	private View loadMoreProgress;

	private TextView unreadBadge;

	// Typing indicator
	protected LinearLayout typingIndicatorLayout;
	protected TextView typingIndicatorText;
	protected Handler typingHandler;
	/**
	 * Members shown as typing, mapped to the time their typing event arrived. Access is guarded by
	 * synchronized on the fragment, because onDestroy also clears the map.
	 */
	private Map<BinderMember, Long> typingMembers = new HashMap<BinderMember,Long>();
	/**
	 * Time of the last typing indication sent to the presenter. It throttles those sends to one
	 * per ten seconds, and resetting it to 0 lets the next keystroke send one at once.
	 */
	private long lastTypingTime = 0;

	/**
	 * Feed chosen for download. It is held across the storage permission request so onDownloadRes
	 * can finish the job when the grant arrives, and it is cleared once a download callback
	 * starts.
	 */
	private DecoratedFeed pendingDownloadFeed = null;

	public void setDelegate(ConversationModelDelegate delegate) {
		logger.info("setDelegate delegate={}", delegate);
		this.delegate = delegate;
	}

	/**
	 * Saves the add-panel and voice-toggle checked states plus chatMode. initInputView and
	 * onCreate read them back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (addButton != null) {
			savedInstanceState.putBoolean("ToolbarState", addButton.isChecked());
		}
		if (voiceToggleButton != null) {
			savedInstanceState.putBoolean("VoiceButtonState", voiceToggleButton.isChecked());
		}
		savedInstanceState.putInt("chat_option", chatMode);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Needs "UserBinderVO" in the arguments: it is unwrapped and dereferenced without a null
	 * check. "BinderFeedVO" is optional and, when present, becomes the feed to scroll to once the
	 * list loads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate()");
		super.onCreate(savedInstanceState);

		// The recorder is a shared singleton, so its output folder is set here before any
		// recording can start.
		AudioRecorder.getInstance().setRecordPath(ApplicationDelegate.getTempFolder());

		Parcelable parcelable = super.getArguments().getParcelable("UserBinderVO");
		UserBinderVO userBinderVO = Parcels.unwrap(parcelable);
		// A new presenter is made on every onCreate, including after a configuration change.
		// Anything that kept the old presenter has to be given the new one again, which
		// onActivityCreated does for the description editor.
		mPresenter = new ChatPresenterImpl();
		mPresenter.initialize(userBinderVO.toUserBinder());

		//register EventBus
		BusProvider.getInstance().register(this);

		inputReady = false;
		if (savedInstanceState != null) {
			chatMode = savedInstanceState.getInt("chat_option", 2);
		} else {
			chatMode = 2;
		}

		mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<BinderMember>());

		// Parcels.unwrap is passed whatever getParcelable returns here. When no feed was supplied,
		// the null check below leaves initialFeed null, and the list opens without scrolling to a
		// feed.
		Parcelable binderFeedParcelable = super.getArguments().getParcelable("BinderFeedVO");
		BinderFeedVO binderFeedVO = Parcels.unwrap(binderFeedParcelable);
		if (binderFeedVO != null) {
			initialFeed = binderFeedVO.toBinderFeed();
		}
		logger.debug("onCreate() done");
	}

	/**
	 * A description editor dialog that the fragment manager restores after recreation still points
	 * at the old presenter, so it is reattached to the new one here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment descriptionEditor = getFragmentManager().findFragmentByTag(TAG_DESCRIPTION_EDITOR);
		if (descriptionEditor instanceof BinderDescriptionEditorFragment) {
			((BinderDescriptionEditorFragment) descriptionEditor).setChatPresenter(mPresenter);
		}
	}

	/**
	 * Leaving the screen stops playback and abandons an unfinished recording: cancelRecording
	 * deletes its placeholder feed. Removing what 0 stops the recording tick loop from posting
	 * itself again.
	 */
	@Override
	public void onPause() {
		super.onPause();

		stopAudioPlayback();
		if (recording) {
			cancelRecording();
			if(progressHandler != null) {
				progressHandler.removeMessages(0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateAddButtonsPanel();
		logger.debug("onResume()");
	}

	/**
	 * Tears down in dependency order. The downloader is detached first so a pending download
	 * cannot call back into a dead fragment, then the bus and adapter are released, then the
	 * player is freed. Clearing the typing map under the same lock the handler uses keeps it from
	 * changing while the handler is mid-update.
	 */
	@Override
	public void onDestroy() {
		if (audioDownloader != null) {
			audioDownloader.clear();
			audioDownloader = null;
		}
		//unregister EventBus
		BusProvider.getInstance().unregister(this);
		if (chatAdapter != null) {
			ImageRecycler.recycleAdapterView(chatAdapter);
			chatAdapter.unregisterNotification();
			chatAdapter = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		initialFeed = null;

		PageFeedShareHelper.getInstance().cleanup();
		synchronized (this) {
			if (typingHandler != null) {
				typingHandler.removeCallbacksAndMessages(2);
				typingHandler.removeCallbacksAndMessages(2);
			}
			if (typingMembers != null) {
				typingMembers.clear();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs while the input view is still referenced, so saveDraft can read the unsent text.
	 * Removing what 2 cancels a pending load-more that would otherwise touch the list after its
	 * view is gone.
	 */
	@Override
	public void onDestroyView() {
		if (mPresenter != null) {
			mPresenter.clearUnreadMessages();
		}
		super.onDestroyView();

		if (progressHandler != null) {
			progressHandler.removeMessages(2);
		}
		saveDraft();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_chat, container, false);

		// The load-more footer is inflated with no parent because ListView.addFooterView attaches
		// it in onViewCreated.
		loadMoreFooter = inflater.inflate(R.layout.mx_chat_load_more, null);
		loadMoreProgress = loadMoreFooter.findViewById(R.id.progress_load_more);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		chatControlLayout = view.findViewById(R.id.layout_chat_control);
		chatControlLayout.setVisibility(View.GONE);

		chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);

		// Rows that scroll off screen have their image request cleared through Glide, so a
		// recycled row cannot show a late-loading picture meant for another feed.
		chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View v) {
				ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) v.getTag();
				if (vh != null && vh.pic != null) {
					Glide.with(ChatFragment.this).clear(vh.pic);
				}
			}
		});

		chatListView.setHeaderDividersEnabled(false);
		chatListView.addFooterView(loadMoreFooter);
		loadMoreProgress.setVisibility(View.GONE);

		// A drag hides the keyboard and collapses an open add panel. When scrolling stops, the
		// unread badge is hidden once the new-messages separator row lies between the first and
		// last visible positions.
		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					hideInputKeyboard();
					// Collapsing goes through performClick so that the add button's own click
					// listener updates the panel, the same path a tap takes.
					if (addButton != null && addButton.isChecked()) {
						addButton.performClick();
					}
				} else if (scrollState == SCROLL_STATE_IDLE) {

					//when screen idle, check if separator view is visible
					if (chatAdapter != null) {
						int position = chatAdapter.getNewMessagesDisplayPosition();
                        boolean isSeparatorShown = chatListView == null ? false :
                                (position >= chatListView.getFirstVisiblePosition()
                                        && position <= chatListView.getLastVisiblePosition());
						if (unreadBadge != null && isSeparatorShown) {
							unreadBadge.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		chatListView.setDivider(null);
		// The adapter reads feeds from the presenter, so the presenter must be a
		// BinderChatProvider. The cast fails at runtime if it is not.
		chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider) mPresenter);
        chatAdapter.registerNotification(this);
		chatListView.setAdapter(chatAdapter);
		chatListView.setOnCreateContextMenuListener(contextMenuListener);

		// Both run before the hold-to-talk wiring and before updateInputMode, which need
		// inputEditText and the toggle buttons that initInputView looks up.
		initFileImport(savedInstanceState);
		initInputView(view, savedInstanceState);

		recording = false;
		recordingFeed = null;
		playingFeed = null;
		holdTalkButton = (Button) view.findViewById(R.id.btn_hold_talk);

		// Hold-to-talk flow. Press checks the microphone permission and asks the presenter for a
		// placeholder voice feed; recording itself starts only when the presenter answers through
		// startRecording. A release while recording sends the note, unless the finger ended above
		// the button's top edge (negative y), which discards it.
		holdTalkButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN && !recording) {
					if (checkAudioRecordPermission()) {
						talkHeld = true;
						startVoiceRecording();
					}
				} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
						&& recording) {
					talkHeld = false;
					if (event.getY() < 0) {
						cancelRecording();
					} else {
						finishRecording();
					}
				}
				// Returning false leaves the event unconsumed, so the button keeps its normal
				// pressed and click handling.
				return false;
			}
		});

		if (AndroidUtils.isPhone(getActivity())) {
			loadingBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
		}
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.show_chat);
		checkBox.setVisibility(View.GONE);

		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					filterChatOnly();
				} else {
					showAllFeeds();
				}
			}
		});

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh does not reload from the server. It waits one second, then
				// progressHandler case 2 reveals more of the feeds the adapter already holds.
				progressHandler.sendEmptyMessageDelayed(2, 1000L);
			}
		});
		refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_purple);

		sendButton = (Button) view.findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendInputText();
			}
		});

		ImageButton dropdownBtn = (ImageButton)view.findViewById(R.id.btn_chat_dropdown);
		dropdownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showChatDropdownOptions(view);
			}
		});
		// Applies the hint and icon of the chatMode that onCreate may have restored.
		updateInputMode();


		// The draft is restored only on a fresh start. After a recreation the input view restores
		// its own text, and restoreDraft would delete the stored draft anyway.
		if (savedInstanceState == null) {
			restoreDraft();
		}
		unreadBadge = (TextView) view.findViewById(R.id.unread_badge);
		unreadBadge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getNewMessagesScrollToPosition returns -1 when there is no target. Otherwise the
				// jump is posted to run after layout and leaves a 50-pixel gap above the row.
				if(chatAdapter != null) {
					final int pos = chatAdapter.getNewMessagesScrollToPosition();
					if (pos != -1) {
						chatListView.post(new Runnable() {
							@Override
							public void run() {
								chatListView.setSelectionFromTop(pos, 50);
							}
						});
					}
				}
				unreadBadge.setVisibility(View.GONE);
			}
		});
		chatListView.setPadding(0, 0, 0, 48);

		// Typing indicator
		typingIndicatorLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
		typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);
		// what 1 updates the typing set from a list of members in obj. arg1 2 adds or refreshes
		// them, any other arg1 only removes them, and an optional "chat_feed_timestamp" in the
		// data bundle gives their time. what 2 hides the banner and empties the set.
		typingHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						@SuppressWarnings("unchecked")
						List<BinderMember> users = (ArrayList<BinderMember>) msg.obj;
						long lastFeedTime = System.currentTimeMillis();
						Bundle bundle = msg.getData();
						if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
							lastFeedTime = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
						}
						boolean addOrDelete = false;
						if (msg.arg1 == 2) {
							addOrDelete = true;
						}
						// A team member anywhere in the list returns from the whole handler, so
						// that message neither changes the set nor refreshes the banner.
						for (BinderMember user : users) {
							if (user.isTeam()) {
								return;
							}
							synchronized (ChatFragment.this) {
								if (addOrDelete) {
									// An add cancels the pending hide, so the banner stays up for
									// a fresh ten seconds counted from this event.
									this.removeMessages(2);
								}
								// The member's older entry is dropped when its stored time minus
								// this event's time is under 10000 ms; the loop breaks right after
								// the removal. Example: a stored 5000 and a new 9000 give -4000,
								// so the old entry goes and, on an add, the member is put back
								// with 9000.
								for (BinderMember o : typingMembers.keySet()) {
									if (o.getUserId().equals(user.getUserId())) {
										if(typingMembers.get(o) - lastFeedTime < 10000) {
											typingMembers.remove(o);
											break;
										}
									}
								}
								if (addOrDelete) {
									typingMembers.put(user, lastFeedTime);
								}
							}
						}
						// The banner names one member, or the first two in the map's iteration
						// order joined by ", ". For three or more, the and_others_are_typing
						// string is used with those two names.
						String names = "";
						int size = typingMembers.keySet().size();
						Object[] objs = typingMembers.keySet().toArray();
						if (size == 1) {
							BinderMember user = (BinderMember)objs[0];
							String name = UserNameUtil.getActorFullName(user);
							if (!TextUtils.isEmpty(name)) {
								names = names + name;
							}
						} else if (size >= 2){
							for (int i = 0; i < 2; i++) {
								BinderMember user = (BinderMember)objs[i];
								if (i != 0) {
									names = names + ", ";
								}
								String name = UserNameUtil.getActorFullName(user);
								if (!TextUtils.isEmpty(name)) {
									names = names + name;
								}
							}
						}

						// Nothing left to show (no members, or none with a name) hides the banner
						// at once through what 2 instead of leaving stale text.
						if (size == 0 || TextUtils.isEmpty(names)) {
							this.removeMessages(2);
							this.sendEmptyMessage(2);
							return;
						}

						String text;
						switch (size) {
							case 1:
								text = getActivity().getResources().getString(R.string.is_typing, names);
								break;

							case 2:
								text = getActivity().getResources().getString(R.string.are_typing, names);
								break;

							default:
								text = getActivity().getResources().getString(R.string.and_others_are_typing, names);
								break;
						}
						typingIndicatorText.setText(text);
						typingIndicatorLayout.setVisibility(View.VISIBLE);
						//reset show indicator timer
						if (addOrDelete) {
							this.sendEmptyMessageDelayed(2, 10000);
						}
						break;
					// Hides the banner and forgets every typer. It runs on the ten-second timeout
					// and whenever the set turns out empty.
					case 2:
						typingIndicatorLayout.setVisibility(View.GONE);
						if (typingMembers != null) {
							synchronized (ChatFragment.this) {
								typingMembers.clear();
							}
						}
						break;

					default:
						break;
				}
				super.handleMessage(msg);
			}
		};

		// Called last so the presenter's first callbacks find the adapter, input views and
		// handlers already in place.
		if (mPresenter != null) {
			mPresenter.onViewCreate(this);
		}
	}

	/**
	 * The badge shows the count from getUnreadFeedIndex, with negatives clamped to 0, and only
	 * while the new-messages separator row is off screen. Example: with the separator at position
	 * 30 and rows 10 to 25 visible, an index of 4 shows the badge for 4 new messages.
	 */
	private void updateUnreadIndicator() {
		if (chatListView != null && unreadBadge != null && chatAdapter != null) {
			int position = chatAdapter.getNewMessagesDisplayPosition();
			boolean isSeparatorShown = chatListView == null ? false :
					(position >= chatListView.getFirstVisiblePosition() && position <= chatListView.getLastVisiblePosition());
			if (isSeparatorShown) {
				unreadBadge.setVisibility(View.GONE);
			} else {
				int unreadCount = chatAdapter.getUnreadFeedIndex();
				if (unreadCount < 0) {
					unreadCount = 0;
				}
				if (unreadCount > 0) {
					unreadBadge.setVisibility(View.VISIBLE);
					unreadBadge.setText(getString(R.string._New_Messages, unreadCount));
					unreadBadge.setTag(unreadCount);
				} else {
					unreadBadge.setVisibility(View.GONE);
				}
			}
		} else {
			logger.error("updateUnreadIndicator(), no instances");
		}
	}

	@Override
	public void onClick(View v) {
	}

	/*****************************************************************
	 * Implements ChatView
	 ****************************************************************/

	@Override
	public void setListItems(List<BinderFeed> feeds) {
		// The last-accessed time is passed only when the binder has unread feeds, so the adapter
		// can place its new-messages separator; 0 is passed otherwise. The badge update waits one
		// second so the list has laid out the new rows first.
		if (chatAdapter != null) {
			UserBinder userBinder = getUserBinder();
			if (userBinder != null) {
				boolean hasUnread = userBinder.getUnreadFeedCount() > 0;
				chatAdapter.initOriginalFeeds(feeds, hasUnread ? userBinder.getLastAccessedTime() : 0);
			}
			chatAdapter.notifyDataSetChanged();
			chatListView.setHeaderDividersEnabled(false);
		}
		chatListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateUnreadIndicator();
			}
		}, 1000);
		// Scrolls to the feed given in the arguments, if any, and then uploads any files the
		// screen was opened to share.
		scrollToFeed(initialFeed);

		// Handle opening files
		checkOpenIn();
	}

	@Override
	public void notifyItemsAdded(List<BinderFeed> newFeeds) {
		// After adding the rows, the authors of the new feeds are passed to typingHandler as a
		// removal (arg1 1). The bundle holds no timestamp, so the current time is used, which
		// removes members who have just posted from the typing banner.
		if(chatAdapter != null && newFeeds != null && !newFeeds.isEmpty()) {
			chatAdapter.addAll(newFeeds);
			chatAdapter.notifyDataSetChanged();

			// update the typing indicator for the actors of the new feeds
			List<BinderMember> members = new ArrayList<BinderMember>();
			for (BinderFeed newFeed : newFeeds) {
				BinderMember actor = newFeed.getActor();
				members.add(actor);
			}
			if (!members.isEmpty()) {
				Message msg = typingHandler.obtainMessage(1, 1, 0, members);
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				typingHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void notifyItemsUpdated(List<BinderFeed> updatedFeeds) {
		if(chatAdapter != null) {
			for(BinderFeed feed : updatedFeeds) {
				// When the presenter updates the placeholder voice feed (the note was sent), its
				// recording state is cleared. If the finger is still down, as after the 60-second
				// limit, a new recording starts on the next loop turn.
				if(feed != null && feed == recordingFeed) {
					updateFeedAudioState(recordingFeed, AudioFeedState.NORMAL);
					recordingFeed = null;
					if(progressHandler != null) {
						progressHandler.post(new Runnable() {
							@Override
							public void run() {
								if (talkHeld) {
									startVoiceRecording();
								}
							}
						});
					}
				}
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyItemsDeleted(List<BinderFeed> deletedFeeds) {
		if(chatAdapter != null && deletedFeeds != null && !deletedFeeds.isEmpty()) {
			for (BinderFeed feed : deletedFeeds) {
				chatAdapter.remove(feed);
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	/******************************************************************************
	 * Handle input text events
	 *****************************************************************************/

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Clearing focus before hiding the keyboard keeps the input from reopening it.
	 */
	private void hideInputKeyboard() {
		inputEditText.clearFocus();
		UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
	}

	/**
	 * Only changes the hint and left icon. What a send actually does is decided again from
	 * chatMode in sendInputText.
	 */
	private void updateInputMode() {
		switch (chatMode) {
			case 0:
				if (inputEditText != null) {
					inputEditText.setHint(R.string.Add_a_To_Do_item_);
					inputEditText.setCompoundDrawablesWithIntrinsicBounds(
							ApplicationDelegate.getDrawable(R.drawable.chat_todo_indicator), null, null, null);
				}
				break;

			case 1:
				if (inputEditText != null) {
					inputEditText.setHint(R.string.Send_a_silent_message_);
					inputEditText.setCompoundDrawablesWithIntrinsicBounds(
							ApplicationDelegate.getDrawable(R.drawable.chat_silent_indicator), null, null, null);
				}
				break;

			case 2:
				if (inputEditText != null) {
					inputEditText.setHint(R.string.Send_message);
					inputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Rebuilds the menu on each open. In to-do mode it offers the message item (id 2); otherwise
	 * it offers to-do when branding allows. A silent-message flag adds one more item, whose id and
	 * label switch to normal messaging while silent mode is on. The chosen id becomes the new
	 * chatMode.
	 */
	public void showChatDropdownOptions(View view) {
		PopupMenu popup = new PopupMenu(getActivity(), view);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick( MenuItem item) {
				// item ids match the chat modes: 0 to-do, 1 silent message, 2 message
				switch(item.getItemId()){
					case 0:
						setNotificationOff(false);
						chatMode = 0;
						break;
					case 1:
						setNotificationOff(true);
						chatMode = 1;
						break;
					case 2:
						setNotificationOff(false);
						chatMode = 2;
						break;
					default:
						break;
				}
				updateInputMode();
				return false;
			}
		});
		if (chatMode == 0) {
			popup.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.Send_a_message);
		} else {
			if (Branding.getInstance().hasTodo()) {
				popup.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.Add_a_To_Do_item);
			}
		}
		if (Flaggr.getInstance().isEnabled(R.bool.enable_silent_message)) {
			popup.getMenu().add(Menu.NONE, sendNotificationOff ? 2 : 1,
					Menu.NONE,
					sendNotificationOff ?
							R.string.Send_a_message :
							R.string.Send_a_silent_message);
		}
		popup.show();
	}

	/**
	 * Keeps the local flag and the presenter's flag in step. The presenter may be absent, in which
	 * case only the local flag changes.
	 */
	private void setNotificationOff(boolean sendNotificationOff) {
		this.sendNotificationOff = sendNotificationOff;
		if( mPresenter != null ) {
			mPresenter.setSendNotificationOff(sendNotificationOff);
		}
	}

	/**
	 * The presenter gets first refusal on opening a profile; a true result means it handled the
	 * tap. Otherwise the profile page opens only when its feature flag is on, identified by the
	 * actor's object and item ids.
	 */
	private void openUserProfile(DecoratedFeed feed) {
		if (feed == null) {
			return;
		}
		BinderMember actor = feed.getOriginalFeed().getActor();
		if (actor != null) {
			if (mPresenter != null && mPresenter.handleUserProfile(actor)) {
				return;
			}
			if (Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
				Bundle bundle = new Bundle();
				EntityVO vo = new EntityVO();
				vo.setObjectId(actor.getObjectId());
				vo.setItemId(actor.getId());
				bundle.putParcelable("vo", Parcels.wrap(vo));
				UIDevice.showAdaptiveUI(getActivity(),
						Navigator.getActivity(Navigator.STACK_ACTIVITY),
						BinderMemberProfileFragment.class.getName(), bundle);
			}
		}
	}

	/**
	 * On a fresh start a FileImportFragment is added into the chat buttons container. After
	 * recreation the child manager has already restored it, so it is looked up instead. Either
	 * way, the listener must be set again because listeners do not survive recreation, and the
	 * parent fragment must implement OnFileImportEntryListener or the cast fails.
	 */
	protected void initFileImport(Bundle savedInstanceState) {
		//Add a child fragment that shows the file import actions
		if (savedInstanceState == null && fileImportFragment == null) {
			fileImportFragment = new FileImportFragment();
			Bundle fileImportParams = new Bundle();
			fileImportParams.putString("REQUEST_FROM", "CHAT");
			fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
			FragmentUtil.addFragmentById(getChildFragmentManager(),
					fileImportFragment,
					fileImportParams, R.id.layout_chat_buttons);

		} else {
			fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
			if (fileImportFragment != null) {
				fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
			}
		}
	}

	/**
	 * Init the inputEditText, voiceToggleButton and addButtons
	 *
	 * @param view
	 * @param savedInstanceState
	 */
	protected void initInputView(View view, final Bundle savedInstanceState) {
		// The mention adapter filters on the text after the mention trigger as the user types, and
		// refreshBinderMembers fills it with the other members.
		inputEditText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
		inputEditText.setAdapter(mentionAdapter);
		inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
			@Override
			public void onPerformFiltering(CharSequence prefix) {
				if (mentionAdapter != null) {
					mentionAdapter.setFilterString(prefix.toString());
				}
			}
		});
		// The send button and the voice toggle swap visibility with the input's emptiness, so
		// exactly one of them shows.
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Send shows when there is text, and the voice toggle shows when there is none.
				final boolean hasText = !TextUtils.isEmpty(s);
				if (sendButton != null) {
					sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
				}
				if (voiceToggleButton != null) {
					voiceToggleButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
				}

				// send a type indication at most once every 10 seconds
				if (System.currentTimeMillis() - 10000 > lastTypingTime) {
					// Example: keystrokes at 0 s, 4 s and 11 s after a send (lastTypingTime reset
					// to 0) produce indications at 0 s and 11 s only.
					lastTypingTime = System.currentTimeMillis();
					if (mPresenter != null) {
						mPresenter.sendTypeIndication();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		inputEditText.setOnFocusChangeListener(this);
		inputEditText.setOnClickListener(this);
		// A long press also raises the keyboard, and returning false lets the text view go on with
		// its own long-press handling.
		inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final Context context = inputEditText.getContext();
				UIDevice.showSoftKeyboard(context, inputEditText);
				return false;
			}
		});
		// The voice toggle defaults to checked (text input shown) and the add panel to closed when
		// nothing was saved.
		if (savedInstanceState != null) {
			initVoiceButton(view, savedInstanceState.getBoolean("VoiceButtonState", true));
			initAddButton(view, savedInstanceState.getBoolean("ToolbarState"));
		} else {
			initVoiceButton(view, true);
			initAddButton(view, false);
		}
	}

	/**
	 * The user's own typing events are skipped. Others are sent as an add (arg1 2) with the event
	 * time, which restarts the ten-second timeout.
	 */
	@Override
	public void updateTypingIndicator(BinderMember actor, long lastFeedTime) {
		if (actor != null && !actor.isMyself()) {
			List<BinderMember> members = new ArrayList<BinderMember>();
			members.add(actor);
			Message msg = typingHandler.obtainMessage(1, 2, 0, members);
			Bundle bundle = new Bundle();
			bundle.putLong("chat_feed_timestamp", lastFeedTime);
			msg.setData(bundle);
			typingHandler.sendMessage(msg);
		}
	}

	protected void initVoiceButton(View view, boolean isChecked) {
		voiceToggleButton = (CheckableImageButton) view.findViewById(R.id.iv_textorvoice);
		inputSwitcher = (ViewSwitcher) view.findViewById(R.id.vs_viewSwitcher);

		// The saved state is applied before the click listener is attached, so updateVoiceSwitcher
		// shows the matching input right away.
		voiceToggleButton.setChecked(isChecked);
		updateVoiceSwitcher();
		if (voiceToggleButton != null) {
			voiceToggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateVoiceSwitcher();
				}
			});
		} else {
			logger.debug("setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
		}
	}

	/**
	 * The add button starts disabled until refreshSendChatUI enables it. If the presenter takes
	 * over add-button clicks, the customizer's listener is used; otherwise a listener that opens
	 * or closes the local buttons panel replaces it.
	 */
	protected void initAddButton(View view, boolean isChecked) {
		addButton = (CheckableImageButton) view.findViewById(R.id.iv_addbutton);
		addButton.setEnabled(false);
		addButton.setChecked(isChecked);
		addButton.setVisibility(Branding.getInstance().hasAddFile()? View.VISIBLE : View.GONE);
		// The customizer listener can be null. In that case, when the presenter handles the
		// button, it is installed with no click listener.
		View.OnClickListener addFileBtnClickListener = MXUICustomizer.getAddFileBtnClickedListener();
		if (mPresenter.handleAddButtonClick()) {
			addButton.setButtonAsImageBtn();
		} else {
			addFileBtnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					updateAddButtonsPanel();
				}
			};
			chatButtonsLayout = (LinearLayout)view.findViewById(R.id.layout_chat_buttons);
			updateAddButtonsPanel();
		}
		addButton.setOnClickListener(addFileBtnClickListener);
	}

	/**
	 * Checked means child 0, the text input; unchecked hides the keyboard and shows child 1, the
	 * hold-to-talk button.
	 */
	protected void updateVoiceSwitcher() {
		if(voiceToggleButton == null || inputSwitcher == null) {
			return;
		}

		if(voiceToggleButton.isChecked()) {
			inputSwitcher.setDisplayedChild(0);
		}
		else {
			UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
			inputSwitcher.setDisplayedChild(1);
		}
	}

	/**
	 * Returns early until initAddButton has found the buttons panel, so early calls from onResume
	 * do nothing. The keyboard is hidden whichever way the panel goes.
	 */
	private void updateAddButtonsPanel() {
		if (chatButtonsLayout == null || addButton == null) {
			return;
		}
		UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);

		if (addButton.isChecked()) {
			inputEditText.requestFocus();
			chatButtonsLayout.setVisibility(View.VISIBLE);
		}
		else {
			chatButtonsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the whole input bar. The add button is enabled and unchecked, and a buttons
	 * panel that was open follows shouldShow.
	 */
	@Override
	public void refreshSendChatUI(boolean shouldShow) {
		if (chatControlLayout != null) {
			chatControlLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
			if (addButton != null) {
				addButton.setEnabled(true);
				addButton.setChecked(false);
			}
			if (chatButtonsLayout != null && chatButtonsLayout.getVisibility() == View.VISIBLE) {
				chatButtonsLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Removes null entries and the user's own entry from the caller's list in place before loading
	 * the mention adapter, so the caller's list is changed too.
	 */
	@Override
	public void refreshBinderMembers(List<BinderMember> members) {
		if( mentionAdapter != null && members != null ) {
			mentionAdapter.clear();
			if (members != null) {
				for (Iterator<BinderMember> it = members.iterator(); it.hasNext(); ) {
					BinderMember binderUser = it.next();
					if (binderUser == null || binderUser.isMyself()) {
						it.remove();
					}
				}
				if (!members.isEmpty()) {
					mentionAdapter.addAll(members);
				}
			}
		}
		else {
			logger.error("reloadBinderMembers(), mMentionedPeopleAdapter is null");
		}
	}

	/**
	 * Empty input sends nothing and keeps the current mode. After any send, silent mode is
	 * switched off, the input is cleared and the mode returns to normal messaging.
	 */
	private void sendInputText() {
		if (inputEditText == null) {
			return;
		}

		String chatContent = inputEditText.getText().toString();
		if (!TextUtils.isEmpty(chatContent)) {
			if (mPresenter != null) {
				switch (chatMode) {
					case 0:
						mPresenter.createBinderTodoWithMessage(chatContent);
						break;
					case 1:
					case 2:
						// matches() requires the whole text to be one web address, which is then
						// saved as a web page link. Text that only contains an address is sent as
						// an ordinary comment.
						Matcher matcher = Patterns.WEB_URL.matcher(chatContent);
						if ( matcher.matches() ) {
							mPresenter.createUrlFile(chatContent, null, ApplicationDelegate.getString(R.string.Web_Page) );
						}
						else {
							mPresenter.createCommentOffline(chatContent, null, 0L, null);
						}
						break;

					default:
						break;
				}
				setNotificationOff(false);
			}

			if (inputEditText != null) {
				inputEditText.setText("");
			}
			chatMode = 2;
			updateInputMode();
			// Zeroing the throttle lets the next keystroke report typing at once.
			lastTypingTime = 0;
		}
	}

	/****************************************************************
	 * Audio recording and download
	 ****************************************************************/

	private void finishRecording() {
		// Screen rotation stays locked while a voice note is still playing, since playback locked
		// it too. Only when nothing plays is it released.
		AudioRecorder.getInstance().stop(false);
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			AndroidUtils.lockScreenRotation(false, getActivity());
		}
		recording = false;
		recordSeconds = 0;
		processRecordedAudio();
	}

	/**
	 * Same teardown as finishRecording, but the captured audio is discarded and the placeholder
	 * feed is deleted through the presenter.
	 */
	private void cancelRecording() {
		AudioRecorder.getInstance().stop(true);
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			AndroidUtils.lockScreenRotation(false, getActivity());
		}
		recording = false;
		recordSeconds = 0;
		if (recordingFeed != null && mPresenter != null) {
			mPresenter.deleteFeed(recordingFeed, false);
			recordingFeed = null;
		}
	}

	/**
	 * Presenter callback after it has created the placeholder voice feed. Only then does the
	 * recorder start: playback is stopped first and rotation is locked for the length of the
	 * recording.
	 */
	@Override
	public void startRecording(BinderFeed recordingFeed) {
		if(recordingFeed == null) {
			logger.error("startRecording recordingFeed = null");
			return;
		}
		this.recordingFeed = recordingFeed;
		updateFeedAudioState(this.recordingFeed, AudioFeedState.RECORDING);
		chatAdapter.notifyDataSetChanged();

		//start recording if feed is created successfully
		if (this.recordingFeed != null) {
			recording = true;
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				stopAudioPlayback();
			}
			AndroidUtils.lockScreenRotation(true, getActivity());
			// A recorder that fails to start (microphone busy, output unusable) records nothing:
			// the recording and its placeholder feed are dropped.
			if (!AudioRecorder.getInstance().start()) {
				cancelRecording();
			}
		}
	}

	/**
	 * The feed's audio state drives how its row draws (recording, download, playing, normal), so
	 * each change refreshes the list.
	 */
	private void updateFeedAudioState(BinderFeed feed, AudioFeedState state) {
		if (chatAdapter != null) {
			chatAdapter.updateFeedAudioState(feed, state);
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when the player exists but is idle, so the playing feed and the rotation lock
	 * are left as they are.
	 */
	private void stopAudioPlayback() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				updateFeedAudioState(playingFeed, AudioFeedState.NORMAL);
				playingFeed = null;
				AndroidUtils.lockScreenRotation(false, getActivity());
			}
		}
	}

	/**
	 * Needs a recorded file, the placeholder feed and an attached activity; without them it
	 * returns silently. The duration comes from the file's metadata in milliseconds, and any
	 * failure while reading it ends the method without sending.
	 */
	private void processRecordedAudio() {
		String recordAbsPath = AudioRecorder.getInstance().getRecordAbsPath();
		if (TextUtils.isEmpty(recordAbsPath) || recordingFeed == null || getActivity() == null) {
			return;
		}
		long duration = 0;
		FileInputStream fileInputStream = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			fileInputStream = new FileInputStream(recordAbsPath);
			retriever.setDataSource(fileInputStream.getFD());
			String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (!StringUtils.isEmpty(durationStr)) {
				duration = Long.parseLong(durationStr);
			}

		} catch (Throwable th) {
			logger.error("uploadRecording()", th);
			return;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		double audioDuration = (double) duration / 1000;
		// Notes of 0.8 seconds or less are dropped as accidental taps. Example: 750 ms gives 0.75
		// and the note is cancelled; 1200 ms gives 1.2 and it is sent.
		if (audioDuration > 0.8) {

			if (mPresenter != null) {
				mPresenter.sendVoiceMessage(recordingFeed, recordAbsPath, duration, getActivity().getString(R.string.Audio));
			}

			updateFeedAudioState(recordingFeed, AudioFeedState.NORMAL);

		} else {
			cancelRecording();
		}
	}

	/**
	 * A back press first closes an open add panel and reports true as consumed; the next back
	 * press goes on as usual.
	 */
	public boolean onBackPressed() {
		if (chatButtonsLayout != null && chatButtonsLayout.getVisibility() == View.VISIBLE && addButton != null) {
			addButton.performClick();
			return true;
		}
		return false;
	}

	private boolean isAudioPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	// save and restore draft text
	protected void saveDraft() {
		// Drafts are keyed per binder, for example "C_" followed by the binder id. An empty input
		// writes nothing, so no empty draft is stored.
		String binderId = getBinderId();
		if (!TextUtils.isEmpty(binderId) && inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())) {
			String key = String.format(DRAFT_FOR_CHAT_INPUT, binderId);
			GlobalSettings.write(key, inputEditText.getText().toString());
		}
	}

	/**
	 * Unwraps the arguments again on each call rather than caching, so the id always matches the
	 * current arguments.
	 */
	private String getBinderId() {
		String binderId = null;
		if (getArguments() != null) {
			Parcelable ufParcelable = super.getArguments().getParcelable("UserBinderVO");
			UserBinderVO userBinderVO = Parcels.unwrap(ufParcelable);
			if (userBinderVO != null) {
				UserBinder userBinder = userBinderVO.toUserBinder();
				binderId = userBinder.getBinderId();
			}
		}
		return binderId;
	}

	private UserBinder getUserBinder() {
		UserBinder userBinder = null;
		if (getArguments() != null) {
			Parcelable ufParcelable = super.getArguments().getParcelable("UserBinderVO");
			UserBinderVO userBinderVO = Parcels.unwrap(ufParcelable);
			if (userBinderVO != null) {
				userBinder = userBinderVO.toUserBinder();
			}
		}
		return userBinder;
	}

	/**
	 * The stored draft is deleted once read, so it is restored at most once.
	 */
	protected void restoreDraft() {
		String binderId = getBinderId();
		if(!TextUtils.isEmpty(binderId)) {
			String key = String.format(DRAFT_FOR_CHAT_INPUT, binderId);
			String oldText = GlobalSettings.read(key, null);
			if(inputEditText != null && !TextUtils.isEmpty(oldText)) {
				inputEditText.setText(oldText);
			}
			GlobalSettings.delete(key);
		}
	}

	private void filterChatOnly() {
		if (chatAdapter != null) {
			chatAdapter.filter(ChatListViewAdapter.FilterType.CHAT);
			chatAdapter.notifyDataSetChanged();
		}
	}

	private void showAllFeeds() {
		if (chatAdapter != null) {
			chatAdapter.filter(ChatListViewAdapter.FilterType.NONE);
			chatAdapter.notifyDataSetChanged();
		}
	}

	/********************************************************************
	 * Context menu
	 *********************************************************************/

	private static final int MENU_GROUP = 1;
	/**
	 * All items share MENU_GROUP so onContextItemSelected can ignore menu items that other
	 * fragments own.
	 */
	private static final int MENU_COPY = 100;
	private static final int MENU_DELETE_COMMENT_FEED = 101;
	private static final int MENU_REPLY_COMMENT_FEED = 102;
	private static final int MENU_COPY_COMMENT_FEED_TO_BINDER = 103;
	private static final int MENU_ADD_COMMENT_FEED_TO_TODO = 104;
	private static final int MENU_DELETE_FEED = 105;
	private static final int MENU_COPY_TODO_TITLE = 106;
	private static final int MENU_COPY_TODO_TO_BINDER = 107;
	private static final int MENU_DELETE_INTERNAL_FEED = 108;
	private static final int MENU_PIN_TO_THIS_BINDER = 109;
	private static final int MENU_FAVORITE_FEED = 110;

	/**
	 * Builds the long-press menu for the row under the press. Items depend on the decorated feed
	 * type and on write access: Reply appears only on other people's messages, Delete only on the
	 * user's own, and both need write permission. Some feed types get no items at all.
	 */
	private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			DecoratedFeed feed = (DecoratedFeed) chatListView.getItemAtPosition(info.position);
			if (feed != null) {
				final int type = feed.getFeedType();
				if (type == 1) {
					if (feed.getOriginalFeed().isFavorite()) {
						menu.add(MENU_GROUP, MENU_FAVORITE_FEED, 0, getString(R.string.Unfavorite));
					} else {
						menu.add(MENU_GROUP, MENU_FAVORITE_FEED, 0, getString(R.string.Favorite));
					}
					menu.add(MENU_GROUP, MENU_COPY, 0, getString(R.string.Copy));
					if (!feed.isMyself() && canWriteBinder()) {
						menu.add(MENU_GROUP, MENU_REPLY_COMMENT_FEED, 0, getString(R.string.Reply));
					}
					menu.add(MENU_GROUP, MENU_COPY_COMMENT_FEED_TO_BINDER, 0, getString(R.string.Copy_to));
					if (Branding.getInstance().hasTodo() && canWriteBinder()) {
						menu.add(MENU_GROUP, MENU_ADD_COMMENT_FEED_TO_TODO, 0, getString(R.string.Add_a_To_Do));
					}
					if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
						menu.add(MENU_GROUP, MENU_PIN_TO_THIS_BINDER, 0, getString(feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
					}
					if (feed.isMyself() && canWriteBinder()) {
						menu.add(MENU_GROUP, MENU_DELETE_COMMENT_FEED, 0, getString(R.string.Delete));
					}
				} else if (type == 0) {
					if (feed.getOriginalFeed().isFavorite()) {
						menu.add(MENU_GROUP, MENU_FAVORITE_FEED, 0, getString(R.string.Unfavorite));
					} else {
						menu.add(MENU_GROUP, MENU_FAVORITE_FEED, 0, getString(R.string.Favorite));
					}
					if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
						menu.add(MENU_GROUP, MENU_PIN_TO_THIS_BINDER, 0, getString(feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
					}
					if (feed.isMyself() && canWriteBinder()) {
						menu.add(MENU_GROUP, MENU_DELETE_FEED, 0, getString(R.string.Delete));
					}
				} else if (type == 11) {
					if (!feed.isDeleted()) {
						menu.add(MENU_GROUP, MENU_COPY_TODO_TITLE, 0, getString(R.string.Copy));
						menu.add(MENU_GROUP, MENU_COPY_TODO_TO_BINDER, 0, getString(R.string.Copy_to));
						if (canWriteBinder()) {
							menu.add(MENU_GROUP, MENU_DELETE_INTERNAL_FEED, 0, getString(R.string.Delete));
						}
					}
				} else if (type == 8 || type == 5 || type == 4 || type == 12) {
				} else if (type == 7) {
					if (feed.getOriginalFeed().isFavorite()) {
						menu.add(MENU_GROUP, MENU_FAVORITE_FEED, 0, getString(R.string.Unfavorite));
					} else {
						menu.add(MENU_GROUP, MENU_FAVORITE_FEED, 0, getString(R.string.Favorite));
					}
					menu.add(MENU_GROUP, MENU_COPY, 0, getString(R.string.Copy));
					if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
						menu.add(MENU_GROUP, MENU_PIN_TO_THIS_BINDER, 0, getString(feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
					}
				} else if (type != 14) {
					if (feed.getOriginalFeed().isFavorite()) {
						menu.add(MENU_GROUP, MENU_FAVORITE_FEED, 0, getString(R.string.Unfavorite));
					} else {
						menu.add(MENU_GROUP, MENU_FAVORITE_FEED, 0, getString(R.string.Favorite));
					}
					if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
						menu.add(MENU_GROUP, MENU_PIN_TO_THIS_BINDER, 0, getString(feed.getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
					}
				}
			}
		}
	};



	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items from other groups are left to the superclass, and the super result is returned in
		// every case.
		if (item.getGroupId() == MENU_GROUP) {
			handleContextMenuItem(item);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Looks the row up again by the position recorded when the menu was built, then acts on its
	 * underlying feed.
	 */
	private void handleContextMenuItem(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DecoratedFeed df = (DecoratedFeed) chatListView.getItemAtPosition(info.position);
		if (df != null) {
			BinderFeed feed = df.getOriginalFeed();
			switch (item.getItemId()) {
				case MENU_FAVORITE_FEED:
					if (feed != null) {
						toggleFavorite(feed);
					}
					break;
				case MENU_PIN_TO_THIS_BINDER:
					break;
				case MENU_COPY: {
					// A bookmark copies its web page URL, built from the feed object. Any other
					// feed copies the comment text.
					if (df.getFeedType() == DecoratedFeed.TYPE_BOOKMARK) {
						final String link = BinderFeedUtil.getWebPageURLWithFeedObject(feed);
						ClipboardUtil.copyToClipboard(getActivity(), link);
					} else {
						ClipboardUtil.copyToClipboard(getActivity(), feed.getBinderComment().getText());
					}
					break;
				}
				case MENU_COPY_TODO_TITLE:
					if (feed != null) {
						BinderTodo todo = feed.getTodo();
						if (todo != null) {
							String todoTitle = todo.getName();
							ClipboardUtil.copyToClipboard(getActivity(), todoTitle);
						}
					}
					break;
				case MENU_DELETE_INTERNAL_FEED:
					if (feed != null) {
						BinderTodo todo = feed.getTodo();
						if (todo != null && mPresenter != null) {
							mPresenter.deleteFeed(feed,false);
						}
					}
					break;
				case MENU_COPY_TODO_TO_BINDER:
					if (feed != null) {
						BinderTodo todo = feed.getTodo();
						if (todo != null) {
							onForwardTodo(todo);
						}
					}
					break;
				case MENU_DELETE_COMMENT_FEED:
					if (feed != null && mPresenter != null) {
						mPresenter.deleteFeed(feed, false);
					}
					break;
				case MENU_DELETE_FEED:
					if (feed != null && mPresenter != null) {
						mPresenter.deleteFeed(feed, false);
					}
					// If the deleted feed is the voice note now playing, playback stops too, so
					// the player does not keep a feed that no longer exists.
					if (feed == playingFeed) {
						stopAudioPlayback();
					}
					break;

				// Opens the binder chooser carrying the comment text. The current binder is left
				// out of the choices.
				case MENU_COPY_COMMENT_FEED_TO_BINDER:
					BinderComment comment = feed.getBinderComment();
					if (comment != null) {
						Bundle args = new Bundle();
						args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
						args.putBoolean("show_current_binder", false);
						args.putString("data", comment.getText());
						args.putInt("action_id", 114);
						UIDevice.showAdaptiveUI(getActivity(), Navigator
										.getActivity(Navigator.STACK_ACTIVITY),
								ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
					}
					break;
				case MENU_ADD_COMMENT_FEED_TO_TODO:
					BinderComment msg = feed.getBinderComment();
					if (msg != null) {
						String todoTitle = msg.getText();
						if (!TextUtils.isEmpty(todoTitle) && mPresenter != null) {
							mPresenter.createTodo(todoTitle, null);
						}
					}
					break;
				case MENU_REPLY_COMMENT_FEED:
					mentionUser(feed);
					break;
				default:
					break;
			}
		}
	}

	private void mentionUser(BinderFeed feed) {
		if (inputEditText != null && feed != null && !TextUtils.isEmpty(BinderFeedUtil.getActorName(feed))) {
			final String atName = String.format("@%s ", BinderFeedUtil.getActorName(feed).trim());
			inputEditText.setText(atName);
			Editable text = inputEditText.getText();
			if (!TextUtils.isEmpty(text)) {
				Selection.setSelection(text, text.length());
			}
			inputEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					inputEditText.requestFocus();
					final Context context = inputEditText.getContext();
					UIDevice.showSoftKeyboard(context, inputEditText);
				}
			}, 200L);
		}
	}

	private void toggleFavorite(BinderFeed feed) {
		if (mPresenter != null) {
			mPresenter.setFavorite(feed, !feed.isFavorite());
		}
	}

	/*********************************************************************
	 * Handle ChatListView item clicked
	 ********************************************************************/

	@Override
	public void onProgressbarUpdate(final ProgressBar bar, final TextView timeText, boolean success) {
		// The adapter hands over the bar and label of a row showing an active audio feed, and the
		// feed it belongs to rides in the bar's tag. This starts the matching tick loop in
		// progressHandler: what 0 while recording, what 1 while playing.
		if (timeText != null) {
			audioProgressBar = bar;
			audioTimeText = timeText;
			DecoratedFeed feed = (DecoratedFeed) bar.getTag();
			if(feed.getAudioState() == AudioFeedState.RECORDING) {
				progressHandler.sendEmptyMessage(0);
			}
			else {
				progressHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Dispatches every row interaction the adapter reports. Most cases pass the underlying
	 * BinderFeed on; the email, to-do and description cases read their extra data from param.
	 */
	@Override
	public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view,
			Object param) {
		switch (type) {
			case AUDIO:
				playAudioFeed(feed.getOriginalFeed());
				break;
			case AVATAR:
				openUserProfile(feed);
				break;
			case AVATAR_LONG:
				onAvatarLongClick(feed, view);
				break;
			case VIDEO:
				playMediaPage(feed.getOriginalFeed());
				break;
			case EXTRA:
				showFeedPopupMenu(feed, view);
				break;
			case PAGE:
				openFeedPage(feed.getOriginalFeed(), PageNavigationType.NORMAL_PAGE);
				break;
			case ANNOTATE:
				openFeedPage(feed.getOriginalFeed(), PageNavigationType.ANNOTATE_PAGE);
				break;
			case EDIT:
				openFeedPage(feed.getOriginalFeed(), PageNavigationType.EDIT_PAGE);
				break;
			case COMMENT:
				openFeedPage(feed.getOriginalFeed(), PageNavigationType.COMMENT_PAGE);
				break;
			case SHARE:
				requestShareUrl(feed);
				break;
			case EMAIL_RESOURCE:
				openEmailAttachment(feed.getOriginalFeed(), (Integer) param);
				break;
			case EMAIL_RESOURCE_SHARE:
				shareEmailAttachment(feed.getOriginalFeed(), ((Integer) param).intValue());
				break;
			case TODO:
				openTodoFromParam(param);
				break;
			case TODO_ACTIVITIES:
				openTodoActivities(param);
				break;
			case ALL_PINNED_ITEMS:
				openPinnedItems();
				break;
			case NOTE:
				openRecordingPage(feed.getOriginalFeed());
				break;
			case CONTAINER_LONG:
			case TODO_LONG:
				// Long presses on container and to-do rows open the same context menu that
				// contextMenuListener builds.
				getActivity().openContextMenu(view);
				break;
			case BEGINNING_ADD_MEMBERS:
				if (delegate != null) {
					// Rebuilds the binder from the arguments each time and hands its inner binder
					// to the delegate for adding members.
					UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
					delegate.addTeamMembers(vo.toUserBinder().getInnerBinder());
				}
				break;
			case BEGINNING_ADD_SERVICE: {
				URL url = null;
				try {
					url = new URL("http://www.service.example");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				UIDevice.openURL(ApplicationDelegate.getContext(), url);
				break;
			}
			case BEGINNING_EMAIL_TO_BINDER:
				if (mPresenter != null) {
					mPresenter.requestBinderEmailAddress();
				}
				break;
			case BEGINNING_EDIT:
				editDescription((String) param);
				break;
			case SHOW_MEET_INFO: {
				UserBinder meet = feed.getOriginalFeed().getMeet();
				// Meet info opens only for meets that still exist; a deleted meet is ignored.
				if (meet != null && !feed.getOriginalFeed().isMeetDeleted()) {
					UserBinderVO value = new UserBinderVO();
					value.copyFrom(meet);
					Bundle args = new Bundle();
					args.putParcelable("UserBinderVO", Parcels.wrap(value));
					UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
							MeetInfoFragment.class.getName(), args, "meet_info_fragment");
				}
				break;
			}
			case PLAY_MEET_RECORDING: {
				UserBinder meet = feed.getOriginalFeed().getMeet();
				if (meet == null) {
					logger.error("PLAY_MEET_RECORDING, meetBoard is null");
					break;
				}
				BinderResource recordingResource = meet.getMeetRecordResource();
				if (recordingResource == null) {
					logger.error("PLAY_MEET_RECORDING, recording is null");
					break;
				}
				String uri = recordingResource.getUrl();
				if (uri != null) {
					UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
				} else {
					logger.error("PLAY_MEET_RECORDING, uri is null");
				}
				break;
			}
			case JOIN_MEET: {
				if (feed == null) {
					logger.error("JOIN_MEET, feed is null");
					break;
				}
				BinderFeed originalFeed = feed.getOriginalFeed();
				if (originalFeed == null) {
					logger.error("JOIN_MEET, originalFeed is null");
					break;
				}
				Bundle args = new Bundle();
				args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
				args.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
				// Joins by the meet's session key with the id field locked, so the join screen
				// cannot change it.
				args.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, originalFeed.getMeet().getSessionKey());
				UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(),
						args, MeetJoinFragment.TAG);
				break;
			}
			case UNFAVORITE:
				if (feed != null) {
					BinderFeed originalFeed = feed.getOriginalFeed();
					if (originalFeed != null && originalFeed.isFavorite() && mPresenter != null) {
						mPresenter.setFavorite(originalFeed, false);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Tapping the playing note stops it. Tapping another note stops whatever plays, makes the new
	 * feed current and downloads its media; playback starts when the download reports completion,
	 * as long as this feed is still the current one.
	 */
	private void playAudioFeed(BinderFeed feed) {
		if(feed == null) {
			return;
		}
		if (mediaPlayer == null) {
			// Init mediaPlayer only when needed
			mediaPlayer = new MediaPlayer();
		}

		if (isPlayingFeed(feed)) {
			mediaPlayer.reset();
			// The rotation lock is shared with recording, so it is released only when no recording
			// holds it.
			if (!recording) {
				AndroidUtils.lockScreenRotation(false, getActivity());
			}
			updateFeedAudioState(feed, AudioFeedState.NORMAL);
			playingFeed = null;
		} else {
			if (isAudioPlaying()) {
				mediaPlayer.reset();
				if (!recording) {
					AndroidUtils.lockScreenRotation(false, getActivity());
				}
				updateFeedAudioState(playingFeed, AudioFeedState.NORMAL);
			}
			playingFeed = feed;
			if (audioDownloader != null) {
				audioDownloader.clear();
				audioDownloader = null;
			}
			// A new downloader per request, paired with clearing the old one, keeps a slow earlier
			// download from starting the wrong note.
			audioDownloader = AudioFeedDownloader.create(this);
			audioDownloader.download(playingFeed);
		}
	}

	private static enum PageNavigationType {
		NORMAL_PAGE,
		COMMENT_PAGE,
		ANNOTATE_PAGE,
		RECORDING_PAGE,
		EDIT_PAGE
	}

	/**
	 * True only when the feed is the current one and audio is actually playing. A downloading or
	 * finished note counts as not playing.
	 */
	private boolean isPlayingFeed(BinderFeed feed) {
		return feed == playingFeed && mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * An empty path means the download produced no file and shows a failure toast. Playback uses a
	 * file descriptor and a blocking prepare, and every failure resets the feed to normal and
	 * clears playingFeed.
	 */
	private void playAudioFile(final BinderFeed feed, String audioFile) {
		if (TextUtils.isEmpty(audioFile)) {
			UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(audioFile);
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepare();
				if (!recording) {
					AndroidUtils.lockScreenRotation(true, getActivity());
				}
				mediaPlayer.start();
				updateFeedAudioState(feed, AudioFeedState.PLAYING);
			} catch (FileNotFoundException e) {
				logger.error("playAudio()", e);
				playingFeed = null;
				updateFeedAudioState(feed, AudioFeedState.NORMAL);
			} catch (IllegalArgumentException e) {
				logger.error("playAudio()", e);
				playingFeed = null;
				updateFeedAudioState(feed, AudioFeedState.NORMAL);
			} catch (SecurityException e) {
				logger.error("playAudio()", e);
				playingFeed = null;
				updateFeedAudioState(feed, AudioFeedState.NORMAL);
			} catch (IllegalStateException e) {
				logger.error("playAudio()", e);
				playingFeed = null;
				updateFeedAudioState(feed, AudioFeedState.NORMAL);
			} catch (IOException e) {
				logger.error("playAudio()", e);
				playingFeed = null;
				updateFeedAudioState(feed, AudioFeedState.NORMAL);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Set after starting. On completion the row returns to normal, the playing tick stops,
			// and the next note from the same author plays, so consecutive voice notes from one
			// person play back to back.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.reset();
					updateFeedAudioState(feed, AudioFeedState.NORMAL);
					playingFeed = null;
					progressHandler.removeMessages(1);
                    playNextAudio(feed);
				}
			});
		}
	}

    /**
     * Stops the chain when the next feed is missing or comes from another author, releasing
     * rotation unless a recording still holds it.
     */
    private void playNextAudio(BinderFeed feed) {
        BinderFeed nextFeed = chatAdapter.getNextFeed(feed);
        if (nextFeed != null && feed != null && TextUtils.equals(nextFeed.getActorId(), feed.getActorId())) {
            playAudioFeed(nextFeed);
        } else {
            if(!recording) {
                AndroidUtils.lockScreenRotation(false, getActivity());
            }
        }
    }

	/**
	 * Static, so it holds the fragment only through a field that clear() nulls. Once cleared, a
	 * completion that arrives later does nothing.
	 */
	private static class AudioFeedDownloader implements EntityBase.OnDownloadListener {
		private ChatFragment fragment;
		private BinderFeed pendingFeed;

		private AudioFeedDownloader(ChatFragment fragment) {
			this.fragment = fragment;
		}

		public static AudioFeedDownloader create(ChatFragment fragment) {
			return new AudioFeedDownloader(fragment);
		}

		public void clear() {
			this.fragment = null;
			this.pendingFeed = null;
		}

		/**
		 * Marks the feed as downloading, then picks the comment holding the media by feed type and
		 * pinned content type. Feeds with no media comment stay in the downloading state, since no
		 * download is started.
		 */
		public void download(BinderFeed feed) {
			if (feed == null) {
				return;
			}

			if(fragment != null) {
				fragment.updateFeedAudioState(feed, AudioFeedState.DOWNLOAD);
			}
			this.pendingFeed = feed;

			BinderComment binderComment = null;
			final int type = feed.getType();
			if (type == 102) {
				binderComment = feed.getBinderComment();
			} else if (type == 260) {
				binderComment = feed.getPageComment();
			} else {
				if (feed.getPinnedFeedContentType() == Constants.BinderFeedType.FEED_BOARD_COMMENT) {
					binderComment = feed.getBinderComment();
				}
			}
			if (binderComment != null && binderComment.hasMedia()) {
				binderComment.downloadMediaPath(this);
			}
		}

		@Override
		public void onProgressUpdate(String request, long bytesWritten, long totalSize) {
		}

		@Override
		public void onError(String request, int errorCode, String message) {
		}

		/**
		 * Plays only if the finished feed is still the fragment's current one (compared with
		 * equals), then detaches so the downloader is used once. Errors and progress are ignored.
		 */
		@Override
		public void onComplete(String request, String result) {

			logger.debug("onComplete(), result = {}", result);
			if (fragment != null && pendingFeed != null && pendingFeed.equals(fragment.playingFeed)) {
				fragment.playAudioFile(pendingFeed, result);
				clear();
			}
		}
	}

	/**
	 * A customizer callback, when set, replaces the default action. Otherwise other people's
	 * avatars open their profile, and the input switches back to the text field.
	 */
	private void onAvatarLongClick(DecoratedFeed feed, View v ) {
		if ( feed != null ) {
			if ( MXUICustomizer.getUserAvatarLongClickCallback() != null ) {
				BinderMember user = feed.getOriginalFeed().getActor();
				MXUICustomizer.getUserAvatarLongClickCallback().onUserAvatarLongClicked(user != null ? user.getUniqueId() : null, null);
			}
			else {
				if ( !feed.isMyself() ) {
					openUserProfile(feed);
				}
				voiceToggleButton.setChecked(true);
				inputSwitcher.setDisplayedChild(0);
			}
		}
	}

	/**
	 * Prefers a local copy, wrapped as a file URI, over the remote vector URL. Audio playback in
	 * chat stops before the external player opens; which player is used depends on the page type.
	 */
	private void playMediaPage(BinderFeed feed) {
		if (feed != null && hasPlayableMedia(feed)) {
			final int type = feed.getType();
			if (type == 200) {
				BinderPage page = getPlayablePage(feed);
				if (page != null) {
					String pageUrl = page.getVectorPath();
					if (TextUtils.isEmpty(pageUrl)) {
						pageUrl = page.getVectorUrl();
					} else {
						pageUrl = Scheme.FILE.wrap(pageUrl);
					}
					if (!TextUtils.isEmpty(pageUrl)) {
						stopAudioPlayback();
						final int pageType = page.getType();
						if (pageType == 30 || pageType == 70) {
							UIDevice.playVideo(ApplicationDelegate.getContext(), pageUrl, page.getVectorName());
						} else if (pageType == 40) {
							UIDevice.playAudio(ApplicationDelegate.getContext(), pageUrl);
						}
					}
				}
			}
		}
	}

	/**
	 * Only two feed types can be playable: one checks its pages for any playable page, the other
	 * needs its page comment to carry media longer than zero.
	 */
	private boolean hasPlayableMedia(BinderFeed feed) {
		boolean hasPlayable = false;
		if (feed == null) {
			return false;
		}
		int type = feed.getType();
		if (type == 200) {
			List<BinderPage> pages = feed.getPages();
			if (pages == null) {
				return false;
			}
			for (BinderPage page : pages) {
				if (page != null && page.isPlayable()) {
					hasPlayable = true;
					break;
				}
			}
		} else if (type == 260) {
			BinderComment comment = feed.getPageComment();
			if (comment.hasMedia()) {
				hasPlayable = comment.getMediaDuration() > 0;
			}
		}
		return hasPlayable;
	}

	/**
	 * Returns the first playable page, or null when none exists or the feed is not a page-creation
	 * feed.
	 */
	private BinderPage getPlayablePage(BinderFeed feed) {
		if (feed == null) {
			return null;
		}
		BinderPage result = null;
		if (feed.getType() == Constants.BinderFeedType.FEED_PAGES_CREATE) {
			List<BinderPage> pages = feed.getPages();
			if (pages == null) {
				return null;
			}
			for (BinderPage page : pages) {
				if (page != null && page.isPlayable()) {
					result = page;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A feed without pages opens its file. Otherwise the loop leaves the first page that is not
	 * deleted, or the last page when all are deleted. Example: pages [deleted, A, B] open A, and
	 * [deleted, deleted] opens the second one.
	 */
	private void openFeedPage(BinderFeed feed, PageNavigationType type) {
		if (feed != null) {
			BinderPage firstPage = feed.getFirstPage();
			EntityBase entityBase = null;
			if (firstPage == null) {
				BinderFile binderFile = feed.getFile();
				entityBase = binderFile;
			} else {
				List<BinderPage> pages = feed.getPages();
				// the first page that is not deleted, otherwise the last one
				BinderPage validPage = null;
				if (pages != null) {
					for (int i = 0; i < pages.size(); i++) {
						validPage = pages.get(i);
						if (validPage != null && !validPage.isDeleted()) {
							break;
						}
					}
				}
				entityBase = validPage;
			}
			openPageEntity(feed, type, entityBase);
		}
	}

	/**
	 * Only pages and files can be opened, and the feed must carry its binder object. Playback
	 * stops before leaving the screen.
	 */
	private void openPageEntity(BinderFeed feed, PageNavigationType type, EntityBase entityBase) {
		if (feed != null && type != null &&
				entityBase != null && (entityBase instanceof BinderPage || entityBase instanceof BinderFile)) {

			BinderObject userBoard = feed.getBinderObject();
			if (entityBase != null && userBoard != null) {

				stopAudioPlayback();
				switch (type) {
					case NORMAL_PAGE:
						Navigator.navigateToPageView(getActivity(), userBoard, entityBase);
						break;
					case COMMENT_PAGE:
						Navigator.navigateToCommentAtPageView(getActivity(), userBoard, null, entityBase);
						break;
					case ANNOTATE_PAGE:
						Navigator.navigateToAnnotationAtPageView(getActivity(), userBoard, entityBase, false);
						break;
					case EDIT_PAGE:
						Navigator.navigateToEditAtPageView(getActivity(), userBoard, entityBase, false);
						break;
					case RECORDING_PAGE:
						Navigator.navigateToAutoRecordingAtPageView(getActivity(), userBoard, entityBase);
						break;

					default:
						break;
				}
			}
		}
	}

	private void requestShareUrl(DecoratedFeed feed) {
		if (feed != null) {
			BinderFeed originalFeed = feed.getOriginalFeed();
			if (mPresenter != null) {
				mPresenter.requestPagePublicViewUrlForShare(originalFeed);
			}
		}
	}

	/**
	 * The presenter may handle sharing itself. Otherwise the shared helper singleton is reset
	 * before being set up, so nothing from an earlier share is kept. Annotation options show when
	 * the first page has page elements.
	 */
	@Override
	public void onPageRequestPublicViewUrlSuccess(BinderFeed source, String url, String thumbnailUrl, String downloadUrl) {
		if (mPresenter != null && !mPresenter.handleShareResource(url, thumbnailUrl, downloadUrl)) {
			PageFeedShareHelper.getInstance().cleanup();
			PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
			PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());

			boolean hasAnnotation = false;
			BinderPage firstPage = source.getFirstPage();
			if (firstPage != null) {
				hasAnnotation = ((PageElementsDataProvider) mPresenter).getPageElements(firstPage).size() > 0;
			}
			PageFeedShareHelper.getInstance().setSource(source);
			PageFeedShareHelper.getInstance().showShareOptions(
					BinderPageUtil.canOpenIn(source.getPages()),
					hasAnnotation, url, 1
			);
		}
	}

	@Override
	public void onPageRequestPublicViewUrlFailed(int errorCode, String message) {
		if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, message)) {
			UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
		}
	}

	/**
	 * Resource shares always allow open-in and never offer annotations.
	 */
	@Override
	public void onResourceRequestPublicViewUrlSuccess(BinderFeed source, String url, String thumbnailUrl, String downloadUrl) {
		if (mPresenter != null && !mPresenter.handleShareResource(url, thumbnailUrl, downloadUrl)) {
			PageFeedShareHelper.getInstance().cleanup();
			PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
			PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
			BinderResource resource = source.getResource();
			PageFeedShareHelper.getInstance().setSource(resource);
			PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 2);
		}
	}

	@Override
	public void onResourceRequestPublicViewUrlFailed(int errorCode, String message) {
		if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, message)) {
			UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
		}
	}



	private void openEmailAttachment(BinderFeed feed, Integer index) {
		BinderResource attachment = getEmailAttachment(feed, index);
		if (attachment == null) {
			logger.error("No resource");
			return;
		}

		final BinderFile file = attachment.getFile();
		if (file != null) {
			Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), file);
		}
	}

	/**
	 * An index outside the attachment list returns null. Example: with two attachments, index 2
	 * gives null and openEmailAttachment logs it and stops.
	 */
	private BinderResource getEmailAttachment(BinderFeed feed, int index) {
		BinderResource resource = null;
		if (feed != null && index >= 0) {
			List<BinderResource> attachments = feed.getEmailAttachments();
			if (index < attachments.size()) {
				resource = attachments.get(index);
			}
		}
		return resource;
	}

	/**
	 * An index outside the list passes a null resource on to the presenter, whose handling decides
	 * the result.
	 */
	private void shareEmailAttachment(BinderFeed feed, int index) {
		if (feed != null) {
			List<BinderResource> attachments = feed.getEmailAttachments();
			if (attachments != null) {
				BinderResource resource = getEmailAttachment(feed, index);
				fetchAttachmentShareUrl(feed, resource);
			}
		} else {
			logger.error("onEmailResourceShareClick(), feed is null");
		}
	}

	private void fetchAttachmentShareUrl(BinderFeed feed, BinderResource resource) {
		if (mPresenter != null) {
			mPresenter.fetchPublicViewUrlForShare(feed, resource);
		}
	}

	private void openTodoFromParam(Object param) {
		if(delegate != null) {
			delegate.openTodo((BinderTodo) param);
		}
	}

	private void openTodoActivities(Object param) {
		if(delegate != null) {
			delegate.openTodoActivities((BinderTodo) param);
		}
	}

	private void openPinnedItems() {
	}

	private void openRecordingPage(BinderFeed feed) {
		if (feed != null) {
			openFeedPage(feed, PageNavigationType.RECORDING_PAGE);
			chatPopupMenu = null;
		}
	}

	private ChatPopupMenu chatPopupMenu;

	@Override
	public void showBinderEmail(String emailAddress) {
		Bundle params = new Bundle();
		params.putString("binder_email", emailAddress);
		UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderEmailFragment.class.getName(), params);
	}

	/**
	 * Only feeds that have reached the server get a popup. The feed rides as the popup's tag, so
	 * the click listener acts on the right row.
	 */
	private void showFeedPopupMenu(DecoratedFeed feed, View view) {
		if (feed == null || feed.getOriginalFeed() == null) {
			return; // Invalid parameters
		}
		if (!feed.getOriginalFeed().isServerFeed()) {
			return; // Invalid feed
		}

		chatPopupMenu = new ChatPopupMenu(view);
		chatPopupMenu.setTag(feed);

		int config = buildPopupConfig(feed);
		chatPopupMenu.addButtons(config);
		chatPopupMenu.setListener(new ChatPopupMenu.OnPopupButtonsListener() {
			@Override
			public void onButtonClick(int buttonId, Object tag) {
				DecoratedFeed feed = (DecoratedFeed) tag;
				if (feed == null) {
					return;
				}
				switch (buttonId) {
					case BTN_SHARE: {
						if (feed.isFileFeed()) {
							BinderFeed originalFeed = feed.getOriginalFeed();
							if (originalFeed != null) {
								fetchAttachmentShareUrl(originalFeed, originalFeed.getResource());
							}
						} else {
							requestShareUrl(feed);
						}
						break;
					}
					case BTN_COPY:
						copyFeedToBinder(feed.getOriginalFeed());
						break;
					case BTN_DELETE:
						confirmDeletePages(feed.getOriginalFeed());
						break;
					case BTN_ANNOTATE:
						openAnnotate(feed.getOriginalFeed());
						break;
					case BTN_COMMENT:
						openComment(feed.getOriginalFeed());
						break;
					case BTN_NOTE:
						openRecordingPage(feed.getOriginalFeed());
						break;
					case 0x40:
						startMeetFromFeed(feed.getOriginalFeed());
						break;
					case BTN_TODO:
						showAddTodoFromFeed(feed.getOriginalFeed());
						break;
					case BTN_DOWNLOAD:
						// The feed is stored before the permission check, because the download may
						// have to wait for the storage grant.
						pendingDownloadFeed = feed;
						onDownloadRes();
						break;
					case BTN_EDIT:
						openEdit(feed.getOriginalFeed());
						break;
					case 0x8000:
						BinderPageUtil.onCopyAddress(feed.getOriginalFeed().getFirstPage());
						break;
					case 0x2000:
						toggleFavorite(feed.getOriginalFeed());
						break;
					case BTN_SAVE_TO_ALBUM:
						// Same helper reset and setup as a share, then the save-to-album flow runs
						// on this feed.
						PageFeedShareHelper.getInstance().cleanup();
						PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
						PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
						PageFeedShareHelper.getInstance().setSource(feed.getOriginalFeed());
						PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
						break;
					default:
						break;
				}
			}
		});
		chatPopupMenu.show();
	}

	/**
	 * Starts at -1 and ORs in the flags allowed for the feed type, with writers getting more
	 * buttons than readers. Example: a writer's file feed gives 0x01|0x02|0x04|0x80|0x200 = 0x287,
	 * then 0x2000 makes 0x2287, and 0x3287 when the pin flag is on.
	 */
	private int buildPopupConfig(DecoratedFeed feed) {
		int config = -1;
		if (canWriteBinder()) {
			boolean canSaveToAlbum = BinderPageUtil.canSaveToAlbum(feed.getOriginalFeed().getPages());

			switch (feed.getFeedType()) {
				// Page comments get only the single 0x2000 button and never save-to-album, even
				// when the pages allow it.
				case DecoratedFeed.TYPE_PAGE_COMMENT:
					config = 0x2000;
					canSaveToAlbum = false;
					break;

				case DecoratedFeed.TYPE_FILE:
				case DecoratedFeed.TYPE_VIDEO:
					config = BTN_SHARE | BTN_COPY | BTN_DELETE | BTN_TODO | BTN_DOWNLOAD;
					if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
						config |= 0x1000;
					}
					config |= 0x2000;
					break;

				case DecoratedFeed.TYPE_PAGE: {
					config = BTN_SHARE | BTN_COPY | BTN_DELETE | BTN_TODO;
					if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
						config |= 0x1000;
					}
					config |= 0x2000;
					BinderPage page = null;
					// Reads the first page only when the list is non-empty; a geo address on that
					// page adds the 0x8000 button.
					if (feed.getOriginalFeed().getPages().size() > 0) {
						page = feed.getOriginalFeed().getPages().get(0);
					}
					String address = BinderPageUtil.getGeoLocationAddress(page);
					if (!TextUtils.isEmpty(address)) {
						config |= 0x8000;
					}
					break;
				}

				case DecoratedFeed.TYPE_MEET:
					config = 0x4000 | BTN_DOWNLOAD | BTN_SHARE;
					break;

				case DecoratedFeed.TYPE_WEB_DOC:
					config = BTN_SHARE | BTN_COPY | BTN_DELETE | BTN_TODO;
					if (Flaggr.getInstance().isEnabled(R.bool.enable_pin_feature)) {
						config |= 0x1000;
					}
					config |= 0x2000;
					break;

				default:
					break;
			}

			// Saveable pages add the download button to whatever the type allowed.
			if (canSaveToAlbum) {
				config |= BTN_DOWNLOAD;
			}

		} else {//can't write
			switch (feed.getFeedType()) {
				case DecoratedFeed.TYPE_FILE:
				case DecoratedFeed.TYPE_VIDEO:
					config = BTN_COPY;
					break;
				case DecoratedFeed.TYPE_PAGE:
				case DecoratedFeed.TYPE_WEB_DOC: {
					config = BTN_COPY;
					BinderPage page = null;
					if (feed.getOriginalFeed().getPages().size() > 0) {
						page = feed.getOriginalFeed().getPages().get(0);
					}
					int pageType = -1;
					if (page != null) {
						pageType = page.getType();
					}
					//only geo page has link.
					if (pageType == 90) {
						config |= 0x8000;
					}
					break;
				}
				case DecoratedFeed.TYPE_MEET:
					config = 0x4000;
					break;
				default:
					break;
			}
		}
		// Any result at or below zero becomes -1, the same value used for types with no case.
		if (config <= 0) {
			config = -1;
		}

		return config;
	}

	/**
	 * The to-do is stored on the presenter first, because the forward chooser that opens next has
	 * no other way to reach it.
	 */
	public void onForwardTodo(BinderTodo todo) {
		if (todo != null && mPresenter != null) {
			mPresenter.setForwardTodo(todo);
			Bundle args = new Bundle();
			args.putInt("page_choice_mode", 1);
			args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
			args.putBoolean("show_current_binder", false);
			args.putBoolean("show_pages", true);
			args.putInt("action_id", 115);
			UIDevice.showAdaptiveUI(getActivity(), Navigator
							.getActivity(Navigator.STACK_ACTIVITY),
					ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
		}
	}

	/**
	 * Removes any editor already showing and adds to the back stack, so back closes the dialog.
	 * The presenter is injected directly because the dialog has no other link to it.
	 */
	public void editDescription(String description) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(TAG_DESCRIPTION_EDITOR);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(description);
		newFragment.setChatPresenter(mPresenter);
		newFragment.show(ft, TAG_DESCRIPTION_EDITOR);
	}

	/**
	 * Only the object and item ids go into the dialog extras. They survive recreation, while the
	 * feed object itself would not.
	 */
	private void confirmDeletePages(BinderFeed feed) {
		if (feed != null) {
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
			String message = ApplicationDelegate.getString(R.string.Pages_related_with_this_file_also_will_be_deleted);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.Delete, this);
			builder.setNegativeButton(R.string.Cancel, this);

			Bundle extras = new Bundle();
			extras.putString("objectId", feed.getObjectId());
			extras.putString("itemId", feed.getId());
			builder.setExtras(extras);
			super.showDialog(builder.create(), "delete_pages");
		}
		chatPopupMenu = null;
	}

	/**
	 * Acts only on the delete-pages dialog. The ids alone are enough for the presenter to find the
	 * feed, so a bare BinderFeed is built from them.
	 */
	@Override
	public void onClickPositive(AlertDialogFragment dialog) {
		String tag = dialog.getTag();
		if ("delete_pages".equals(tag) && mPresenter != null) {
			Bundle extras = dialog.getArguments();
			final String objectId = extras.getString("objectId");
			final String itemId = extras.getString("itemId");

			BinderFeed feed = new BinderFeed();
			feed.setObjectId(objectId);
			feed.setId(itemId);
			mPresenter.deletePageFeed(feed);
		}
	}

	private void openAnnotate(BinderFeed feed) {
		if (feed != null) {
			openFeedPage(feed, PageNavigationType.ANNOTATE_PAGE);
			chatPopupMenu = null;
		}
	}

	private void openEdit(BinderFeed feed) {
		if (feed != null) {
			openFeedPage(feed, PageNavigationType.EDIT_PAGE);
			chatPopupMenu = null;
		}
	}

	private void openComment(BinderFeed feed) {
		if (feed != null) {
			openFeedPage(feed, PageNavigationType.COMMENT_PAGE);
			chatPopupMenu = null;
		}
	}

	private void startMeetFromFeed(BinderFeed feed) {
		if (feed != null) {
			stopAudioPlayback();
			startScheduledMeet(feed.getMeet());
			chatPopupMenu = null;
		}
	}

	/**
	 * Refuses while a live meet is running. A meet that has already started is joined; one not yet
	 * started is started.
	 */
	public void startScheduledMeet(UserBinder meet) {
		if (LiveMeetManager.isMeetInProgress()) {
			logger.warn("startScheduledMeet(), meet already started!");
			return;
		}

		if (meet != null && meet.isMeet()) {
			if (meet.isMeetStarted()) {
				if(mPresenter != null) {
					mPresenter.joinMeet(meet);
				}
			} else {
				if (mPresenter != null) {
					mPresenter.startScheduledMeet(meet);
				}
			}
		}
		else {
			logger.warn("startScheduledMeet(), the parameter is invalid!");
		}
	}

	private void showAddTodoFromFeed(BinderFeed feed) {
		if (feed != null) {
			showAddTodoDialog(feed);
			chatPopupMenu = null;
		}
	}

	/**
	 * Forces the keyboard open with the dialog so the to-do name can be typed at once. Both
	 * buttons hide it again.
	 */
	private void showAddTodoDialog(final BinderFeed originalFeed) {
		if (originalFeed == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.Add_a_To_Do_item);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
		final EditText etTodoName = (EditText) dialogView.findViewById(R.id.editText);

		builder.setView(dialogView);

		builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
				String todoName = etTodoName.getText().toString();
				if (mPresenter != null) {
					mPresenter.addToDoWithFeedResource(originalFeed, todoName);
				}
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
			}
		});

		Dialog dlg = builder.create();
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dlg.show();
	}

	/**
	 * Without storage permission it requests it under code 117, and onRequestPermissionsResult
	 * calls this method again on a grant. With permission, DownloadUtils decides between a
	 * resource download and a page download, and each path clears pendingDownloadFeed once it
	 * starts.
	 */
	public void onDownloadRes() {
		if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				logger.info("Request <WRITE_EXTERNAL_STORAGE> permission");

				if (delegate != null) {
					delegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 117);
				}
			} else {
				if (delegate != null) {
					delegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							117);
				}
			}
		} else {
			if (pendingDownloadFeed != null) {
				DownloadUtils.download(getActivity(), (PageElementsDataProvider) mPresenter, pendingDownloadFeed.getOriginalFeed(), new DownloadUtils.OnDownloadCallback() {
					@Override
					public void onDownloadResource(String dir, BinderResource resource) {
						//start download file for resource
						if (mPresenter != null) {
							mPresenter.requestDownloadUrl(dir, resource);
						}
						pendingDownloadFeed = null;
					}

					@Override
					public void onDownloadPages(String dir, List<BinderPage> pages, boolean isOriginal) {
						//start download file for pages
						if (mPresenter != null) {
							mPresenter.requestDownloadUrl(dir, pages, isOriginal);
						}
						pendingDownloadFeed = null;
					}
				});
			}
		}
	}

	/**
	 * Files are copied as their resource and anything else as its page list; in both cases the
	 * presenter keeps the item for the chooser's result. The current binder is offered as a target
	 * only when it is writable.
	 */
	private void copyFeedToBinder(BinderFeed feed) {
		chatPopupMenu = null;
		if (feed != null) {
			Bundle args = new Bundle();
			args.putString("sourceBoardId", getBinderId());

			if (feed.getResource() != null) {
				//is a file resource
				args.putString("action_type", "action_copy_feed_resource");
				args.putInt("action_id", 119);
				if (mPresenter != null) {
					mPresenter.setCopiedFeed(feed);
				}
			} else {
				//assume it is pages
				args.putString("action_type", "action_copy_pages");
				args.putInt("action_id", 118);
				List<BinderPage> pages = feed.getPages();
				if (mPresenter != null) {
					mPresenter.setCopiedPages(pages);
				}
			}

			args.putBoolean("only_show_folders", true);
			args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
			args.putBoolean("show_current_binder", canWriteBinder());
			args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
			UIDevice.showAdaptiveUI(getActivity(), Navigator
							.getActivity(Navigator.STACK_ACTIVITY),
					SelectBinderFragment.class.getName(), args, "select_binder_fragment");
		}
	}

	/**
	 * The jump to the target binder happens only for a different binder and only when the feature
	 * flag allows it.
	 */
	@Override
	public void onCopyFeedResourceSuccess(UserBinder targetBinder, boolean isCurrentBinder) {
		UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
		if (!isCurrentBinder && delegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
			delegate.openTargetBinderAfterCopied(targetBinder);
		}
	}

	@Override
	public void onCopyFeedResourceFailed() {
		UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
	}

	@Override
	public void addPageButtonClicked() {
		addButton.setChecked(false);
		updateAddButtonsPanel();
	}

	/**
	 * Each recording gets a fresh file path. A null path is logged but still passed on to the
	 * presenter.
	 */
	private void startVoiceRecording() {
		AudioRecorder.getInstance().createFilePath();
		String recordAbsPath = AudioRecorder.getInstance().getRecordAbsPath();
		if (recordAbsPath == null) {
			logger.error("getRecordAbsPath() returns null");
		}
		if (mPresenter != null) {
			mPresenter.createVoiceMessageFeed(recordAbsPath);
		}
	}

	/***************************************************************************
	 * Handle the download of files
	 **************************************************************************/

	@Override
	public void onRequestDownloadUrlSuccess(String downloadUrl, String subPath) {
		DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
	}

	@Override
	public void onRequestDownloadUrlFailed(int errorCode, String message) {

	}

	/**
	 * Only feeds of this binder are scrolled to. The row index is count minus the adapter
	 * position. Example: 40 rows and position 5 select row 35, after a 50 ms delay so the rows
	 * revealed by showToPosition are laid out.
	 */
	@Override
	public void scrollToFeed(BinderFeed feed) {
		if(feed != null && feed.getBinderId().equals(getUserBinder().getBinderId())) {
			final int position = chatAdapter.getPosition(feed.getId());
			chatAdapter.notifyDataSetChanged();
			chatAdapter.showToPosition(position);
			chatListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					int displayPos = chatAdapter.getCount() - position;
					chatListView.setSelection(displayPos);
				}
			}, 50);
		}
		else {
			logger.warn("scrollToFeed: not this binder, skip!");
		}
	}

    private float recordSeconds = 0;

	private BinderFeed initialFeed = null;

	/**
	 * Returns true only when permission is already granted. A grant does not start a recording,
	 * since onRequestPermissionsResult handles only 117, so the user has to press again.
	 */
	public boolean checkAudioRecordPermission() {
		boolean hasPermission = true;
		// Both rationale branches return false, and both request the permission under code 104.
		if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.RECORD_AUDIO)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
				logger.info("Request <RECORD_AUDIO> permission");
				if (delegate != null) {
					delegate.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO},
							104);
				}
			} else {
				if (delegate != null) {
					delegate.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO},
							104);
				}
			}
			hasPermission = false;
		}
		return hasPermission;
	}

	// what: 0 recording tick, 1 playing tick, 2 load more
	private Handler progressHandler = new Handler() {
		// Runs on the main thread, so ticks and load-more touch views directly. Tick loops re-post
		// themselves every 200 ms only while their audio is active.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Recordings stop at 60 seconds, and the placeholder feed update that follows
					// can start a new one if the finger is still down.
					if (recordSeconds >= 60) {
						finishRecording();
						break;
					}
					if (recording) {
						DecoratedFeed c = (DecoratedFeed) audioProgressBar.getTag();
						// The bar's row may have been recycled to another feed, so progress is
						// drawn only when it belongs to the recording feed. Example: 12.4 seconds
						// gives (int)(1240 / 60) = 20.
						if (c.getOriginalFeed() == recordingFeed) {
							audioProgressBar.setProgress((int) (recordSeconds * 100 / 60));
							audioTimeText.setText(ChatListViewAdapter.DECIMAL_FORMAT
									.format(recordSeconds));
							recordSeconds += 0.2;
						}
						sendMessageDelayed(obtainMessage(0), 200);
					}
					break;
				// Draws playback progress only while the bar belongs to the playing feed, and
				// stops re-posting once it does not. Within the last 400 ms the bar is pinned at
				// 100 and the label at zero. Example: at 2000 of 5000 ms the bar shows 40 and the
				// label 3 seconds left.
				case 1:
					if (isAudioPlaying()) {
						DecoratedFeed c = (DecoratedFeed) audioProgressBar.getTag();
						if (c.getOriginalFeed() == playingFeed) {
							if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 400) {
								audioProgressBar.setProgress(
										mediaPlayer.getDuration() * 100 / mediaPlayer.getDuration());
								audioTimeText.setText(ChatListViewAdapter.DECIMAL_FORMAT
										.format((mediaPlayer.getDuration() - mediaPlayer
												.getDuration()) / 1000f));
							} else {
								audioProgressBar.setProgress(
										mediaPlayer.getCurrentPosition() * 100 / mediaPlayer
												.getDuration());
								audioTimeText.setText(ChatListViewAdapter.DECIMAL_FORMAT
										.format((mediaPlayer.getDuration() - mediaPlayer
												.getCurrentPosition()) / 1000f));
							}
							sendMessageDelayed(obtainMessage(1), 200);
						}
					}
					break;
				// Reveals more rows, then moves the selection by the number of rows added so the
				// list keeps its place rather than jumping, and ends the refresh spinner.
				case 2:
					int oldCount = chatListView.getCount();
					chatAdapter.showMore();
					chatAdapter.notifyDataSetChanged();
					int newLastPosition = chatListView.getCount() - oldCount;
					chatListView.setSelection(newLastPosition);
					refreshLayout.setRefreshing(false);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void navigateToMeet(String meetId) {
		Bundle bundle = new Bundle();
		Navigator.navigateToMeet(getContext(), bundle);
	}

	@Override
	public void addLoadingFootView() {
		if(loadMoreProgress != null){
			loadMoreProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void removeLoadingFootView() {
		if(loadMoreProgress != null){
			loadMoreProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Same refresh as setListItems but over the adapter's current feeds, and it does not check for
	 * open-in files.
	 */
	@Override
	public void updateListUI() {
		if (chatAdapter != null) {
			UserBinder userBinder = getUserBinder();
			if (userBinder != null) {
				boolean hasUnread = userBinder.getUnreadFeedCount() > 0;
				chatAdapter.initOriginalFeeds(chatAdapter.getFeeds(), hasUnread ? userBinder.getLastAccessedTime() : 0);
			}
			chatAdapter.notifyDataSetChanged();
			chatListView.setHeaderDividersEnabled(false);
		}
		chatListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateUnreadIndicator();
			}
		}, 1000);
		scrollToFeed(initialFeed);
	}

	private boolean canWriteBinder() {
		return mPresenter != null ? mPresenter.canWrite() : false;
	}

	/**
	 * The open-in binder is removed from the arguments after it is read, so its files upload once
	 * even if this runs again.
	 */
	public void checkOpenIn() {
		if (!isDetached()) {
			UserBinder binder = null;
			if(getArguments().containsKey("extra_open_in_binder")) {
				final UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder"));
				binder = vo.toUserBinder();
				getArguments().remove("extra_open_in_binder");
			}
			if (mPresenter != null && binder != null) {
				mPresenter.uploadOpenInFiles(binder);
			}
		}
	}

	@Override
	public void notifyListDataChanged() {
		if(chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		switch (requestCode) {
			// Only the storage request is handled; a grant re-runs the pending download.
			case 117:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onDownloadRes();
				}
				break;
			default:
				break;

		}

	}

}
