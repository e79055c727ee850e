/*
 * Builds the list of import entries from a branding bit mask, feature flags, the partner cloud
 * storage provider and feature config. The chosen ids are saved as a semicolon list under "ids" in
 * the private "apps" preferences. Once saved, that list decides which entries appear and in what
 * order. It also listens for changes to "ids", updates the same list in place and pushes it to the
 * view. The expected call order is initialize, onViewCreate, onViewDestroy, then cleanup.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileImportPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener, FileImportPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(FileImportPresenterImpl.class);

    /**
     * Non-null only between onViewCreate and onViewDestroy.
     */
    private FileImportView view;
    private Context context;
    /**
     * The same list object is handed to the view, which sorts it in place.
     */
    private List<FileImportEntry> entries;

    public FileImportPresenterImpl(Context context) {
        this.context = context;
        entries = new ArrayList<>();
    }

    @Override
    public void initialize(Void data) {
        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if(pref != null) {
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if(pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onViewCreate(FileImportView view) {
        this.view = view;
        // Cleared so that re-creating the view does not duplicate entries.
        entries.clear();

        // Each entry is enabled by one mask bit: note 0x8, whiteboard 0x1, gallery 0x2, camera
        // 0x4, web 0x2000, desktop 0x10, location 0x4000, binder page 0x20. For example, a mask of
        // 0x6 enables gallery and camera, plus local storage, which is always on.
        int mask = Branding.getInstance().getAddFileFeatureMask();
        SparseBooleanArray idsFromBrandingList = new SparseBooleanArray();
        idsFromBrandingList.put(ENTRY_ID_NOTE, (mask & 0x8) != 0);
        idsFromBrandingList.put(ENTRY_ID_WHITEBOARD, (mask & 0x1) != 0);
        // always allow add from local storage
        idsFromBrandingList.put(ENTRY_ID_LOCAL_SD, true);
        idsFromBrandingList.put(ENTRY_ID_GALLERY, (mask & 0x2) != 0);
        idsFromBrandingList.put(ENTRY_ID_CAMERA, (mask & 0x4) != 0);
        idsFromBrandingList.put(ENTRY_ID_WEB, (mask & 0x2000) != 0);
        // Desktop and location keys are added only when their flags are on. A key that was never
        // put reads as false through get(id).
        if (Flaggr.getInstance().isEnabled(R.bool.file_import_entry_desktop)) {
            idsFromBrandingList.put(ENTRY_ID_DESKTOP, (mask & 0x10) != 0);
        }
        if (Flaggr.getInstance().isEnabled(R.bool.file_import_entry_location)) {
            idsFromBrandingList.put(ENTRY_ID_GEO_LOCATION, (mask & 0x4000) != 0);
        }
        idsFromBrandingList.put(ENTRY_ID_BINDER_PAGE, (mask & 0x20) != 0);

        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
            if (provider != null) {

                List<FileImportEntry> extEntries = provider.getExtEntries();
                if (extEntries != null) {
                    for (FileImportEntry entry : extEntries) {
                        // Cloud entries are enabled only when the provider offers them. Kuaipan
                        // ignores the mask, while Dropbox and Drive need bits 0x200 and 0x800.
                        switch (entry.getId()) {
                            case ENTRY_ID_DROPBOX:
                                idsFromBrandingList.put(ENTRY_ID_DROPBOX, (mask & 0x200) != 0);
                                break;
                            case ENTRY_ID_KUAIPAN:
                                idsFromBrandingList.put(ENTRY_ID_KUAIPAN, true);
                                break;
                            case ENTRY_ID_GDRIVE:
                                idsFromBrandingList.put(ENTRY_ID_GDRIVE, (mask & 0x800) != 0);
                                break;
                        }
                    }
                }
            }
        }

        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null) {
            // A saved list wins. Each saved id is kept only if it is enabled in this pass and
            // allowed by feature config, in the saved order. For example, "4;0;2;" splits into 4,
            // 0 and 2, because String.split drops the trailing empty piece. A non-numeric piece
            // throws NumberFormatException.
            String content = pref.getString("ids", "");
            if (StringUtils.isNotEmpty(content)) {
                String[] arrIds = content.split(";");
                for (String strId : arrIds) {
                    int id = Integer.valueOf(strId);
                    if(idsFromBrandingList.get(id) && isAddFeatureAvailable(id)) {
                        entries.add(new FileImportEntry(id, false));
                    }
                }
            } else {
                // On first run the list is built from enabled ids in ascending key order, as
                // SparseBooleanArray keeps its keys sorted, and saved as a string such as
                // "0;2;3;". Nothing is saved when no id qualifies.
                StringBuffer ids = new StringBuffer();
                for (int i = 0; i < idsFromBrandingList.size(); i++) {
                    if (idsFromBrandingList.valueAt(i) && isAddFeatureAvailable(idsFromBrandingList.keyAt(i))) {
                        entries.add(new FileImportEntry(idsFromBrandingList.keyAt(i), false));

                        ids.append(idsFromBrandingList.keyAt(i));
                        ids.append(";");
                    }
                }
                LOG.debug("onViewCreate(), ids={}", ids);
                if (ids.length() > 0) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("ids", ids.toString());
                    // commit also notifies this presenter's own listener, registered in
                    // initialize, which reconciles entries against the same ids.
                    editor.commit();
                }
            }
        }

        //Show more entry;
        if (Branding.getInstance().hasMore() && (MXUICustomizer.getMoreButtonClickListener() != null
                || Flaggr.getInstance().isEnabled(R.bool.file_import_entry_more))) {
            // MORE is added last and does not depend on the saved ids.
            entries.add(FileImportEntry.MORE);
        }

        // The fragment sorts this list by id before paging it.
        this.view.setListItems(entries);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LOG.debug("onSharedPreferenceChanged(), key={}", key);
        // Only the "ids" key matters. In this path the branding mask is not checked, only feature
        // config.
        if ("ids".equals(key)) {
            String content = sharedPreferences.getString(key, "");

            if (StringUtils.isNotEmpty(content)) {
                String[] arrIds = content.split(";");
                if (arrIds != null) {
                    // Removes every entry whose id is missing from the new list, except MORE. For
                    // example, entries 0, 2, 3 and MORE with the new value "2;4;" leave 2 and
                    // MORE, and 4 is then appended.
                    Iterator<FileImportEntry> itor = entries.iterator();
                    while (itor.hasNext()) {
                        int id = itor.next().getId();
                        if(id == FileImportPresenter.ENTRY_ID_MORE) {
                            //If more feature exists, should not remove it.
                            continue;
                        }

                        boolean isToBeRemoved = true;

                        for (String strId : arrIds) {
                            if (id == Integer.valueOf(strId)) {
                                isToBeRemoved = false;
                                break;
                            }
                        }
                        if (isToBeRemoved) {
                            itor.remove();
                        }
                    }

                    for (String strId : arrIds) {
                        int id = Integer.valueOf(strId);
                        FileImportEntry entry = new FileImportEntry(id, false);
                        // contains relies on FileImportEntry's equals, so each id is appended only
                        // once.
                        if (!entries.contains(entry) && isAddFeatureAvailable(id)) {
                            entries.add(entry);
                        }
                    }
                }
            } else {
                // An empty value, including a removed key that reads as "", clears every entry
                // except MORE.
                Iterator<FileImportEntry> itor = entries.iterator();
                while (itor.hasNext()) {
                    int id = itor.next().getId();
                    if(id == FileImportPresenter.ENTRY_ID_MORE) {
                        //If more feature exists, should not remove it.
                        continue;
                    } else {
                        itor.remove();
                    }
                }
            }

            // After onViewDestroy the list is still updated, but nothing is pushed.
            if (view != null) {
                view.setListItems(entries);
            }
        }
    }

    /**
     * Ids with no case here, such as desktop, location, the cloud entries and MORE, count as
     * available.
     */
    private boolean isAddFeatureAvailable(int featureId) {
        boolean available = true;
        switch (featureId) {
        case ENTRY_ID_NOTE:
            available = MXUIFeatureConfig.hasAddNote();
            break;
        case ENTRY_ID_WHITEBOARD:
            available = MXUIFeatureConfig.hasAddWhiteBoard();
            break;
        case ENTRY_ID_LOCAL_SD:
            available = MXUIFeatureConfig.hasAddFromLocalSD();
            break;
        case ENTRY_ID_GALLERY:
            available = MXUIFeatureConfig.hasAddFromGallery();
            break;
        case ENTRY_ID_CAMERA:
            available = MXUIFeatureConfig.hasAddFromCamera();
            break;
        case ENTRY_ID_WEB:
            available = MXUIFeatureConfig.hasAddFromWebClip();
            break;
        case ENTRY_ID_BINDER_PAGE:
            available = MXUIFeatureConfig.hasAddFromBinderPage();
            break;
        default:
            break;
        }

        return available;
    }

}
