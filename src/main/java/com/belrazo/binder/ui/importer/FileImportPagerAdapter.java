/*
 * Splits the sorted entry list into pages of eight cells, two rows of four columns. The last page
 * is padded with FileImportEntry.EMPTY, and each page becomes a GridView backed by its own
 * FileImportAdapter. The page indicator shows the same icon for every page.
 */
package com.belrazo.binder.ui.importer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FileImportPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    private List<FileImportAdapter> pages = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;

    private final static int NUM_ROWS = 2;
    private final static int NUM_COLOUMNS = 4;
    public FileImportPagerAdapter(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void reload(List<FileImportEntry> entries) {
        if (entries != null) {
            pages.clear();
            // Example: 10 entries give ceil(10/8) = 2 pages, and the second page holds entries 8
            // and 9 plus six EMPTY cells. A null list leaves the pages unchanged, while an empty
            // list leaves zero pages.
            int pageNum = (int) Math.ceil(entries.size()*1.0/(NUM_ROWS*NUM_COLOUMNS));
            for (int i = 0; i < pageNum; i++) {
                List<FileImportEntry> adapterData = new ArrayList<>();
                for (int j = 0; j < NUM_ROWS*NUM_COLOUMNS; j++) {
                    if(i*NUM_COLOUMNS*NUM_ROWS+j < entries.size()) {
                        adapterData.add(entries.get(i * NUM_COLOUMNS * NUM_ROWS + j));
                    }
                }
                addPage(adapterData, NUM_ROWS * NUM_COLOUMNS);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page
        // after a reload.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
       // Inflated without a parent and added to the container by hand. The grid itself is the page
       // key that isViewFromObject compares against.
       GridView gridView = (GridView)View.inflate(container.getContext(), R.layout.layout_addview_gridview, null);
       gridView.setNumColumns(NUM_COLOUMNS);
       gridView.setAdapter(pages.get(position));
       gridView.setOnItemClickListener(itemClickListener);
       container.addView(gridView);
       return gridView;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.add_page_indicator;
    }

    private void addPage(List<FileImportEntry> adapterData, int maxNum) {
        // Padding keeps every grid at a full eight cells, so a short last page keeps the same
        // layout.
        if (adapterData.size() < maxNum) {
            for (int i = adapterData.size(); i < maxNum; i++) {
                adapterData.add(FileImportEntry.EMPTY);
            }
        }
        FileImportAdapter adapter = new FileImportAdapter(adapterData);
        pages.add(adapter);
    }
}
