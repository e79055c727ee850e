package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The "+" panel's "More": every repository that the partner's cloud storage provider offers; a
 * tap opens that repository's chooser.
 */
public class RepositoriesFragment extends ListFragment {
    /**
     * Parallel to the adapter's labels: index i in both is the same row, which onListItemClick
     * relies on.
     */
    private final List<FileImportEntry> entries = new ArrayList<>();
    private CloudStorageServiceProvider provider;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> labels = new ArrayList<>();
        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        // With no factory or no provider the list stays empty.
        provider = factory != null ? factory.getCloudStorageProvider() : null;
        if (provider != null && provider.getExtEntries() != null) {
            for (FileImportEntry entry : provider.getExtEntries()) {
                int label = provider.getLabelRes(entry);
                // An entry without a label resource is left out of both lists, keeping them
                // aligned.
                if (label != 0) {
                    entries.add(entry);
                    labels.add(getString(label));
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = new Bundle();
        args.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
        args.putString("REQUEST_FROM", "CHAT");
        args.putBoolean("flattened", false);
        // provider is set whenever a row exists, since rows come only from it.
        provider.startFileChooser(getActivity(), entries.get(position).getId(), args);
    }
}
