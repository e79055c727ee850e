/*
 * A popup menu anchored to a view that builds its items from a bit mask of button flags and
 * reports each click, with an attached tag object, to one registered listener. addButtons tests
 * the flags in its own fixed order and hands each set flag to addButton, which appends one menu
 * item whose id is the flag value itself, so onMenuItemClick can pass the id straight back as the
 * button flag. The tag has to be set before addButtons, because the pin and favorite items are
 * only added, and their labels chosen, when the tag is a DecoratedFeed.
 */
package com.belrazo.binder.ui.chat;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;

public class ChatPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * Each flag is a distinct power of two so callers can combine them with bitwise OR, e.g.
     * BTN_SHARE | BTN_DELETE gives 5.
     */
    public static final int BTN_SHARE = 1;
    public static final int BTN_COPY = 2;
    public static final int BTN_DELETE = 4;
    public static final int BTN_ANNOTATE = 8;
    public static final int BTN_COMMENT = 16;
    public static final int BTN_NOTE = 32;

    public static final int BTN_MEET = 64;
    public static final int BTN_TODO = 128;
    public static final int BTN_ROTATE = 256;
    public static final int BTN_DOWNLOAD = 512;
    public static final int BTN_EDIT = 1024;
    public static final int BTN_SAVE_TO_ALBUM = 2048;
    public static final int BTN_PIN = 4096;
    public static final int BTN_FAVORITE = 8192;
    public static final int BTN_PLAY = 16384;
    public static final int BTN_COPY_ADDRESS = 32768;

    /**
     * Passed back with every click and read by addButton to decide whether, and with which label,
     * the pin and favorite items appear.
     */
    private Object tag = null;
    private OnPopupButtonsListener listener = null;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public interface OnPopupButtonsListener {
        public void onButtonClick(int btnId, Object tag);
    }

    /**
     * Registering itself as the click listener routes every item click through onMenuItemClick.
     */
    public ChatPopupMenu(View anchor) {
        super(anchor.getContext(), anchor);
        super.setOnMenuItemClickListener(this);
    }

    public void setListener(OnPopupButtonsListener listener) {
        this.listener = listener;
    }

    /**
     * Menu order follows the order of these checks, not the flag values: a mask of 4 | 1 = 5
     * yields Share first, then Delete. Each call appends items, so calling it twice adds them
     * again.
     */
    public void addButtons(int buttonsBit) {
        if ((buttonsBit & BTN_FAVORITE) != 0) {
            addButton(BTN_FAVORITE);
        }

        if ((buttonsBit & BTN_COPY_ADDRESS) != 0) {
            addButton(BTN_COPY_ADDRESS);
        }

        if ((buttonsBit & BTN_SHARE) != 0) {
            addButton(BTN_SHARE);
        }
        if ((buttonsBit & BTN_COPY) != 0) {
            addButton(BTN_COPY);
        }
        if ((buttonsBit & BTN_SAVE_TO_ALBUM) != 0) {
            addButton(BTN_SAVE_TO_ALBUM);
        }

        // The to-do item needs both the flag and branding support, and download needs the download
        // manager to be enabled; otherwise the flag is ignored.
        if ((buttonsBit & BTN_TODO) != 0 && Branding.getInstance().hasTodo()) {
            addButton(BTN_TODO);
        }
        if ((buttonsBit & BTN_DOWNLOAD) != 0 && UIDevice.isDownloadManagerEnabled(ApplicationDelegate.getContext())) {
            addButton(BTN_DOWNLOAD);
        }

        if ((buttonsBit & BTN_PIN) != 0) {
            addButton(BTN_PIN);
        }
        if ((buttonsBit & BTN_DELETE) != 0) {
            addButton(BTN_DELETE);
        }
        if ((buttonsBit & BTN_ANNOTATE) != 0) {
            addButton(BTN_ANNOTATE);
        }
        if ((buttonsBit & BTN_EDIT) != 0) {
            addButton(BTN_EDIT);
        }
        if ((buttonsBit & BTN_COMMENT) != 0) {
            addButton(BTN_COMMENT);
        }
        if ((buttonsBit & BTN_MEET) != 0) {
            addButton(BTN_MEET);
        }
        if ((buttonsBit & BTN_PLAY) != 0) {
            addButton(BTN_PLAY);
        }
    }

    /**
     * Every item is added in group 0 with order 0, so the menu keeps insertion order; the item id
     * equals the flag so clicks can be mapped back.
     */
    private void addButton(int buttonsBit) {
        switch (buttonsBit) {
            case BTN_COPY_ADDRESS:
                super.getMenu().add(0, BTN_COPY_ADDRESS, 0, R.string.copy_address);
                break;
            case BTN_SHARE:
                super.getMenu().add(0, BTN_SHARE, 0, R.string.Share);
                break;
            case BTN_COPY:
                super.getMenu().add(0, BTN_COPY, 0, R.string.Copy_to);
                break;
            case BTN_SAVE_TO_ALBUM:
                super.getMenu().add(0, BTN_SAVE_TO_ALBUM, 0, R.string.Save_to_Album);
                break;
            case BTN_DELETE:
                super.getMenu().add(0, BTN_DELETE, 0, R.string.Delete);
                break;
            case BTN_ANNOTATE:
                super.getMenu().add(0, BTN_ANNOTATE, 0, R.string.Annotation);
                break;
            case BTN_COMMENT:
                super.getMenu().add(0, BTN_COMMENT, 0, R.string.Comments);
                break;
            case BTN_EDIT:
                super.getMenu().add(0, BTN_EDIT, 0, R.string.Edit);
                break;
            case BTN_MEET:
                super.getMenu().add(0, BTN_MEET, 0, R.string.Meet);
                break;
            case BTN_TODO:
                super.getMenu().add(0, BTN_TODO, 0, R.string.Add_a_To_Do);
                break;
            case BTN_ROTATE:
                super.getMenu().add(0, BTN_ROTATE, 0, R.string.Rotate);
                break;
            case BTN_DOWNLOAD:
                super.getMenu().add(0, BTN_DOWNLOAD, 0, R.string.Download);
                break;
            case BTN_PIN:
                // The label toggles on the feed's current state: an already pinned feed gets the
                // unpin text. Without a DecoratedFeed tag no pin item is added at all.
                if (tag instanceof DecoratedFeed) {
                    super.getMenu().add(0, BTN_PIN, 0, ApplicationDelegate.getString(((DecoratedFeed) tag).getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
                }
                break;
            case BTN_FAVORITE:
                if (tag instanceof DecoratedFeed) {
                    super.getMenu().add(0, BTN_FAVORITE, 0, ((DecoratedFeed) tag).getOriginalFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite);
                }
                break;
            case BTN_PLAY:
                super.getMenu().add(0, BTN_PLAY, 0, R.string.Play);
                break;
            // Values that are not a single known flag add nothing.
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (listener != null) {
            listener.onButtonClick(item.getItemId(), tag);
        }
        return true;
    }
}
