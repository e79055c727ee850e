/*
 * Shows one binder's folders and files in a RecyclerView as a list or a grid, and can open a file
 * with several pages in a second panel where its pages are selected and acted on. A presenter
 * built in onCreate from the UserBinderVO argument does the data work: the fragment sends it user
 * actions, and it pushes rows back through setListItems and the notify callbacks. Single items are
 * handled through a menu dialog and groups through a selection toolbar. Confirmations and name
 * entry go through AlertDialogFragment dialogs: the tag picks the action in onClickPositive, and
 * the extras carry item ids as Parcels-wrapped VOs. Many handlers branch on isPagesShown(), so one
 * button acts on pages or on files depending on which panel is visible.
 */
package com.belrazo.binder.ui.files;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.binder.ui.widget.MultiPagesContainer;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilesFragment extends MXFragment implements PopupMenu.OnMenuItemClickListener,
View.OnClickListener, AdapterView.OnItemClickListener, AlertDialogFragment.ViewDelegate,
FilesAdapter.OnFileItemClickListener, FilesView, MultiPagesAdapter.OnPreviewClickListener, DividerItemDecoration.OnDividerListener {
    private static Logger logger = LoggerFactory.getLogger(FilesFragment.class);
	/**
	 * Action ids shared by the single-item dialog in showFileMenu(DecoratedFile) and the selection
	 * PopupMenu. The item dialog also uses the bare ids 4, 5, 8 and 9, so a new constant must not
	 * reuse those values.
	 */
	public static final int MENU_ID_MOVE_TO = 0;
	public static final int MENU_ID_COPY_TO = 1;
	public static final int MENU_ID_COPY_ADDRESS = 2;
	public static final int MENU_ID_SHARE = 3;
	public static final int MENU_ID_RENAME = 6;
	public static final int MENU_ID_DELETE = 7;
	public static final int REQUEST_CODE_SELECT_CONTACTS = 100;
	public static final int REQUEST_CODE_SELECT_BINDER = 101;
	/**
	 * Rows for folders and files. It is created in onViewCreated, so calls that arrive before the
	 * view exists see null, which is why most methods check it.
	 */
	private FilesAdapter filesAdapter;
	private DividerItemDecoration dividerDecoration;
	/**
	 * Keeps the empty view in step with inserts, removals and full changes; it is unregistered in
	 * onDestroy, not in onDestroyView.
	 */
	private RecyclerView.AdapterDataObserver adapterDataObserver;

	/**
	 * Child 0 is the file list and child 1 is the page panel of one file; isPagesShown() reads
	 * this flipper to choose between page and file handling.
	 */
	private ViewFlipper filesFlipper;
	private LinearLayoutManager linearLayoutManager;
	private GridLayoutManager gridLayoutManager;

	private RecyclerView recyclerView;
	private ImageButton viewModeButton;
	private ImageButton fileActionMenuButton;
	private View backToParentButton;
	private Button folderNameButton;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private View emptyView;

	private FileImportFragment fileImportFragment;
	private View addPageContainer;

	/**
	 * Child 0 is the normal action bar and child 1 is the selection toolbar; switchActionBar(int)
	 * picks between them.
	 */
	private ViewFlipper multiPagesFlipper;
	private ImageButton moveButton;
	private ImageButton groupButton;
	private ImageButton shareButton;
	private ImageButton deleteButton;
	private ImageButton rotateButton;
	private Button cancelButton;

	private ProgressBar loadingProgress;

	/**
	 * View mode where 1 is tiles (grid) and 0 is list. It is kept by Icepick across recreation and
	 * also written to GlobalSettings under "file_view_mode" by switchToListMode() and switchToTileMode().
	 */
	@State
	int mLastViewMode;

	/**
	 * Holds the pages of one opened file. Its tag is set to that BinderFile in onFileClick and
	 * read back to tell which file the panel shows.
	 */
	private MultiPagesContainer multiPagesContainer;
	/**
	 * Null when the arguments held no UserBinderVO, and set back to null in onDestroy, so every
	 * use checks it first. It is also cast to PageElementsDataProvider and FilesDataProvider, so
	 * the implementation must be both.
	 */
	private FilesPresenter presenter;
	private BinderObject binderObject;
	/**
	 * May stay null; permission requests and the jump after a copy are then skipped.
	 */
	private ConversationModelDelegate conversationDelegate;
	/**
	 * True while items are being selected. Adds, updates and deletes pushed by the presenter are
	 * ignored meanwhile (see canApplyFileChange and canApplyFolderChange), so positions do not shift under a
	 * selection.
	 */
	private boolean selectMode;

    public static final String TAG = "files_fragment";
    /**
     * File waiting to be downloaded. Menu action 8 sets it, it survives a storage permission
     * request so onRequestPermissionsResult can retry, and a download callback clears it.
     */
    private BinderFile pendingDownloadFile = null;

    public void setDelegate(ConversationModelDelegate delegate) {
        logger.info("setDelegate delegate={}", delegate);

        this.conversationDelegate = delegate;
    }

    /**
     * Sets no arguments. The caller must add a Parcels-wrapped UserBinderVO under UserBinderVO's
     * simple name, or onCreate builds no presenter.
     */
    public static FilesFragment newInstance() {
        FilesFragment fragment = new FilesFragment();

        return fragment;
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Only the binder id of the wrapped UserBinderVO is used; it goes into a fresh
        // BinderObject, which is also what Navigator receives when pages are opened.
        if (super.getArguments() != null) {
            Parcelable parcelable = super.getArguments().getParcelable(UserBinderVO.class.getSimpleName());
            UserBinderVO vo = Parcels.unwrap(parcelable);
            if (vo != null) {
                UserBinder userBinder = vo.toUserBinder();
                binderObject = new BinderObject();
                binderObject.setObjectId(userBinder.getBinderId());

                // The presenter is created here, not in onViewCreated, so it lives across view
                // recreation; it gets the view later through onViewCreate(this) and loses it in
                // onDestroyView.
                presenter = new FilesPresenterImpl();
                presenter.initialize(binderObject);
            }
        }
	}

	/**
	 * Draws dividers only under plain file rows, never under section headers or folders. switchToTileMode()
	 * removes the decoration in tile mode.
	 */
	@Override
	public boolean isDividerEnabled(RecyclerView parent, int position, long id) {
		if(filesAdapter != null) {
			DecoratedFile wrapper = filesAdapter.getItem(position);
			if(wrapper != null && !wrapper.isSection() && !wrapper.isFolder()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFileCellClick(View view, int position, long id) {
		if(filesAdapter != null) {
			DecoratedFile wrapper = filesAdapter.getItem(position);
			if(wrapper != null) {
				// Folders open in place through the presenter, while files open either the page
				// panel or the page view; see onFileClick(DecoratedFile).
				if(wrapper.isFolder()) {
					onFolderClick(wrapper);
				} else {
					onFileClick(wrapper);
				}
			}
		}
	}

	@Override
	public void onFileCellSelected(View view, int position, long id, boolean selected) {
		// Runs on every toggle so the toolbar buttons follow the current selection.
		updateSelectionButtons();
	}

	/**
	 * The wrapper may be null here; showFileMenu(DecoratedFile) checks for that.
	 */
	@Override
	public void onFileInfoClick(View view, int position, long id) {
		if(filesAdapter != null) {
			DecoratedFile wrapper = filesAdapter.getItem(position);
			showFileMenu(wrapper);
		}
	}

	@Override
	public void onPreviewSelected(BinderPage preview, boolean selected) {
		updateSelectionButtons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// mRootView comes from MXFragment; every view lookup happens later in onViewCreated.
		mRootView = inflater.inflate(R.layout.fragment_files, container, false);
		return mRootView;
	}

	/**
	 * Shows the file list (0) or the page panel (1), sliding in from the top toward the list and
	 * from the bottom toward the pages. The view mode button is hidden while pages show. Leaving
	 * for the list while selecting ends selection mode; this runs after the flip, so
	 * cancelButtonPressed() sees the list as visible.
	 */
	private void switchFilesFlipper(int child) {
		boolean switchToFiles = (child==0);

		if(filesFlipper != null) {
			filesFlipper.setInAnimation(getActivity(), (switchToFiles)? R.anim.abc_slide_in_top:R.anim.abc_slide_in_bottom);
			filesFlipper.setOutAnimation(getActivity(), (switchToFiles)? R.anim.abc_slide_out_bottom:R.anim.abc_slide_out_top);
			filesFlipper.setDisplayedChild(child);
		}

		if(viewModeButton != null) {
			boolean isTilesMode = (child==1);
			viewModeButton.setVisibility((isTilesMode)? View.GONE:View.VISIBLE);
		}

		if(switchToFiles && selectMode) {
			cancelButtonPressed();
		}
	}

	/**
	 * Button states are refreshed before the flip so the selection toolbar never appears with
	 * stale enabled states.
	 */
	private void switchActionBar(int child) {
		updateSelectionButtons();

		if(multiPagesFlipper != null) {
			multiPagesFlipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
			multiPagesFlipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
			multiPagesFlipper.setDisplayedChild(child);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Icepick writes mLastViewMode into the bundle through the generated
		// FilesFragment$$Icepick injector.
		Icepick.saveInstanceState(this, outState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loaded once here; navigateTo(BinderFolder) plays them on the back and folder name
		// buttons.
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

		emptyView = view.findViewById(android.R.id.empty);

		multiPagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
		ImageButton btnCloseMultiPages = (ImageButton)view.findViewById(R.id.btn_close_multi_pages);
		btnCloseMultiPages.setOnClickListener(this);

		filesFlipper = (ViewFlipper)view.findViewById(R.id.flipper01);
		this.switchFilesFlipper(0);

		multiPagesFlipper = (ViewFlipper)view.findViewById(R.id.flipper02);
		// At this point filesAdapter and the selection buttons do not exist yet, so the
		// updateSelectionButtons() call inside changes nothing.
		this.switchActionBar(0);

		addPageContainer = view.findViewById(R.id.add_page_container);
		addPageContainer.setVisibility(View.GONE);

		viewModeButton = (ImageButton)view.findViewById(R.id.btn_view_mode);
		viewModeButton.setOnClickListener(this);

		fileActionMenuButton = (ImageButton)view.findViewById(R.id.btn_file_action_menu);
		// The tag is the action state read by onClick: 1 opens the option dialog and 0 closes the
		// add-page panel. showAddPagePanel() and hideAddPagePanel() flip it.
		fileActionMenuButton.setTag(Integer.valueOf(1));
		fileActionMenuButton.setOnClickListener(this);

		backToParentButton = view.findViewById(R.id.btn_back_to_parent);
		backToParentButton.setOnClickListener(this);

		folderNameButton = (Button)view.findViewById(R.id.btn_folder_name);
		folderNameButton.setOnClickListener(this);

		loadingProgress = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

		// Passes this fragment as listener so isDividerEnabled decides row by row where dividers
		// are drawn.
		dividerDecoration = new DividerItemDecoration(getActivity(), null);
		dividerDecoration.setOnDividerListener(this);

		recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
		// Clears Glide loads on recycled rows so a reused holder does not show an old image. The
		// cast assumes every holder in this list is a FileViewHolder.
		recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
				FileViewHolder vh = (FileViewHolder)holder;
				if(vh != null) {
					if( vh.icon != null ) {
						Glide.with(ApplicationDelegate.getContext()).clear(vh.icon);
					}
					if( vh.thumbnail != null ) {
						Glide.with(ApplicationDelegate.getContext()).clear(vh.thumbnail);
					}
				}
			}
		});

		filesAdapter = new FilesAdapter(this, this);
		adapterDataObserver = new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				updateEmptyView();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				updateEmptyView();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				updateEmptyView();
			}
		};
		filesAdapter.registerAdapterDataObserver(adapterDataObserver);
		recyclerView.setAdapter(filesAdapter);

		// A first start reads the stored preference, defaulting to 1 (tiles); after recreation
		// Icepick restores the value this fragment had instead.
		if(savedInstanceState == null) {
			mLastViewMode = GlobalSettings.read("file_view_mode", 1);
		} else {
			Icepick.restoreInstanceState(this, savedInstanceState);
		}

		// Each switch also writes the mode back to GlobalSettings and scrolls to the last row.
		if(mLastViewMode == 1) {
			this.switchToTileMode();
		} else {
			this.switchToListMode();
		}

		if(savedInstanceState != null) {
			// A FileOptionDialog that outlived recreation is given this instance as its item
			// listener again, so its row clicks reach the current fragment.
			FileOptionDialog optionDialog = (FileOptionDialog) FragmentUtil.findFragmentByTag(super.getFragmentManager(), "file_option_dlg");
			if(optionDialog != null) {
				optionDialog.setOnItemClickListener(this);
			}
		}

		// The import fragment is added only on a first start; after recreation the child fragment
		// manager already holds it, so it is looked up instead. Both paths cast the parent
		// fragment to OnFileImportEntryListener, so the parent must implement it.
		if(savedInstanceState == null && fileImportFragment == null) {
			Bundle args = new Bundle();
			args.putString("REQUEST_FROM", "FILES");

			fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment());
			FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.add_page_container);
		} else {
			fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.add_page_container);
			if(fileImportFragment != null) {
				fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
			}
		}

		// Selection buttons are looked up only here, after the earlier switchActionBar(0) call.
		cancelButton = (Button)view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		deleteButton = (ImageButton)view.findViewById(R.id.btn_file_delete);
		deleteButton.setOnClickListener(this);

		moveButton = (ImageButton)view.findViewById(R.id.btn_file_move);
		moveButton.setOnClickListener(this);

		groupButton = (ImageButton)view.findViewById(R.id.btn_file_group);
		groupButton.setOnClickListener(this);

		shareButton = (ImageButton)view.findViewById(R.id.btn_file_share);
		shareButton.setOnClickListener(this);

		rotateButton = (ImageButton)view.findViewById(R.id.btn_file_rotate);
		rotateButton.setOnClickListener(this);

		// The presenter gets the view last, once the adapter, layout manager and buttons exist,
		// because its callbacks write into them.
		if (presenter != null) {
			presenter.onViewCreate(this);
		}
	}

	@Override
	public View getView(AlertDialogFragment dialog) {
		View view = null;
		String tag = dialog.getTag();
		if("create_folder_dlg".equals(tag)) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.dialog_with_edit, null);

			EditText etFolderName = (EditText)view.findViewById(R.id.editText);
			etFolderName.setHint(R.string.Enter_Folder_Name);
		} else if("create_todo_dlg".equals(tag)) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.dialog_with_edit, null);
		} else if("rename_file_dlg".equals(tag)) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.dialog_with_edit, null);

			EditText etName = (EditText)view.findViewById(R.id.editText);
			// Prefills the current name from the "defaultText" extra written by showRenameDialog
			// and selects it, so typing replaces it.
			etName.setText(dialog.getArguments().getString("defaultText"));
			etName.selectAll();
		} else if("merge_file_dlg".equals(tag)) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.dialog_with_edit, null);

			EditText etName = (EditText)view.findViewById(R.id.editText);
			etName.setHint(R.string.Input_File_Name);
		}
		return view;
	}

	@Override
	public void onClickPositive(final AlertDialogFragment dialog) {
		// The ids in the extras are rebuilt into bare entities that hold only an id and an object
		// id before they go to the presenter.
		String tag = dialog.getTag();
		if("create_folder_dlg".equals(tag)) {
			EditText etFolderName = (EditText)dialog.getDialog().findViewById(R.id.editText);
			final String folderName = etFolderName.getText().toString();
			// An empty name creates nothing, but the keyboard is still hidden.
			if(!TextUtils.isEmpty(folderName) && presenter != null) {
				presenter.createFolder(folderName);
			}

			UIDevice.hideSoftKeyboard(getActivity(), etFolderName);
		} else if("create_todo_dlg".equals(tag)) {
			EditText etTodoName = (EditText)dialog.getDialog().findViewById(R.id.editText);
			final String todoName = etTodoName.getText().toString();
			if(!TextUtils.isEmpty(todoName) && presenter != null) {
				// After the to-do is created, the file or page saved under the dialog's "entity"
				// extra is attached to it. Any other or missing entity leaves the to-do without an
				// attachment, and errors are only logged.
				presenter.addTodoItem(todoName, new Interactor.Callback() {
					@Override
					public void onCompleted(Object response) {
						handleTodoCreated((BinderTodo)response);
					}

					public void handleTodoCreated(BinderTodo response) {
						UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);

						if (presenter != null && response != null) {
							Parcelable parcelable = dialog.getArguments().getParcelable("entity");
							Object obj = Parcels.unwrap(parcelable);
							if (obj instanceof BinderFileVO) {
								List<EntityBase> attachments = new ArrayList<>();
								BinderFile file = new BinderFile();
								file.setId(((BinderFileVO)obj).getItemId());
								file.setObjectId(((BinderFileVO)obj).getObjectId());
								attachments.add(file);
								presenter.addTodoAttachments(response, attachments);
							} else if (obj instanceof BinderPageVO) {
								List<EntityBase> attachments = new ArrayList<>();
								BinderPage page = new BinderPage();
								page.setId(((BinderPageVO)obj).getItemId());
								page.setObjectId(((BinderPageVO)obj).getObjectId());
								attachments.add(page);
								presenter.addTodoAttachments(response, attachments);
							}
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						logger.error("addTodoItem(), errorCode={}, message={}", errorCode, message);
					}
				});
			}

			UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
		} else if("delete_file_dlg".equals(tag)) {
			if(presenter != null) {
				// A single-item delete carries "entity", and a selection delete carries "files" or
				// "pages". The keys are checked in that order, so only one branch runs. Only the
				// selection branches end selection mode.
				if(dialog.getArguments().containsKey("entity")) {
					Object obj = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
					if (obj instanceof BinderFileVO) {
						BinderFile file = new BinderFile();
						file.setId(((BinderFileVO)obj).getItemId());
						file.setObjectId(((BinderFileVO)obj).getObjectId());
						presenter.deleteFiles(Arrays.asList(file));
					} else if (obj instanceof BinderFolderVO) {
						BinderFolder folder = new BinderFolder();
						folder.setId(((BinderFolderVO)obj).getItemId());
						folder.setObjectId(((BinderFolderVO)obj).getObjectId());
						presenter.deleteFolder(folder);
					}
				} else if(dialog.getArguments().containsKey("files")) {
					Object obj = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
					// Only the list type is checked; the elements are taken to be BinderFileVO, as
					// written by confirmDeleteSelectedFiles().
					if (obj instanceof ArrayList) {
						ArrayList<BinderFileVO> values = (ArrayList<BinderFileVO>)obj;
						List<BinderFile> files = new ArrayList<>();
						for (BinderFileVO item : values) {
							BinderFile file = new BinderFile();
							file.setId(item.getItemId());
							file.setObjectId(item.getObjectId());
							files.add(file);
						}
						presenter.deleteFiles(files);
					}
					// Selection mode ends even if the unwrapped value was not a list.
					cancelButtonPressed();
				} else if(dialog.getArguments().containsKey("pages")) {
					Object obj = Parcels.unwrap(dialog.getArguments().getParcelable("pages"));
					if (obj instanceof ArrayList) {
						ArrayList<BinderPageVO> values = (ArrayList<BinderPageVO>)obj;
						List<BinderPage> pages = new ArrayList<>();
						for (BinderPageVO item : values) {
							BinderPage file = new BinderPage();
							file.setId(item.getItemId());
							file.setObjectId(item.getObjectId());
							pages.add(file);
						}
						presenter.deletePages(pages);
					}
					cancelButtonPressed();
				}
			}
		} else if("rename_file_dlg".equals(tag)) {
			EditText editText = (EditText)dialog.getDialog().findViewById(R.id.editText);
			final String name = editText.getText().toString();
			// A blank name renames nothing; the VO type in "entity" chooses between a file rename
			// and a folder rename.
			if(!TextUtils.isEmpty(name) && presenter != null) {
				Object obj = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
				if (obj instanceof BinderFileVO) {
					BinderFile file = new BinderFile();
					file.setId(((EntityVO)obj).getItemId());
					file.setObjectId(((EntityVO)obj).getObjectId());
					presenter.renameFile(file, name);
				} else if (obj instanceof BinderFolderVO) {
					BinderFolder folder = new BinderFolder();
					folder.setId(((BinderFolderVO)obj).getItemId());
					folder.setObjectId(((BinderFolderVO)obj).getObjectId());
					presenter.renameFolder(folder, name);
				}
			}
		} else if("merge_file_dlg".equals(tag)) {
			EditText editText = (EditText)dialog.getDialog().findViewById(R.id.editText);
			String name = editText.getText().toString();
			// The name is trimmed, so a name made only of spaces counts as empty and nothing
			// merges. Selection mode ends either way.
			if(name != null) {
				name = name.trim();
			}

			if(!TextUtils.isEmpty(name)) {
				if(dialog.getArguments().containsKey("files")) {
					// Written by mergeSelectedFiles() or mergeSelectedPages(); the key present
					// decides whether files or pages are merged.
					List<BinderFileVO> values = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
					if(values != null) {
						List<BinderFile> files = new ArrayList<>();
						for (BinderFileVO item : values) {
							BinderFile file = new BinderFile();
							file.setId(item.getItemId());
							file.setObjectId(item.getObjectId());
							files.add(file);
						}
						presenter.mergeFiles(files, name);
					}
				} else if(dialog.getArguments().containsKey("pages")) {
					List<BinderPageVO> values = Parcels.unwrap(dialog.getArguments().getParcelable("pages"));
					if(values != null) {
						List<BinderPage> pages = new ArrayList<>();
						for (BinderPageVO item : values) {
							BinderPage page = new BinderPage();
							page.setId(item.getItemId());
							page.setObjectId(item.getObjectId());
							pages.add(page);
						}
						presenter.mergePages(pages, name);
					}
				}
			}
			cancelButtonPressed();
		}
	}

	/**
	 * Enables the selection toolbar buttons to match what is selected. In the page view, group
	 * needs 2 or more pages and rotate needs any page. In the file list, group and rotate need
	 * every selected file to have pages (see allFilesHavePages(List)). Share, delete and rotate also need write
	 * permission; move does not.
	 */
	private void updateSelectionButtons() {
		boolean shareEnabled = false;
		boolean groupEnabled = false;
		boolean rotateFilesEnabled = false;
		if(isPagesShown()) {
			if(multiPagesContainer != null) {
				RecyclerView rv = multiPagesContainer.getRecyclerView();
				if (rv != null) {
					RecyclerView.Adapter adapter = rv.getAdapter();
					if (adapter instanceof MultiPagesAdapter) {
						List<BinderPage> pages = ((MultiPagesAdapter) adapter).getSelectedPages();
						if (pages != null) {
							shareEnabled = !pages.isEmpty();
							// Example: 1 selected page turns on share and rotate but not group; 2
							// pages turn on all three.
							groupEnabled = (pages.size() > 1);
							rotateFilesEnabled = shareEnabled;
						}
					}
				}
			}
		} else {
			if(filesAdapter != null) {
				List<BinderFile> files = filesAdapter.getSelectedFiles();
				if (files != null) {
					shareEnabled = !files.isEmpty();
					groupEnabled = allFilesHavePages(files);
					// Example: 2 selected files with 3 and 0 pages give share on, group off and
					// rotate off; with 3 and 1 pages all three are on.
					rotateFilesEnabled = (shareEnabled && groupEnabled);
				}
			}
		}

		if(moveButton != null) {
			moveButton.setEnabled(shareEnabled);
		}

		if(groupButton != null) {
			groupButton.setEnabled(groupEnabled);
		}

		if(shareButton != null) {
			shareButton.setEnabled((presenter != null && presenter.canWrite()) ? shareEnabled : false);
		}

		if(deleteButton != null) {
			deleteButton.setEnabled((presenter != null && presenter.canWrite()) ? shareEnabled : false);
		}

		if(rotateButton != null) {
			rotateButton.setEnabled((presenter != null && presenter.canWrite()) ? (shareEnabled && rotateFilesEnabled) : false);
		}
	}

	/**
	 * Returns false for a null or empty list, and skips null entries instead of failing. Example:
	 * page counts [2, 5] give true and [2, 0] give false.
	 */
	private boolean allFilesHavePages(List<BinderFile> files) {
		if(files != null && !files.isEmpty()) {
			for(BinderFile f : files) {
				if(f != null && f.getPageCount() == 0) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**************************************************************************
	 *
	 *
	 *
	 *                        File item operations
	 *
	 *
	 *
	 **************************************************************************/
	private void showFileMenu(final DecoratedFile wrapper) {
		// Builds the item dialog from a map of action id to label. The click handler reads each
		// row's item id back as the action id, so the ids put into the map are the ones the
		// handlers switch on.
		if(wrapper != null && wrapper.getSource() != null) {
			BinderFile binderFile = null;
			if(wrapper.getSource() instanceof BinderFile) {
				binderFile = (BinderFile)wrapper.getSource();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle(wrapper.getName());

			// Keys are action ids; putting the same key twice keeps the last label.
			SparseIntArray ids = new SparseIntArray();

			boolean canWrite = (presenter != null && presenter.canWrite());

			// Files get move (writers only), copy, and copy address when the first page has a geo
			// address; folders get none of these.
			if(!wrapper.isFolder()) {
				if(canWrite) {
					ids.put(MENU_ID_MOVE_TO, R.string.Move_to);
				}
				ids.put(MENU_ID_COPY_TO, R.string.Copy_to);

				if(binderFile != null) {
					String address = BinderPageUtil.getGeoLocationAddress(binderFile.getFirstPage());
					if (!TextUtils.isEmpty(address)) {
						ids.put(MENU_ID_COPY_ADDRESS, R.string.copy_address);
					}
				}
			}

			// Writers get share, rename and delete for both kinds. Files also get add to-do (4),
			// and rotate (5) when the first page can rotate.
			if(canWrite) {
				ids.put(MENU_ID_SHARE, R.string.Share);

				if(!wrapper.isFolder()) {
					ids.put(4, R.string.Add_a_To_Do);

					if(binderFile != null && BinderPageUtil.canRotate(binderFile.getFirstPage())) {
						ids.put(5, R.string.Rotate);
					}
				}

				ids.put(MENU_ID_RENAME, (wrapper.isFolder())? R.string.Rename_Folder:R.string.Rename_File);
				ids.put(MENU_ID_DELETE, (wrapper.isFolder())? R.string.Delete_Folder:R.string.Delete_File);
			}

            boolean saveToAlbum = false;
            if(binderFile != null) {
                saveToAlbum = BinderPageUtil.canSaveToAlbum(binderFile.getPages());
            }

			BinderResource res = wrapper.getOriginalResource();
            // Download (8) needs an original resource or pages that can be saved to the album, the
            // system download manager enabled, and write permission.
            if((res != null || saveToAlbum) && UIDevice.isDownloadManagerEnabled(getActivity()) && canWrite) {
				ids.put(8, R.string.Download);
			}

			final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), ids);

			builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					int id = (int)arrayAdapter.getItemId(which);
					// Folders and files go to separate handlers, so a folder never reaches the
					// file-only cases.
					if(wrapper.isFolder()) {
						onFolderMenuItem(wrapper, id);
					} else {
						onFileMenuItem(wrapper, id);
					}
				}
			});

			builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Runs a file menu action by action id. Case 9 saves to the album, but showFileMenu(DecoratedFile) never
	 * adds a menu entry with id 9.
	 */
	private void onFileMenuItem(final DecoratedFile wrapper, int which) {
		BinderFile binderFile = null;
		if(wrapper.getSource() instanceof BinderFile) {
			binderFile = (BinderFile)wrapper.getSource();
		}

		switch (which) {
			case MENU_ID_SHARE: {
				onMenuShare(wrapper);
			}
			break;
			case MENU_ID_MOVE_TO: {
				// The single file is wrapped in a list so it takes the same move and copy paths as
				// a selection.
				if(binderFile != null) {
					List<BinderFile> files = new ArrayList<>();
					files.add(binderFile);

					moveFiles(files);
				}
			}
			break;
			case MENU_ID_COPY_TO: {
				if(binderFile != null) {
					List<BinderFile> files = new ArrayList<>();
					files.add(binderFile);

					copyFiles(files);
				}
			}
			break;
			case MENU_ID_RENAME: {
				showRenameDialog(wrapper);
			}
			break;
			case MENU_ID_DELETE: {
				showDeleteDialog(wrapper);
			}
			break;
			case 4: {
				showAddTodoDialog(wrapper);
			}
			break;
			case 5: {
				rotateFile(wrapper);
			}
			break;
			case 8: {
				if (binderFile != null) {
				    // The file is kept in a field because onDownloadRes() may first have to ask
				    // for storage permission and then run again from onRequestPermissionsResult.
				    pendingDownloadFile = binderFile;
					onDownloadRes();
				}
			} break;
			case 9: {
				saveToAlbum(wrapper);
			} break;
			default:
				break;
		}
	}

    /**
     * Downloads pendingDownloadFile once write storage permission is held. Otherwise it asks the
     * conversation delegate for the permission with request code 118, the code
     * onRequestPermissionsResult answers. With no delegate nothing is requested and the file stays
     * pending.
     */
    public void onDownloadRes() {
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logger.info( "Request <WRITE_EXTERNAL_STORAGE> permission");
                if ( null != conversationDelegate) {
                    conversationDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
                }
            } else {
                if ( null != conversationDelegate) {
                    conversationDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
                }
            }
        } else if (pendingDownloadFile != null) {
            // DownloadUtils reports either one resource or a list of pages with a URL. Either way
            // the presenter is asked for a download URL, which arrives in
            // onRequestDownloadUrlSuccess, and the pending file is cleared.
            DownloadUtils.download(getActivity(), (PageElementsDataProvider)presenter, pendingDownloadFile, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String url, BinderResource resource ) {
                    if (presenter != null) {
                        presenter.requestDownloadUrl(url, resource);
                    }
                    pendingDownloadFile = null;
                }

                @Override
                public void onDownloadPages(String url, List<BinderPage> pages, boolean isOriginal) {
                    if (presenter != null) {
                        presenter.requestDownloadUrl(url, pages, isOriginal);
                    }
                    pendingDownloadFile = null;
                }
            });
        }
    }

		/**
		 * Only a BinderFile source is rotated; other sources are ignored.
		 */
		private void rotateFile(DecoratedFile wrapper) {
		if(wrapper != null) {
			EntityBase source = wrapper.getSource();
			if(source instanceof BinderFile && presenter != null) {
				presenter.rotateFile((BinderFile)source);
			}
		}
	}

	/**
	 * The file or page id goes into the "entity" extra so onClickPositive can attach it to the new
	 * to-do; a folder source adds no extra.
	 */
	private void showAddTodoDialog(final DecoratedFile wrapper) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
		builder.setTitle(R.string.Add_a_To_Do_item);
		builder.setView(this);
		builder.setPositiveButton(R.string.Done, this);
		builder.setNegativeButton(R.string.cancel, this);

		Bundle extras = new Bundle();
		EntityBase source = wrapper.getSource();
		if(source instanceof BinderFile) {
			BinderFileVO vo = new BinderFileVO();
			vo.setItemId(source.getId());
			vo.setObjectId(source.getObjectId());
			extras.putParcelable("entity", Parcels.wrap(vo));
		} else if(source instanceof BinderPage) {
			BinderPageVO vo = new BinderPageVO();
			vo.setItemId(source.getId());
			vo.setObjectId(source.getObjectId());
			extras.putParcelable("entity", Parcels.wrap(vo));
		}
		builder.setExtras(extras);

		showDialog(builder.create(), "create_todo_dlg");
	}

	/**
	 * Handles the chosen menu entry for a folder item.
	 */
	private void onFolderMenuItem(final DecoratedFile wrapper, int which) {
		switch (which) {
			case MENU_ID_SHARE: {
				onMenuShare(wrapper);
			}
			break;
			case MENU_ID_RENAME: {
				showRenameDialog(wrapper);
			}
			break;
			case MENU_ID_DELETE: {
				showDeleteDialog(wrapper);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Folders and files go to different presenter calls; any other source is ignored.
	 */
	private void onMenuShare(DecoratedFile wrapper) {
		if(wrapper == null) {
			logger.warn("onMenuShare(), no share object.");
		} else if(presenter != null) {
			EntityBase source = wrapper.getSource();
			if (source instanceof BinderFolder) {
				presenter.shareFolder((BinderFolder) source);
			} else if (source instanceof BinderFile) {
				presenter.shareFile((BinderFile) source);
			}
		}
	}

	private void saveToAlbum(DecoratedFile wrapper) {
		// The shared helper is reset first, then given the activity, data provider and source
		// before the action runs, so nothing from an earlier share carries over.
		PageFeedShareHelper.getInstance().cleanup();
		PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
		PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider)presenter);
		PageFeedShareHelper.getInstance().setSource((BinderFile)wrapper.getSource());
		PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
	}

	@Override
	public void onPreviewClick(BinderPage preview) {
		// Opens the page view at the tapped page of the binder.
		if(preview != null) {
			Navigator.navigateToPageView(getActivity(), binderObject, preview);
		}
	}

	/**************************************************************************
	 *
	 *
	 *
	 *                        Events click handlers
	 *
	 *
	 *
	 **************************************************************************/
	@Override
	public void onClick(View v) {
		// One listener serves every button; the view id picks the branch.
		int id = v.getId();

		if (id == R.id.btn_view_mode) {
			toggleViewMode();
		} else if (id == R.id.btn_file_action_menu) {
			// The tag is set in onViewCreated, showAddPagePanel() and hideAddPagePanel(); any value other than 0 or 1 is
			// ignored.
			int action = (Integer) v.getTag();
			if (action == 1) {
				showFileOptionDialog(v);
			} else if (action == 0) {
				hideAddPagePanel();
			}
		} else if (id == R.id.btn_cancel) {
			cancelButtonPressed();
		} else if (id == R.id.btn_file_delete) {
			deleteSelected();
		} else if (id == R.id.btn_back_to_parent) {
			backToParentFolder();
		} else if (id == R.id.btn_file_move) {
			showMoveCopyMenu(v);
		} else if (id == R.id.btn_close_multi_pages) {
			// Closing the page panel returns to the list, and switchFilesFlipper also ends
			// selection mode.
			switchFilesFlipper(0);
		} else if (id == R.id.btn_file_share) {
			shareSelected();
		} else if (id == R.id.btn_folder_name) {
			backToParentFolder();
		} else if (id == R.id.btn_file_group) {
			mergeSelected();
		} else if (id == R.id.btn_file_rotate) {
			rotateSelected();
		}
	}

	private void rotateSelected() {
		if(isPagesShown()) {
			rotateSelectedPages();
		} else {
			rotateSelectedFiles();
		}

		// Selection mode ends as soon as the request is sent, without waiting for a result.
		cancelButtonPressed();
	}

	private void rotateSelectedPages() {
		List<BinderPage> pages = getSelectedPages();
		if(pages != null && !pages.isEmpty()) {
			if(this.presenter != null) {
				presenter.rotatePages(pages);
			}
		} else {
			logger.warn("rotatePages(), no selected pages");
		}
	}

	private void rotateSelectedFiles() {
		List<BinderFile> files = getSelectedFiles();
		if(files != null && !files.isEmpty()) {
			if(this.presenter != null) {
				presenter.rotateFiles(files);
			}
		} else {
			logger.error("rotateFiles(), no selected files");
		}
	}

	private void mergeSelected() {
		// Only a name dialog opens here; the merge itself runs in onClickPositive under the
		// "merge_file_dlg" tag.
		if(isPagesShown()) {
			mergeSelectedPages();
		} else {
			mergeSelectedFiles();
		}
	}

	private void mergeSelectedPages() {
		List<BinderPage> pages = getSelectedPages();
		// Pages need at least 2 here, matching the rule for the group button in the page panel.
		if(pages != null && pages.size() >= 2) {
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
			builder.setTitle(R.string.Create_a_New_File);
			builder.setPositiveButton(R.string.Create, this);
			builder.setNegativeButton(R.string.cancel, this);
			builder.setView(this);

			Bundle extras = new Bundle();
			List<BinderPageVO> values = new ArrayList<>();
			for(BinderPage page : pages) {
				BinderPageVO vo = new BinderPageVO();
				vo.setItemId(page.getId());
				vo.setObjectId(page.getObjectId());
				values.add(vo);
			}
			extras.putParcelable("pages", Parcels.wrap(values));
			builder.setExtras(extras);

			showDialog(builder.create(), "merge_file_dlg");
		} else {
			logger.error("mergePages(), the selected pages count should be over than 2");
		}
	}

	private void mergeSelectedFiles() {
		List<BinderFile> files = getSelectedFiles();
		// One file is enough here; the group button itself needs every selected file to have
		// pages.
		if(files != null && !files.isEmpty()) {
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
			builder.setTitle(R.string.Create_a_New_File);
			builder.setPositiveButton(R.string.Create, this);
			builder.setNegativeButton(R.string.cancel, this);
			builder.setView(this);

			Bundle extras = new Bundle();
			List<BinderFileVO> values = new ArrayList<>();
			for(BinderFile file : files) {
				BinderFileVO vo = new BinderFileVO();
				vo.setItemId(file.getId());
				vo.setObjectId(file.getObjectId());
				values.add(vo);
			}
			extras.putParcelable("files", Parcels.wrap(values));
			builder.setExtras(extras);

			showDialog(builder.create(), "merge_file_dlg");
		}
	}

	/**
	 * In the page view, sharing needs at least 1 selected page, matching when the share button
	 * turns on. In the file list, the selection is passed on as it is, even if empty.
	 */
	private void shareSelected() {
		if(isPagesShown()) {
			List<BinderPage> pages = getSelectedPages();
			if(pages != null && !pages.isEmpty()) {
				if(presenter != null) {
					presenter.sharePages(pages);
				}
			} else {
				logger.error("sharePages(), no selected pages");
			}
		} else {
			List<BinderFile> files = getSelectedFiles();
			if(presenter != null) {
				presenter.shareFiles(files);
			}
		}
	}

	private List<BinderPage> getSelectedPages() {
		// Reached only while the page panel is shown, where the container exists. Returns a new
		// empty list when the adapter is not a MultiPagesAdapter.
		RecyclerView rv = multiPagesContainer.getRecyclerView();
		RecyclerView.Adapter adapter = rv.getAdapter();
		if(adapter instanceof MultiPagesAdapter) {
			return ((MultiPagesAdapter)adapter).getSelectedPages();
		}
		return new ArrayList<>();
	}

	private List<BinderFile> getSelectedFiles() {
		// Gives an empty list while the adapter does not exist yet.
		return (filesAdapter != null)? filesAdapter.getSelectedFiles():new ArrayList<BinderFile>();
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Handles the move/copy popup for pages or files, depending on the visible panel. Copy
		// skips an empty selection while move passes it on, and returning false leaves the event
		// unconsumed.
		int menuId = menuItem.getItemId();
		switch (menuId) {
			case MENU_ID_MOVE_TO: {
				if(isPagesShown()) {
					List<BinderPage> pages = getSelectedPages();
					movePages(pages);
				} else {
					if(filesAdapter != null) {
						List<BinderFile> files = filesAdapter.getSelectedFiles();
						moveFiles(files);
					}
				}
			}
			break;
			case MENU_ID_COPY_TO: {
				if(isPagesShown()) {
					List<BinderPage> pages = getSelectedPages();
					if(pages != null && !pages.isEmpty()) {
						copyPages(pages);
					}
				} else {
					List<BinderFile> files = getSelectedFiles();
					if(files != null && !files.isEmpty()) {
						copyFiles(files);
					}
				}
			}
			break;
			default:
				break;
		}
		return false;
	}

	private void showMoveCopyMenu(View v) {
		// The themed context styles the popup. Move to is listed only for writers; Copy to is
		// always listed.
		Context wrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);

		PopupMenu menu = new PopupMenu(wrapper, v);
		menu.setOnMenuItemClickListener(this);
		if(presenter != null && presenter.canWrite()) {
			menu.getMenu().add(0, MENU_ID_MOVE_TO, 0, R.string.Move_to);
		}
		menu.getMenu().add(0, MENU_ID_COPY_TO, 0, R.string.Copy_to);
		menu.show();
	}

	/**************************************************************************
	 *
	 *
	 *
	 *                        Activity callback
	 *
	 *
	 *
	 **************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void scrollToEnd() {
		if(recyclerView != null && filesAdapter != null) {
			// Jumps to the last row after a view mode switch and when the add-page panel opens.
			recyclerView.scrollToPosition(filesAdapter.getItemCount() - 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Handles FileOptionDialog rows by row id: 0 adds a file, 1 creates a folder, 2 starts
		// selecting and 3 starts selecting with everything selected.
		switch ((int)id) {
			case 0: {
				// A registered add-file listener replaces the built-in panel. The uploader is
				// pointed at this binder first, and the listener gets a new View, not the clicked
				// row.
				View.OnClickListener addFileBtnClickListener = MXUICustomizer.getAddFileBtnClickedListener();
				if ( addFileBtnClickListener != null) {
					MXUICustomizer.setResourceUploader(this.binderObject, null);
					addFileBtnClickListener.onClick(new View(this.getActivity()));
				} else {
					showAddPagePanel();
				}
			}
			break;
			case 1: {
				showCreateFolderDialog();
			}
			break;
			case 2:
			case 3: {
				selectMode = true;

				if(isPagesShown()) {
					RecyclerView rv = multiPagesContainer.getRecyclerView();
					RecyclerView.Adapter adapter = rv.getAdapter();
					if(adapter instanceof MultiPagesAdapter) {
						((MultiPagesAdapter) adapter).setSelectable(true);

						if((int)id==3) {
							((MultiPagesAdapter) adapter).selectAll();
						}
					}
				} else if(filesAdapter != null) {
					filesAdapter.setSelectable(true);

					if((int)id==3) {
						filesAdapter.selectAll();
					}
				}

				// Shows the selection toolbar; switchActionBar refreshes the buttons first, so a
				// select-all is reflected at once.
				switchActionBar(1);
			}
			break;
			default:
				break;
		}
	}

	private boolean isPagesShown() {
		return filesFlipper != null && filesFlipper.getDisplayedChild()==1;
	}

	@Override
	public void cancelButtonPressed() {
		// Ends selection only in the visible panel's adapter, then brings back the normal bar.
		selectMode = false;

		if(isPagesShown()) {
			RecyclerView rv = multiPagesContainer.getRecyclerView();
			RecyclerView.Adapter adapter = rv.getAdapter();
			if (adapter instanceof MultiPagesAdapter) {
				((MultiPagesAdapter) adapter).setSelectable(false);
			}
		} else if(filesAdapter != null) {
			filesAdapter.setSelectable(false);
		}

		switchActionBar(0);
	}

	/**************************************************************************
	 *
	 *
	 *
	 *                        Controls actions
	 *
	 *
	 *
	 **************************************************************************/
	private void showFileOptionDialog(View v) {
		// Share options need at least one file row and attachment options need write permission.
		// Add file, new folder and the last flag are on only while the file list shows. The
		// booleans follow the parameter order of FileOptionDialog.newInstance.
		FragmentManager fm = super.getFragmentManager();

		boolean enableShare = false;
		if(filesAdapter != null && filesAdapter.hasFiles()) {
			enableShare = true;
		}

		boolean enableAttachment = false;
		if(presenter != null && presenter.canWrite()) {
			enableAttachment = true;
		}

		boolean enableAddFiles = !isPagesShown();
		boolean enableNewFolder = !isPagesShown();

		FileOptionDialog optionDialog = FileOptionDialog.newInstance(enableAttachment,
                enableAttachment,
                enableShare,
                enableShare,
                enableAddFiles,
                enableNewFolder,
                !isPagesShown());
		optionDialog.setOnItemClickListener(this);
		optionDialog.show(fm, "file_option_dlg");
	}

	private void toggleViewMode() {
		// Flips between 0 (list) and 1 (tiles); the switch methods store the choice in
		// GlobalSettings.
		if(mLastViewMode == 0) {
			mLastViewMode = 1;

			switchToTileMode();
		} else {
			mLastViewMode = 0;

			switchToListMode();
		}
	}

	private void showCreateFolderDialog() {
		// The name field and the folder creation are handled by getView and onClickPositive under
		// the "create_folder_dlg" tag.
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
		builder.setTitle(R.string.Folder_Name);
		builder.setView(this);
		builder.setPositiveButton(R.string.Done, this);
		builder.setNegativeButton(R.string.cancel, this);
		super.showDialog(builder.create(), "create_folder_dlg");
	}

	private void hideAddPagePanel() {
		// Sets the action button tag back to 1 so its next tap opens the option dialog again.
		if(addPageContainer != null) {
			addPageContainer.setVisibility(View.GONE);
		}

		if(fileActionMenuButton != null) {
			fileActionMenuButton.setTag(Integer.valueOf(1));
			fileActionMenuButton.setImageResource(R.drawable.file_action_menu);
		}

		switchActionBar(0);
	}

	private void showAddPagePanel() {
		// Scrolls to the end, then shows the import panel and sets the tag to 0 so the same button
		// closes it.
		scrollToEnd();

		if(addPageContainer != null) {
			addPageContainer.setVisibility(View.VISIBLE);
		}

		if(fileActionMenuButton != null) {
			fileActionMenuButton.setTag(Integer.valueOf(0));
			fileActionMenuButton.setImageResource(R.drawable.add_page_close);
		}
	}

	private void switchToListMode() {
		// A new LinearLayoutManager is made on every switch, and the divider decoration is added
		// for list rows. The button icon shows the mode that a tap switches to.
		GlobalSettings.write("file_view_mode", 0);

		linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.addItemDecoration(dividerDecoration);
		recyclerView.setLayoutManager(linearLayoutManager);
		if(filesAdapter != null) {
			filesAdapter.setFileViewMode(FilesAdapter.FileViewMode.LIST);
		}

		viewModeButton.setImageResource(R.drawable.file_action_thumb);

		scrollToEnd();
	}

	/**
	 * Tile mode: headers span the full row width and every other cell takes 1 column. Dividers are
	 * removed here, which switchToListMode() adds back.
	 */
	private void switchToTileMode() {
		GlobalSettings.write("file_view_mode", 1);

		// The column count comes from the pages_thumb_grid_columns resource. Example: with 3
		// columns a header takes all 3 and each folder or file takes 1, so one row holds 3 cells.
		gridLayoutManager = new GridLayoutManager(getActivity(), ApplicationDelegate.getInteger(R.integer.pages_thumb_grid_columns));
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return ((filesAdapter == null) || filesAdapter.isHeader(position))? gridLayoutManager.getSpanCount():1;
			}
		});
		recyclerView.removeItemDecoration(dividerDecoration);
		recyclerView.setLayoutManager(gridLayoutManager);
		if(filesAdapter != null) {
			filesAdapter.setFileViewMode(FilesAdapter.FileViewMode.TILE);
		}

		viewModeButton.setImageResource(R.drawable.file_action_list);

		scrollToEnd();
	}

	/**************************************************************************
	 *
	 *
	 *
	 *                       View lifecycle
	 *
	 *
	 *
	 **************************************************************************/
	@Override
	public void onDestroy() {
		// Unregisters the observer, releases the presenter, then resets the share helper
		// singleton, which saveToAlbum and the share callback gave this fragment's activity and
		// presenter.
		if(filesAdapter != null) {
			filesAdapter.unregisterAdapterDataObserver(adapterDataObserver);
		}

		if(presenter != null) {
			presenter.cleanup();
			presenter = null;
		}

		PageFeedShareHelper.getInstance().cleanup();

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Clears the rows and detaches the view from the presenter; the presenter itself is kept
		// until onDestroy.
		if(filesAdapter != null) {
			filesAdapter.clear();
		}

		if(presenter != null) {
			presenter.onViewDestroy();
		}

		super.onDestroyView();
	}

	/**************************************************************************
	 *
	 *
	 *
	 *                        Model callback
	 *
	 *
	 *
	 **************************************************************************/
	@Override
	public void navigateTo(BinderFolder folder) {
		// The presenter calls this with the folder now shown, or null at the binder root, and the
		// import fragment is told the same folder. The back button slides in only when it was
		// hidden, so moving between subfolders does not replay the animation.
		if(fileImportFragment != null) {
			fileImportFragment.setCurrentFolder(folder);
		}

		if(backToParentButton != null) {
			if ((folder != null) && (backToParentButton.getVisibility() != View.VISIBLE)) {
				backToParentButton.setVisibility(View.VISIBLE);
				backToParentButton.startAnimation(slideInAnimation);
			} else if (folder == null) {
				backToParentButton.setVisibility(View.GONE);
				backToParentButton.startAnimation(slideOutAnimation);
			}
		}

		if(folderNameButton != null) {
			folderNameButton.setVisibility((folder == null) ? View.GONE : View.VISIBLE);
			if (folderNameButton.getVisibility() == View.VISIBLE) {
				folderNameButton.startAnimation(fadeInAnimation);
			} else {
				folderNameButton.startAnimation(fadeOutAnimation);
			}
			// At the root the name is set to an empty string.
			folderNameButton.setText((folder == null) ? "" : folder.getName());
		}
	}

	@Override
	public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
		// Replaces all rows: clear, add folders then files, and sort once at the end. A null list
		// adds nothing.
		if(filesAdapter != null) {
			filesAdapter.clear();
			if(folders != null) {
				for (BinderFolder folder : folders) {
					filesAdapter.add(folder);
				}
			}

			if(files != null) {
				for (BinderFile file : files) {
					filesAdapter.add(file);
				}
			}
			filesAdapter.sort();
		}
	}

	@Override
	public void notifyFolderItemsAdded(List<BinderFolder> folders) {
		// Each accepted folder is added and the list is sorted again for each one; while
		// selecting, every change is dropped.
		if(folders != null && filesAdapter != null) {
			for (BinderFolder folder : folders) {
				if (canApplyFolderChange(folder)) {
					filesAdapter.add(folder);
					filesAdapter.sort();
				}
			}
		}
	}

	@Override
	public void notifyFolderItemsUpdated(List<BinderFolder> folders) {
		if(folders != null && filesAdapter != null) {
			for(BinderFolder folder : folders) {
				if (canApplyFolderChange(folder)) {
					filesAdapter.update(folder);
					filesAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void notifyFolderItemsDeleted(List<BinderFolder> folders) {
		if(folders != null && filesAdapter != null) {
			for(BinderFolder folder : folders) {
				if (canApplyFolderChange(folder)) {
					filesAdapter.remove(folder);
					filesAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void notifyFilesItemsAdded(List<BinderFile> files) {
		// Files already in the adapter are skipped, so a repeated notification adds no duplicates;
		// the list is sorted once after the loop.
		if(files != null && filesAdapter != null) {
			for (BinderFile file : files) {
				if (canApplyFileChange(file)) {
					DecoratedFile decoratedFile = filesAdapter.getItem(file);
					if (decoratedFile == null) {
						filesAdapter.add(file);
					}
				}
			}
			filesAdapter.sort();
		}
	}

	@Override
	public void notifyFilesItemsUpdated(List<BinderFile> files) {
		// While the page panel is open, reloadOpenedPages refreshes it if the updated file is the
		// one shown. One full refresh follows the loop, even when no change was applied.
		if(files != null && filesAdapter != null) {
			for(BinderFile file : files) {
				if(canApplyFileChange(file)) {
					if (isPagesShown()) {
						reloadOpenedPages(file);
					}

					filesAdapter.update(file);
				}
			}
			filesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyFilesOrderUpdated() {
        if (filesAdapter != null) {
            // Only sorts again; the adapter's sort decides the order.
            filesAdapter.sort();
        }
	}

	@Override
	public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {
		if(isPagesShown()) {
			Object tag = multiPagesContainer.getTag();
			if(tag instanceof BinderFile) {
				BinderFile pagesGroup = (BinderFile)tag;
				BinderFolder parent = pagesGroup.getParent();
				if(parent != null && parent.equals(oldFolder)) {
					switchFilesFlipper(0);
				}
			}
		}
	}

    @Override
    public <T> void onFileFolderRequestPublicViewUrlSuccess(T entity, String viewUrl, String pictureViewUrl, String downloadUrl) {
        if (presenter != null) {
            // If the presenter does not consume the URLs, the share helper is reset and shows
            // options by entity type: public link options for a folder, share options for a file
            // (with its annotation state) or for a list (no annotations). Any other type shows
            // nothing.
            if (!presenter.handleShareResource( viewUrl, pictureViewUrl, downloadUrl)) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                if (entity instanceof BinderFolder) {
                    PageFeedShareHelper.getInstance().setSource( (BinderFolder)entity);
                    PageFeedShareHelper.getInstance().showPublicLinkOptions(viewUrl, 3);
                } else if (entity instanceof BinderFile) {
                    PageFeedShareHelper.getInstance().setSource( (BinderFile)entity);
                    PageFeedShareHelper.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter,(BinderFile)entity), viewUrl, 3);
                } else if (entity instanceof List) {
                    PageFeedShareHelper.getInstance().setSource( entity);
                    PageFeedShareHelper.getInstance().showShareOptions(true, false, viewUrl, 3);
                }
            }
        }
    }

    @Override
    public <T> void onFileFolderRequestPublicViewUrlFailed(T entity, int errCode, String errMessage) {
        if (presenter != null) {
            // Only the presenter's handler acts on a failure; its return value leads to nothing
            // here.
            if (!presenter.handleShareResourceFailed( errCode, errMessage) ) {

            }
        }
    }


	@Override
	public void notifyFilesItemsDeleted(List<BinderFile> files) {
		// The panel check runs for every file, even while selecting, so deleting the file open in
		// the page panel always closes it. The list row itself is not removed while selecting.
		if(files != null && filesAdapter != null) {
			for(BinderFile file : files) {
				if(canApplyFileChange(file)) {
					filesAdapter.remove(file);
					filesAdapter.notifyDataSetChanged();
				}

				if(isPagesShown() && multiPagesContainer != null) {
					Object viewTag = multiPagesContainer.getTag();
					if(viewTag instanceof BinderFile) {
						BinderFile openedFile = (BinderFile)viewTag;
						if(openedFile != null && openedFile.equals(file)) {
							switchFilesFlipper(0);
						}
					}
				}
			}
		}
	}

	@Override
	public void showProgress() {
		if (loadingProgress != null)
			loadingProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		if (loadingProgress != null)
			loadingProgress.setVisibility(View.GONE);
	}

	public boolean onBackPressed() {
		// Returns true when back was handled, either by closing the add-page panel or by leaving a
		// subfolder. At the binder root with the panel closed it returns false, leaving back to
		// the caller.
		boolean ret = false;
		if(addPageContainer!=null && addPageContainer.getVisibility()==View.VISIBLE) {
			hideAddPagePanel();

			ret = true;
		} else if(presenter != null && ((FilesDataProvider)presenter).getCurrentFolder() != null) {
			backToParentFolder();
			ret = true;
		}
		return ret;
	}

	private void deleteSelected() {
		if(isPagesShown()) {
			confirmDeleteSelectedPages();
		} else {
			confirmDeleteSelectedFiles();
		}
	}

	private void confirmDeleteSelectedPages() {
		// Only asks for confirmation; the page ids go under "pages" and the delete runs in
		// onClickPositive. An empty selection shows nothing.
		if(multiPagesContainer != null) {
			RecyclerView rv = multiPagesContainer.getRecyclerView();
			if(rv != null) {
				RecyclerView.Adapter adapter = rv.getAdapter();
				if(adapter instanceof MultiPagesAdapter) {
					List<BinderPage> pages = ((MultiPagesAdapter)adapter).getSelectedPages();
					if(pages != null && !pages.isEmpty()) {
						AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
						builder.setTitle(R.string.Confirm);
						builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
						builder.setPositiveButton(R.string.Remove, this);
						builder.setNegativeButton(R.string.cancel, this);

						Bundle extras = new Bundle();
						List<BinderPageVO> values = new ArrayList<>();
						for(BinderPage page : pages) {
							BinderPageVO vo = new BinderPageVO();
							vo.setItemId(page.getId());
							vo.setObjectId(page.getObjectId());
							values.add(vo);
						}
						extras.putParcelable("pages", Parcels.wrap(values));
						builder.setExtras(extras);

						showDialog(builder.create(), "delete_file_dlg");
					}
				}
			}
		}
	}

	private void confirmDeleteSelectedFiles() {
		// Same as the page version but with file ids under "files"; an empty selection shows
		// nothing.
		if(filesAdapter != null) {
			List<BinderFile> selectedFiles = filesAdapter.getSelectedFiles();
			if (selectedFiles != null && !selectedFiles.isEmpty()) {
				AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
				builder.setTitle(R.string.Confirm);
				builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
				builder.setPositiveButton(R.string.Remove, this);
				builder.setNegativeButton(R.string.cancel, this);

				Bundle extras = new Bundle();
				List<BinderFileVO> values = new ArrayList<>();
				for (BinderFile file : selectedFiles) {
					BinderFileVO vo = new BinderFileVO();
					vo.setItemId(file.getId());
					vo.setObjectId(file.getObjectId());
					values.add(vo);
				}
				extras.putParcelable("files", Parcels.wrap(values));
				builder.setExtras(extras);

				showDialog(builder.create(), "delete_file_dlg");
			}
		}
	}

	private void onFolderClick(DecoratedFile wrapper) {
		if(wrapper != null) {
			// The cast relies on isFolder() rows holding a BinderFolder source.
			openFolder((BinderFolder)wrapper.getSource());
		}
	}

	private void onFileClick(DecoratedFile wrapper) {
		// Rows still in progress ignore taps. A file with 2 or more pages opens in the page panel
		// in tile mode; otherwise it opens the page view. Example: 3 pages in mode 1 open the
		// panel, while 3 pages in mode 0, or 1 page, navigate away.
		if(wrapper != null && wrapper.isProgressDone()) {
			EntityBase entity = wrapper.getSource();
			if (entity instanceof BinderFile) {
				BinderFile file = (BinderFile) entity;
				List<BinderPage> pages = file.getPages();
				if (pages != null && pages.size() > 1 && mLastViewMode != 0) {
					if(multiPagesContainer != null) {
						multiPagesContainer.setTag(file);

						// A fresh adapter is made on each open, so a selection from an earlier
						// file does not carry over.
						MultiPagesAdapter adapter = new MultiPagesAdapter(pages, this);
						multiPagesContainer.getRecyclerView().setAdapter(adapter);

						multiPagesContainer.setTitle(wrapper.getName());
						multiPagesContainer.setTitlebarColor(wrapper.getFlagColor());
					}

					switchFilesFlipper(1);
				} else {
					Navigator.navigateToPageView(getActivity(), binderObject, file);
				}
			}
		}
	}

	private void backToParentFolder() {
		if(presenter != null) {
			presenter.backToParentFolder();
		}
	}

	private void openFolder(BinderFolder folder) {
		if(presenter != null) {
			presenter.openFolder(folder);
		}
	}

	private boolean canApplyFolderChange(BinderFolder folder) {
		boolean ret = false;
		// True only for a non-null folder while not selecting.
		if(folder != null && !selectMode) {
			ret = true;
		}
		return ret;
	}

	private boolean canApplyFileChange(BinderFile file) {
		boolean ret = false;
		// True only for a non-null file while not selecting.
		if(file != null && !selectMode) {
			ret = true;
		}
		return ret;
	}

	private void updateEmptyView() {
		// The empty view shows only when there are no rows and the user can write; readers see a
		// blank list. The adapter observer calls this on every insert, removal and full change.
		if(emptyView != null && filesAdapter != null) {
			boolean isEmpty = filesAdapter.getItemCount()==0;
			boolean isWriteAllowed = presenter != null && presenter.canWrite();
			emptyView.setVisibility( (isEmpty && isWriteAllowed)? View.VISIBLE:View.GONE );
		}
	}

	private void showDeleteDialog(final DecoratedFile wrapper) {
		// Stores a folder or file id under "entity"; onClickPositive chooses deleteFolder or
		// deleteFiles by the VO type.
		if(wrapper != null) {
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
			builder.setTitle(R.string.Confirm);
			if(wrapper.isFolder()) {
				builder.setMessage(R.string.Do_you_want_to_delete_the_folder);
			} else {
				builder.setMessage(R.string.Do_you_want_to_delete_the_file);
			}
			builder.setPositiveButton(R.string.Remove, this);
			builder.setNegativeButton(R.string.cancel, this);

			Bundle extras = new Bundle();
			EntityBase src = wrapper.getSource();
			if(src instanceof BinderFolder) {
				BinderFolderVO vo = new BinderFolderVO();
				vo.setItemId(src.getId());
				vo.setObjectId(src.getObjectId());
				extras.putParcelable("entity", Parcels.wrap(vo));
			} else if(src instanceof BinderFile) {
				BinderFileVO  vo = new BinderFileVO();
				vo.setItemId(src.getId());
				vo.setObjectId(src.getObjectId());
				extras.putParcelable("entity", Parcels.wrap(vo));
			}
			builder.setExtras(extras);

			showDialog(builder.create(), "delete_file_dlg");
		}
	}

	private void showRenameDialog(final DecoratedFile wrapper) {
		// The current name goes to "defaultText" for getView to prefill, and the id goes under
		// "entity" as for a delete.
		if(wrapper != null) {
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
			if(wrapper.isFolder()) {
				builder.setTitle(R.string.Rename_Folder);
			} else {
				builder.setTitle(R.string.Rename_File);
			}
			builder.setPositiveButton(R.string.Rename, this);
			builder.setNegativeButton(R.string.cancel, this);
			builder.setView(this);

			Bundle extras = new Bundle();
			extras.putString("defaultText", wrapper.getName());
			EntityBase src = wrapper.getSource();
			if(src instanceof BinderFolder) {
				BinderFolderVO vo = new BinderFolderVO();
				vo.setItemId(src.getId());
				vo.setObjectId(src.getObjectId());
				extras.putParcelable("entity", Parcels.wrap(vo));
			} else if(src instanceof BinderFile) {
				BinderFileVO vo = new BinderFileVO();
				vo.setItemId(src.getId());
				vo.setObjectId(src.getObjectId());
				extras.putParcelable("entity", Parcels.wrap(vo));
			}
			builder.setExtras(extras);

			showDialog(builder.create(), "rename_file_dlg");
		}
	}

	/**************************************************************************
	 *
	 *
	 *
	 *                        Move / Copy operations
	 *
	 *
	 *
	 **************************************************************************/
	private void copyFiles(List<BinderFile> files) {
		// Hands the files to the presenter, then opens the binder chooser for a copy. It passes
		// the source binder, limits the list to folders and offers the current binder; binder
		// creation is offered only when its flag is on. The fragment's own arguments are read
		// here, so they must exist.
		if(presenter != null && files != null) {
			presenter.setCopiedFiles(files);

			Bundle args = new Bundle();
			args.putString("sourceBoardId", getSourceBinderId() );
			args.putString("action_type", "action_copy");
			args.putBoolean("only_show_folders", true);
			args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", true);
            args.putParcelable(UserBinderVO.class.getSimpleName(), super.getArguments().getParcelable(UserBinderVO.class.getSimpleName()));
			args.putInt("action_id", 125);
			UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
					SelectBinderFragment.class.getName(), args, "select_binder_fragment");
		}
	}

	private void copyPages(List<BinderPage> pages) {
		// Same as copyFiles, but with the page action type and action id.
		if(presenter != null && pages != null) {
			presenter.setCopiedPages(pages);

			Bundle args = new Bundle();
			args.putString("sourceBoardId", getSourceBinderId() );
			args.putString("action_type", "action_copy_pages");
			args.putBoolean("only_show_folders", true);
			args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
			args.putBoolean("show_current_binder", true);
			args.putParcelable(UserBinderVO.class.getSimpleName(), super.getArguments().getParcelable(UserBinderVO.class.getSimpleName()));
			args.putInt("action_id", 134);
			UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
					SelectBinderFragment.class.getName(), args, "select_binder_fragment");
		}
	}

	private void moveFiles(List<BinderFile> files) {
		// Unlike copy, move passes no create-binder or current-binder flags.
		if(presenter != null && files != null) {
			presenter.setMovedFiles(files);

			Bundle args = new Bundle();
			args.putString("sourceBoardId", getSourceBinderId() );
			args.putBoolean("only_show_folders", true);
			args.putString("action_type", "action_move_files" );
			args.putParcelable(UserBinderVO.class.getSimpleName(), super.getArguments().getParcelable(UserBinderVO.class.getSimpleName()));
			args.putInt("action_id", 126);
			UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
					SelectBinderFragment.class.getName(), args, "select_binder_fragment");
		}
	}

	private void movePages(List<BinderPage> pages) {
		// Same as moveFiles, but with the page action type and action id.
		if(presenter != null && pages != null) {
			presenter.setMovedPages(pages);

			Bundle args = new Bundle();
			args.putString("sourceBoardId", getSourceBinderId() );
			args.putBoolean("only_show_folders", true);
			args.putString("action_type", "action_move_pages");
			args.putParcelable(UserBinderVO.class.getSimpleName(), super.getArguments().getParcelable(UserBinderVO.class.getSimpleName()));
			args.putInt("action_id", 133);
			UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
					SelectBinderFragment.class.getName(), args, "select_binder_fragment");
		}
	}

	/**
	 * Updates pages container, if the file is opened.
	 */
	private void reloadOpenedPages(BinderFile file) {
		if(multiPagesContainer != null) {
			Object tag = multiPagesContainer.getTag();
			if(tag instanceof BinderFile) {
				BinderFile pageGroup = (BinderFile)tag;
				if(pageGroup != null && pageGroup.equals(file)) {
					RecyclerView view = multiPagesContainer.getRecyclerView();
					RecyclerView.Adapter adapter = view.getAdapter();
					if(adapter instanceof MultiPagesAdapter) {
						MultiPagesAdapter pagesAdapter = (MultiPagesAdapter)adapter;

						List<BinderPage> pages = pageGroup.getPages();
						pagesAdapter.reload(pages);
					}
				}
			}
		}
	}

	private String getSourceBinderId() {
		// Returns null without arguments; when arguments exist, they must hold the UserBinderVO
		// entry.
		String boardId = null;

		if (this.getArguments() != null) {
			Parcelable parcelable = super.getArguments().getParcelable(UserBinderVO.class.getSimpleName());
			UserBinderVO vo = Parcels.unwrap(parcelable);
			UserBinder binder = vo.toUserBinder();
			boardId = binder.getBinderId();
		}

		return boardId;
	}

	@Override
	public void onFileCopySuccess(UserBinder targetBinder) {
		UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);

		if(selectMode) {
			cancelButtonPressed();
		}

		boolean isCurrentBinder = BinderUtil.isSameUserBinder(targetBinder, getUserBinder());
		if (!isCurrentBinder && conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
			conversationDelegate.openTargetBinderAfterCopied(targetBinder);
		}
	}

	@Override
	public void onFileCopyFailed() {
		UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
	}

	@Override
	public void onFileMoveSuccess() {
		UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);

		if(selectMode) {
			cancelButtonPressed();
		}
	}

	@Override
	public void onFileMoveFailed() {
		UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
	}

	private UserBinder getUserBinder() {
		// Null when there are no arguments or they hold no UserBinderVO.
		if (this.getArguments() != null) {
			Parcelable parcelable = super.getArguments().getParcelable(UserBinderVO.class.getSimpleName());
			UserBinderVO vo = Parcels.unwrap(parcelable);
			if (vo != null) {
				return vo.toUserBinder();
			}
		}
		return null;
	}

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String subPath) {
        // Starts the system download of the URL the presenter fetched, into the given subPath.
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMessage) {

    }

	@Override
	public void addPageButtonClicked() {
		hideAddPagePanel();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 118 matches the request in onDownloadRes. A grant retries the download with the
		// still-pending file; a denial leaves pendingDownloadFile set.
		switch (requestCode) {
			case 118: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onDownloadRes();
				}
				break;
			}
			default:
				break;
		}
	}
}
