/*
 * Hosts an HTML note editor inside a WebView: it loads the note's HTML, injects the editor.js
 * asset after each page load, and sends formatting to the page by calling mx_editor.execCommand
 * from the toolbar buttons. Page script calls back through the HtmlEditor bridge to report active
 * commands, which highlight or disable buttons; to ask for the keyboard; and to hand back the
 * page's HTML. Saving is a round trip: updateModel asks the page for its HTML, and saveHtml stores
 * it in htmlContent. When the Done button has set saveAndExit, saveHtml also writes the note to a
 * cache file and finishes the host with a result intent. Static launchers pack the action type,
 * content and parcelled folder, binder or page into the arguments that onCreate and the save path
 * read back.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileNameCleaner;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Fragment to create a web doc.
 */
public class WEditorFragment extends MvpFragment<WEditorPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, WEditorView {
    public static final String FRAGMENT_TAG = "WEditorFragment";
    public final static String ACTION_CREATE_WEB_NOTE = "com.belrazo.action.CREATE_WEB_NOTE";
    public final static String ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET = "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET";
    public final static String ACTION_UPDATE_WEB_NOTE = "com.belrazo.action.UPDATE_WEB_NOTE";
    /**
     * Extra key for the saved file's base name in the result intent; the same string keys the file
     * name in the handler message bundle.
     */
    public final static String ARG_FILE_NAME = "file_name";

    private static Logger LOG = LoggerFactory.getLogger(WEditorFragment.class);
    /**
     * Every toolbar button that onCreateView styles, registers for clicks and maps to an editor
     * command; an id without a branch in that mapping chain gets no command.
     */
    private final static int[] buttonIds = {R.id.cw_btn_h1, R.id.cw_btn_h2,
            R.id.cw_btn_unordered_list, R.id.cw_btn_ordered_list,
            R.id.cw_btn_fg_color, R.id.cw_btn_bg_color,
            R.id.cw_btn_bold, R.id.cw_btn_italic, R.id.cw_btn_strike_through, R.id.cw_btn_underline,
            R.id.cw_btn_hr,
            R.id.cw_btn_left_align, R.id.cw_btn_center_align, R.id.cw_btn_right_align, R.id.cw_btn_full_align,
            R.id.cw_btn_indent, R.id.cw_btn_outdent,
            R.id.cw_btn_link};

    /**
     * Commands whose reported state never highlights a button in updateButtonStates, even though
     * each has a mapped button.
     */
    private final static List<String> formatCommands = Arrays.asList(new String[]{"h1", "h2", "justifyLeft", "justifyCenter", "justifyRight", "justifyFull"});
    private WEditorPresenter presenter;
    /**
     * Set only by the Done button; saveHtml then writes the note and exits, and saveWebDoc clears
     * it again.
     */
    private boolean saveAndExit = false;
    /**
     * Cleared by saveHtml; updateModelSync polls it to learn that the page has delivered its HTML.
     */
    private boolean waitingForHtml = false;
    // record if foreground/background color is set
    private int foregroundColor, backgroundColor;
    /**
     * LightingColorFilter multiplies each RGB channel by the first value and adds the second,
     * keeping alpha; a multiplier with zero RGB wipes the icon's own colour, so every opaque pixel
     * becomes 0x0D6FC7 here and 0x888888 with the disabled filter below.
     */
    private LightingColorFilter enabledColorFilter = new LightingColorFilter(0xFF000000, 0x000D6FC7);
    private LightingColorFilter disabledColorFilter = new LightingColorFilter(0xFF000000, 0x00888888);
    /**
     * Filled in onCreateView; updateButtonStates looks up the heading buttons here by id.
     */
    private Map<Integer, ImageButton> buttonsById = new HashMap<Integer, ImageButton>();
    /**
     * Resolved from the theme in onCreateView; its resourceId is the default background that
     * updateButtonStates restores before highlighting again.
     */
    TypedValue selectableItemBackground;
    private MXWebView webView;
    /**
     * Latest HTML known to the fragment, replaced wholesale on each saveHtml callback and read
     * through getHtmlContent, which turns null into an empty string.
     */
    private String htmlContent;
    /**
     * Set by updateModel so that the next setHtmlContent reloads the WebView once with the
     * returned HTML; cleared right there.
     */
    private boolean reloadPending = false;
    /**
     * Taken from the arguments in onCreate and passed to presenter.createWebFile for a new note;
     * cleanup sets it to null.
     */
    private BinderFolder binderFolder;
    /**
     * Becomes true once returned HTML differs in visible text from the stored HTML, and stays true
     * until cleanup; saveHtml uses it to choose between writing the file and finishing with no
     * result.
     */
    public boolean isDirty = false;

