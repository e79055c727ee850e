/*
 * Wraps a binder folder, file or page, or stands alone as a named section header, so that one type
 * can describe every row of a file list. The wrap factories set the source and return null for
 * null input, while newSection builds a row that has a name and no source. The getters branch on
 * the runtime type of the source to supply a display name, thumbnail, update time, progress and
 * page type. Each of these has a fallback for sources that lack that data.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.util.BinderPageUtil;

public class DecoratedFile<T extends EntityBase> {

    private T source;

    /**
     * Set only by wrap(BinderFolder) and by newSection; wrapping a file or a page leaves it false.
     */
    private boolean folder;

    private boolean section;

    /**
     * When non-empty, this explicit name overrides any name derived from the source in getName().
     */
    private String name;

    private int flagColor;

    private DecoratedFile() {
    }

    private DecoratedFile(String name) {
        super();
        this.name = name;
    }

    public static DecoratedFile newSection(String name, boolean folder) {
        DecoratedFile ret = new DecoratedFile(name);
        ret.setSection(true);
        ret.setFolder(folder);
        return ret;
    }

    public int getFlagColor() {
        return flagColor;
    }

    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    public static DecoratedFile wrap(BinderFolder folder) {
        DecoratedFile decorated = null;
        if (folder != null) {
            decorated = new DecoratedFile();
            decorated.setFolder(true);
            decorated.source = folder;
        }

        return decorated;
    }

    public static DecoratedFile wrap(BinderFile file) {
        DecoratedFile decorated = null;
        if (file != null) {
            decorated = new DecoratedFile();
            decorated.source = file;
        }

        return decorated;
    }

    public static DecoratedFile wrap(BinderPage page) {
        DecoratedFile decorated = null;
        if (page != null) {
            decorated = new DecoratedFile();
            decorated.source = page;
        }

        return decorated;
    }

    /**
     * Only folders and files report an update time. Pages, sections and a zero timestamp all fall
     * back to the current clock, so the result is never 0.
     */
    public long getUpdatedTime() {
        long updated = 0;
        if (source instanceof BinderFolder) {
            updated = ((BinderFolder) source).getUpdatedTime();
        } else if (source instanceof BinderFile) {
            updated = ((BinderFile) source).getUpdatedTime();
        }
        if (updated == 0)
            updated = System.currentTimeMillis();
        return updated;
    }

    /**
     * A file shows its first page's thumbnail and a page shows its own. Folders, sections and
     * files with no first page give null.
     */
    public String getThumbnailPath() {
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            BinderPage firstPage = file.getFirstPage();
            if (firstPage != null) {
                return firstPage.getThumbnailPath();
            }
        } else if (source instanceof BinderPage) {
            return ((BinderPage) source).getThumbnailPath();
        }
        return null;
    }

    public BinderResource getOriginalResource() {
        BinderResource resource = null;
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            resource = file.getOriginalResource();
        }
        return resource;
    }

    public T getSource() {
        return source;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /**
     * An explicit non-empty name wins; otherwise the source supplies the name. A file with an
     * empty name borrows the default name of its first page, or gets "" when it has none. A
     * section with no name gets "". Values from page and folder sources are returned as given,
     * without the "" fallback.
     */
    public String getName() {
        String ret = null;
        if (!TextUtils.isEmpty(this.name)) {
            ret = this.name;
        } else if (source instanceof BinderPage) {
            ret = BinderPageUtil.getDefaultFileName((BinderPage) source);
        } else if (source instanceof BinderFolder) {
            ret = ((BinderFolder) source).getName();
        } else if (source instanceof BinderFile) {
            ret = ((BinderFile) source).getName();
            if (TextUtils.isEmpty(ret)) {
                BinderPage firstPage = ((BinderFile) source).getFirstPage();
                ret = firstPage != null ? BinderPageUtil.getDefaultFileName(firstPage) : "";
            }
        } else {
            ret = "";
        }
        return ret;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean isSeparator) {
        this.section = isSeparator;
    }

    /**
     * Non-page sources, including sections, report PAGE_TYPE_NOT_SUPPORTED.
     */
    public int getPageType() {
        return source instanceof BinderPage ? ((BinderPage) source).getType() : Constants.BinderPageType.PAGE_TYPE_NOT_SUPPORTED;
    }

    /**
     * Files always need a progress indicator, pages need one only for the image, audio, PDF, video
     * and note types, and folders and sections never do.
     */
    public boolean needShowProgress() {
        if (source instanceof BinderFile) {
            return true;
        } else if (source instanceof BinderPage) {
            int type = getPageType();
            if (type == Constants.BinderPageType.PAGE_TYPE_IMAGE || type == Constants.BinderPageType.PAGE_TYPE_AUDIO ||
                    type == Constants.BinderPageType.PAGE_TYPE_PDF || type == Constants.BinderPageType.PAGE_TYPE_VIDEO ||
                    type == Constants.BinderPageType.PAGE_TYPE_NOTE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a page can be a server page, so any other source, including none, counts as local.
     */
    public boolean isLocalFile() {
        boolean isLocalFile = true;
        if (source instanceof BinderPage) {
            isLocalFile = !((BinderPage) source).isServerPage();
        }
        return isLocalFile;
    }

    /**
     * Always false for sections, which have no source, even when entity is null.
     */
    public boolean isSame(T entity) {
        return source != null && source.equals(entity);
    }

    /**
     * Only files track progress, and they count as done only when the total equals exactly 100;
     * every other source counts as complete.
     */
    public boolean isProgressDone() {
        if (source instanceof BinderFile) {
            return ((BinderFile) source).getTotalProgress() == 100;
        }
        return true;
    }

    /**
     * Non-file sources report 100, which agrees with isProgressDone() treating them as complete.
     */
    public float getTotalProgress() {
        return (source instanceof BinderFile) ? ((BinderFile) source).getTotalProgress() : 100.0f;
    }

    /**
     * Unlike getName(), this reads the raw name of a file or page with no default-name fallback.
     * Any other entity, or a null name, gives "".
     */
    public static String getFileName(EntityBase entity) {
        String ret = null;
        if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            ret = file.getName();
        } else if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            ret = page.getName();
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * A file resolves to its first page, which can be null; a page is returned as itself; folders
     * and sections give null.
     */
    public BinderPage getPage() {
        BinderPage page = null;
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            page = file.getFirstPage();
        } else if (source instanceof BinderPage) {
            page = (BinderPage) source;
        }
        return page;
    }
}