    /**
     * Receives the message saveWebDoc posts for a newly created note and hands the cached file's
     * path and base name to the presenter; any other action type is ignored, as is every message
     * while no presenter exists.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String actionType = data.getString("action_type");
            String path = data.getString("path");
            String fileName = data.getString("file_name");
            if (ACTION_CREATE_WEB_NOTE.equals(actionType) && presenter != null) {
                presenter.createWebFile(binderFolder, path, fileName, 0, 0, null);
            }
        }

    };

    @Override
    public void onResume() {
        LOG.debug("onResume");
        // Reloads the stored HTML on every resume, so the page shows what the last save captured;
        // each load ends in onPageFinished, which injects the editor script again.
        webView.loadDataWithBaseURL(null, getHtmlContent(), "text/html", "utf-8", null);
        super.onResume();
    }

    @Override
    public void onPause() {
        LOG.debug("onPause");
        // Starts an asynchronous save so the HTML is captured as the fragment leaves the screen;
        // the result arrives later through saveHtml.
        updateModel();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AndroidUtils.hideSoftKeyboard(getActivity(), webView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing content becomes an empty string, so the first page load shows a blank note.
        String content = super.getArguments().getString("action_content");
        if (content == null) {
            content = "";
        }
        setHtmlContent(content);
        // Folder and binder arrive wrapped by Parceler; either may be absent, leaving binderFolder
        // or userBinder null.
        BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
        if (binderFolderVO != null) {
            binderFolder = binderFolderVO.toBinderFolder();
        }
        UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        UserBinder userBinder = null;
        if (userBinderVO != null) {
            userBinder = userBinderVO.toUserBinder();
        }

        // The presenter exists from onCreate on; onCreateView later attaches this view to it
        // through onViewCreate.
        presenter = new WEditorPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_we_editor, container, false);
        webView = (MXWebView) rootView.findViewById(R.id.cw_wv_editor);

        // Each button gets the blue tint, a 40 dp width (80 px at density 2.0), this fragment as
        // click listener, and an entry in commandsById naming the command it sends.
        for (int id : buttonIds) {
            final ImageButton btn = (ImageButton) rootView.findViewById(id);
            btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            btn.setColorFilter(enabledColorFilter);
            btn.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            btn.requestLayout();
            btn.setOnClickListener(this);
            buttonsById.put(id, btn);
            if (id == R.id.cw_btn_h1) {
                commandsById.put(id, "h1");
            } else if (id == R.id.cw_btn_h2) {
                commandsById.put(id, "h2");
            } else if (id == R.id.cw_btn_unordered_list) {
                commandsById.put(id, "insertUnorderedList");
            } else if (id == R.id.cw_btn_ordered_list) {
                commandsById.put(id, "insertOrderedList");
            } else if (id == R.id.cw_btn_fg_color) {
                commandsById.put(id, "foreColor");
            } else if (id == R.id.cw_btn_bg_color) {
                commandsById.put(id, "hiliteColor");
            } else if (id == R.id.cw_btn_bold) {
                commandsById.put(id, "bold");
            } else if (id == R.id.cw_btn_italic) {
                commandsById.put(id, "italic");
            } else if (id == R.id.cw_btn_strike_through) {
                commandsById.put(id, "strikeThrough");
            } else if (id == R.id.cw_btn_underline) {
                commandsById.put(id, "underline");
            } else if (id == R.id.cw_btn_hr) {
                commandsById.put(id, "insertHorizontalRule");
            } else if (id == R.id.cw_btn_left_align) {
                commandsById.put(id, "justifyLeft");
            } else if (id == R.id.cw_btn_center_align) {
                commandsById.put(id, "justifyCenter");
            } else if (id == R.id.cw_btn_right_align) {
                commandsById.put(id, "justifyRight");
            } else if (id == R.id.cw_btn_full_align) {
                commandsById.put(id, "justifyFull");
            } else if (id == R.id.cw_btn_indent) {
                commandsById.put(id, "indent");
            } else if (id == R.id.cw_btn_outdent) {
                commandsById.put(id, "outdent");
            } else if (id == R.id.cw_btn_link) {
                // The link button's command is recorded, but onClick opens the link dialog instead
                // of sending it; the entry still lets updateButtonStates highlight the button when
                // the page reports insertHtml.
                commandsById.put(id, "insertHtml");
            }
        }

        // list buttons are not highlighted by command state
        for (Integer id : commandsById.keySet()) {
            // Builds the reverse map used for highlighting, from command name to button, e.g. bold
            // to cw_btn_bold.
            int key = id;
            if (key != R.id.cw_btn_ordered_list && key != R.id.cw_btn_unordered_list) {
                buttonsByCommand.put(commandsById.get(key), buttonsById.get(key));
            }
        }

        WebSettings settings = webView.getSettings();
        // Script must be enabled for the injected editor.js and the HtmlEditor bridge to work;
        // pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLightTouchEnabled(true);

        // Exposes CWJavaScriptInterface to page script as window.HtmlEditor, the name the save
        // scripts in this class call.
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");
        webView.setWebViewClient(new EditorWebViewClient());
        selectableItemBackground = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableItemBackground, true);
        presenter.onViewCreate(this);
        return rootView;
    }

    public void updateModel() {
        reloadPending = true;
        // Asks the page to pass its whole html element back through HtmlEditor.saveHtml; the
        // evaluation callback only logs, since the HTML itself arrives through saveHtml, and
        // reloadPending makes that arrival reload the WebView.
        runJavascriptWithCallback("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                logSaveDone(s);
            }

            public void logSaveDone(String s) {
                LOG.debug("saveHtml done.");
            }
        });
    }

    /**
     * Blocks the calling thread, polling every 50 ms, until saveHtml clears waitingForHtml; an
     * interrupt also ends the wait, possibly before the HTML has arrived. Bridge methods run on a
     * WebView thread rather than the caller's, so saveHtml can clear the flag while this loop
     * sleeps.
     */
    public void updateModelSync() {
        waitingForHtml = true;
        runJavascriptWithCallback("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", null);

        while (waitingForHtml) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                waitingForHtml = false;
                LOG.error("updateModelSync", e);
            }
        }
    }

    private void runJavascript(String jsString) {
        runJavascriptWithCallback(jsString, null);
    }

    private void runJavascriptWithCallback(String jsString, ValueCallback<String> callback) {
        LOG.debug("runJavascriptCode: {}", jsString);
        // From KitKat on, evaluateJavascript runs the code and can pass its result to the
        // callback; older versions only take a javascript: URL, so there the callback is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsString, callback);
        } else {
            webView.loadUrl("javascript:" + jsString);
        }
    }

    class EditorWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation the page starts, such as a tapped link, so
            // the editor document is never replaced.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each load, including reloads from onResume and setHtmlContent: reads the
            // editor.js asset line by line, joins the lines with newlines so line comments and
            // statements stay apart, and injects the script through a javascript: URL.
            StringBuilder sb = new StringBuilder();
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                inputStream = view.getContext().getAssets().open("editor.js");
                bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                view.loadUrl("javascript:" + sb.toString());
            } catch (IOException e) {
                LOG.error("Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    LOG.error("onPageFinished()", e);
                }
            }

            // Called after the injection, whether or not the asset could be read.
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }
    }

    private void showKeyboardDelayed() {
        // need to requestFocusFromTouch();
        webView.requestFocusFromTouch();
        // The WebView first takes focus as a touch would, and the keyboard request is posted on it
        // 200 ms later.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showSoftKeyboard(getActivity(), webView);
            }
        }, 200);
    }

    /**
     * force always shows the keyboard; otherwise, from KitKat on it is shown only when the last
     * clicked button was a colour button, and below KitKat it is always shown.
     */
    private void showKeyboardIfNeeded(boolean force) {
        // force show the keyboard
        if (force) {
            showKeyboardDelayed();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (currentButtonId == R.id.cw_btn_fg_color || currentButtonId == R.id.cw_btn_bg_color) {
                showKeyboardDelayed();
            }
        } else {
            showKeyboardDelayed();
        }
    }

    /**
     * Methods marked JavascriptInterface are called from page script on a WebView background
     * thread, not the UI thread, so those that touch views move their work over with
     * runOnUiThread.
     */
    class CWJavaScriptInterface {
        private Context activityContext;

        CWJavaScriptInterface(Context context) {
            activityContext = context;
        }

        @JavascriptInterface
        public void showIME(final boolean force) {
            // Skipped once the fragment is detached, so nothing is posted to its former activity.
            if (!isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboardIfNeeded(force);
                    }
                });
            }
        }

        @JavascriptInterface
        public void saveHtml(final String htmlContent) {
            // Runs on the bridge thread each time the page returns its HTML. The dirty check
            // compares only the visible text from Jsoup, so a change to markup alone, such as
            // making a word bold, leaves isDirty as it was; it reads the old content, so it must
            // come before setHtmlContent.
            if (!isDirty && htmlContent != null
                    && !extractText(htmlContent).equals(extractText(getHtmlContent()))) {
                isDirty = true;
            }
            LOG.debug("set html: {}", htmlContent);
            setHtmlContent(htmlContent);
            waitingForHtml = false;

            // With saveAndExit set by Done, a changed note is written by saveWebDoc and an
            // unchanged one finishes with RESULT_CANCELED and no data.
            if (saveAndExit) {
                if (isDirty)
                    saveWebDoc();
                else
                    finishWithResult(null);
            }
        }

        @JavascriptInterface
        public void updateButtonStatus(final String enabledCommands, final int posFromJS) {
            if (!isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateButtonStates(enabledCommands);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            checkCursor(posFromJS);
                        }
                    }
                });
            }
        }

        /**
         * When the native caret is collapsed and sits before the position the script reports, it
         * jumps to the end of the editable: length 12, caret 3 and script position 7 move both
         * ends to 12. A non-empty selection is left alone.
         */
        private void checkCursor(int posFromJS) {
            if (!(webView == null || webView.inputConnection == null || webView.inputConnection.getEditable() == null)) {
                int length = webView.inputConnection.getEditable().length();
                int cursorStart = Selection.getSelectionStart(webView.inputConnection.getEditable());
                int cursorEnd = Selection.getSelectionEnd(webView.inputConnection.getEditable());

                // no need to worry if the selection length > 0
                if (cursorStart == cursorEnd && cursorStart < posFromJS) {
                    LOG.debug("Adjust the position from {} to {}", cursorStart, length);
                    webView.inputConnection.setSelection(length, length);
                }
            }
        }
    }

    /**
     * Id of the last clicked view; the colour picker's callback and showKeyboardIfNeeded read it
     * later, so it must be set before either runs.
     */
    private int currentButtonId;

    @Override
    public void onClick(View v) {
        currentButtonId = v.getId();
        if (currentButtonId == R.id.cw_btn_fg_color) {
            // foreground
            showColorPicker();
        } else if (currentButtonId == R.id.cw_btn_bg_color) {
            // background
            showColorPicker();
        } else if (currentButtonId == R.id.cw_btn_link) {
            showLinkDialog();
        } else if (v.getId() == R.id.btn_right_text) {
            // The Done button only sets saveAndExit and starts the save; the exit happens in
            // saveHtml once the HTML returns.
            saveAndExit = true;
            updateModel();
        } else {
            // Every other button sends its mapped command, e.g. cw_btn_bold runs
            // mx_editor.execCommand('bold').
            runJavascript("mx_editor.execCommand('" + commandsById.get(currentButtonId) + "');");
        }
    }

    private void showColorPicker() {
        int initialColor;
        // A stored colour of 0 counts as unset, so the picker opens on white for highlighting and
        // black for text; after a pick it opens on the last colour chosen for that button.
        if (currentButtonId == R.id.cw_btn_bg_color) {
            initialColor = backgroundColor == 0 ? 0xFFFFFFFF : backgroundColor;
        } else if (currentButtonId == R.id.cw_btn_fg_color) {
            initialColor = foregroundColor == 0 ? 0xFF000000 : foregroundColor;
        } else {
            initialColor = 0;
        }

        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(getActivity(), initialColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        // cancel was selected by the user
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // Alpha is dropped and the rest written as six hex digits, so 0xFF0D6FC7
                        // becomes #0D6FC7; the chosen colour is kept so the picker reopens on it.
                        String hexColor = String.format("#%06X", (0xFFFFFF & color));
                        if (currentButtonId == R.id.cw_btn_fg_color) {
                            foregroundColor = color;
                            runJavascript("mx_editor.execCommand('foreColor', '" + hexColor + "');");
                        } else if (currentButtonId == R.id.cw_btn_bg_color) {
                            backgroundColor = color;
                            runJavascript("mx_editor.execCommand('hiliteColor', '" + hexColor + "');");
                        }
                    }
                });
        colorPicker.show();
    }

    public void insertLink(String URL, String title) {
        // Both values are HTML-encoded before the anchor is built; String.valueOf turns a null URL
        // into the text null, and an empty title makes the encoded URL the link text. URL a&b with
        // no title gives an anchor whose href and text are both a&amp;b. The markup is then
        // escaped for a single-quoted script literal.
        String href = TextUtils.htmlEncode(String.valueOf(URL));
        String text = TextUtils.isEmpty(title) ? href : TextUtils.htmlEncode(title);
        String html = "<a href=\"" + href + "\">" + text + "</a>";
        runJavascript("mx_editor.execCommand('insertHTML', '" + escapeJsString(html) + "');");
    }

    /**
     * Keeps ASCII letters, digits and spaces and writes every other UTF-16 unit as a backslash-u
     * escape of four hex digits, so quotes, backslashes and line breaks cannot end the
     * single-quoted literal it goes into; '<' (0x3C) becomes backslash, u, 003C, and a surrogate
     * pair becomes two escapes that the script joins back.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04X", (int) c));
            }
        }
        return sb.toString();
    }

    private void showLinkDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Create and show the dialog
        WELinkDialogFragment.newInstance(this).show(ft, "link_edit_dialog");
    }


    /**
     * Declared below its first use but initialised with the object, before onCreateView fills it;
     * maps each toolbar button id to the command name onClick sends.
     */
    private Map<Integer, String> commandsById = new HashMap<Integer, String>();

    /**
     * commandsById reversed, without the two list buttons; only buttons in this map ever get
     * highlighted.
     */
    private Map<String, ImageButton> buttonsByCommand = new HashMap<String, ImageButton>();

    /**
     * Resets all highlightable buttons to the default background and re-enables h1 and h2, then
     * applies the reported commands: a list command disables and greys both heading buttons, and
     * any command outside formatCommands with a mapped button gets the rounded background.
     * bold,insertOrderedList highlights Bold and disables the headings; an empty string splits
     * into one empty command that matches nothing, leaving everything reset.
     */
    private void updateButtonStates(String enabledCommands) {
        LOG.debug(enabledCommands);
        String[] commands = enabledCommands.split(",");

        for (ImageButton btn : buttonsByCommand.values()) {
            btn.setBackgroundResource(selectableItemBackground.resourceId);
        }
        buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h1).setColorFilter(enabledColorFilter);
        buttonsById.get(R.id.cw_btn_h2).setColorFilter(enabledColorFilter);

        for (String command : commands) {
            if (command.equals(commandsById.get(R.id.cw_btn_ordered_list))
                    || command.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h2).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h1).setColorFilter(disabledColorFilter);
                buttonsById.get(R.id.cw_btn_h2).setColorFilter(disabledColorFilter);
            }

            if (!formatCommands.contains(command)) {
                ImageButton btn = buttonsByCommand.get(command);
                if (btn != null)
                    btn.setBackgroundResource(R.drawable.we_round_corner_bg);
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // The title comes from the arguments, which only editWebNote sets, with the Note
                // string as fallback; the right button shows Done in bold and the left one is
                // hidden.
                String title = getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Note);
                }

                actionbar.showRightButtonAsBold(R.string.Done);
                actionbar.hideLeftButton();
                actionbar.setTitle(title);
            }
        };
    }

    /**
     * The saved file gets a body without the editable flag; only this exact spelling of the
     * attribute is replaced.
     */
    private String removeBodyEditable(String content) {
        return content.replace("<body contenteditable=\"true\">", "<body>");
    }

    private String ensureHtmlMarker(String content) {
        // Prefixes the fixed comment marker unless it already occurs anywhere in the content, so
        // repeated saves add it only once.
        if (content.indexOf("<!--WEBDOCFORMOXTRA-->") == -1) {
            content = "<!--WEBDOCFORMOXTRA-->" + content;
        }
        return content;
    }

    /**
     * Jsoup's text() gives the parsed document's visible text with whitespace normalized; used for
     * the dirty check and for naming.
     */
    private String extractText(String htmlContent) {
        return Jsoup.parse(htmlContent).text();
    }

    /**
     * A title from the arguments is cleaned and gets .html unless it already ends so in any case:
     * Plan gives Plan.html, A.HTML stays. Without a title, the first body child with non-blank
     * text names the file, trimmed and cut to 50 characters before cleaning. If no child has text,
     * the name is Note, a 14-digit local timestamp and .html.
     */
    private String resolveFileName(String htmlContent) {
        String name = getTitle();
        if (TextUtils.isEmpty(name)) {
            Element body = Jsoup.parse(htmlContent).body();
            for (Node childNode : body.childNodes()) {
                if (!TextUtils.isEmpty(childNode.toString())) {
                    String text = extractText(childNode.toString());
                    if (text != null && !TextUtils.isEmpty(text.trim())) {
                        name = text.trim();
                        if (name.length() > 50) {
                            name = name.substring(0, 50);
                        }
                        return FileNameCleaner.cleanFileName(name) + ".html";
                    }
                }
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date();
            name = "Note" + formatter.format(now) + ".html";
        } else {
            name = FileNameCleaner.cleanFileName(name);
            if (!name.toLowerCase().endsWith(".html")) {
                name += ".html";
            }
        }
        return name;
    }

    private void saveWebDoc() {
        // Cleared first so a later saveHtml callback does not write again.
        saveAndExit = false;

        FileOutputStream fos = null;
        boolean written = false;
        // The file goes into the app cache directory under resolveFileName's name; an existing
        // file of that name is overwritten.
        File cacheFile = new File(ApplicationDelegate.getContext().getCacheDir(), resolveFileName(getHtmlContent()));
        try {
            fos = new FileOutputStream(cacheFile);
            String htmlContent = removeBodyEditable(getHtmlContent());
            // Bytes use the platform default charset; the stored HTML loses the editable flag and
            // gains the marker before writing.
            fos.write(ensureHtmlMarker(htmlContent).getBytes());
            written = true;
        } catch (IOException ex) {
            LOG.error("Error when saveWebDoc", ex);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    LOG.error("Error when saveWebDoc - finally", ex);
                    // A failed close counts as not written, so the caller gets the discard result
                    // instead of the file.
                    written = false;
                }
            }

            Intent resultIntent = new Intent();
            String action = getActionType();
            // Only a written file with a known action fills in the action: an update returns the
            // original arguments, including any entity and title, and a new note also posts a
            // message so the handler asks the presenter to create the file. The live-meet action
            // only sets the intent action.
            if (written && !TextUtils.isEmpty(action)) {
                if (ACTION_UPDATE_WEB_NOTE.equals(action)) {
                    resultIntent.putExtras(super.getArguments());
                } else if (ACTION_CREATE_WEB_NOTE.equals(action)) {
                    Bundle data = new Bundle();
                    data.putString("path", cacheFile.getAbsolutePath());
                    data.putString("file_name", FilenameUtils.getBaseName(cacheFile.getName()));
                    data.putString("action_type", ACTION_CREATE_WEB_NOTE);
                    Message msg = new Message();
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
                resultIntent.setAction(action);
            }
            // Data and file-name extra are set in every case; the extra is the name without
            // extension, so Plan.html gives Plan.
            resultIntent.setData(Uri.fromFile(cacheFile));
            resultIntent.putExtra(ARG_FILE_NAME, FilenameUtils.getBaseName(cacheFile.getName()));
            if (written) {
                finishWithResult(resultIntent);
            } else {
                // Nothing was saved; as on a discard, the original arguments go back so the caller
                // can release the note's editor lock.
                discardChanges();
            }
        }
    }

    private void finishWithResult(Intent data) {
        // A null intent finishes with RESULT_CANCELED, any other with RESULT_OK.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    public void discardChanges() {
        // Always reports RESULT_CANCELED with the update action and a copy of the original
        // arguments, whatever action opened the editor.
        Intent resultIntent = new Intent();
        resultIntent.putExtras(super.getArguments());
        resultIntent.setAction(ACTION_UPDATE_WEB_NOTE);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, resultIntent);
    }

    /**
     * Builds the same arguments as createWebNote but with the live-meet action, which saveWebDoc
     * passes through as the result action without posting a create message. Folder and binder are
     * copied into value objects and wrapped with Parceler so onCreate can unwrap them.
     */
    public static void createWebNoteForLiveMeet(Context ctx, Fragment fragment, int requestCode, BinderFolder folder, UserBinder userBinder) {
        Bundle data = new Bundle();
        data.putString("action_content", "");
        data.putString("action_type", ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET);
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            Parcelable p = Parcels.wrap(folderVO);
            data.putParcelable("BinderFolderVO", p);
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            Parcelable p = Parcels.wrap(userBinderVO);
            data.putParcelable("UserBinderVO", p);
        }
        UIDevice.showAdaptiveUIForResult(ctx, fragment, requestCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY), WEditorFragment.class.getName(), data, FRAGMENT_TAG);
    }

    /**
     * Opens an empty editor for a new note; saving it returns the file and also has the presenter
     * create it in the given folder.
     */
    public static void createWebNote(Context ctx, Fragment fragment, int requestCode, BinderFolder folder, UserBinder userBinder) {
        Bundle data = new Bundle();
        data.putString("action_content", "");
        data.putString("action_type", ACTION_CREATE_WEB_NOTE);
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            Parcelable p = Parcels.wrap(folderVO);
            data.putParcelable("BinderFolderVO", p);
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            Parcelable p = Parcels.wrap(userBinderVO);
            data.putParcelable("UserBinderVO", p);
        }
        UIDevice.showAdaptiveUIForResult(ctx, fragment, requestCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY), WEditorFragment.class.getName(), data, FRAGMENT_TAG);
    }

    /**
     * Opens the editor on existing content under the update action; null or empty content opens
     * nothing. The page value object is stored as entity and comes back in the result, since the
     * update result copies all arguments.
     */
    public static void editWebNote(Context ctx, Fragment fragment, int requestCode, String title, String content, BinderPageVO binderPageVO) {
        if (!TextUtils.isEmpty(content)) {
            Bundle data = new Bundle();
            data.putString("action_type", ACTION_UPDATE_WEB_NOTE);
            data.putString("title", title);
            data.putString("action_content", content);
            if (binderPageVO != null) {
                Parcelable p = Parcels.wrap(binderPageVO);
                data.putParcelable("entity", p);
            }
            UIDevice.showAdaptiveUIForResult(ctx, fragment, requestCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY), WEditorFragment.class.getName(), data, FRAGMENT_TAG);
        }
    }

    private String getActionType() {
        // Both getters return null when the fragment has no arguments or the key is absent.
        return super.getArguments() == null ? null : super.getArguments().getString("action_type");
    }

    private String getTitle() {
        return super.getArguments() == null ? null : super.getArguments().getString("title");
    }

    public String getHtmlContent() {
        return htmlContent == null ? "" : htmlContent;
    }

    public synchronized void cleanup() {
        // Clears the folder a pending create would use and resets the dirty flag.
        binderFolder = null;
        isDirty = false;
    }

    /**
     * Stores the HTML and, only after updateModel set reloadPending, reloads the shown WebView
     * with it once; the load is posted through the handler so it runs on the handler's thread
     * instead of the bridge thread that calls saveHtml.
     */
    private void setHtmlContent(String mHtmlContent) {
        this.htmlContent = mHtmlContent;

        if (reloadPending) {
            reloadPending = false;
            if (webView != null && webView.isShown()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null)
                            webView.loadDataWithBaseURL(null, getHtmlContent(), "text/html", "utf-8", null);
                    }
                });
            }
        }

    }
}
