/*
 * Answers whether any page of a binder file has page elements. It asks the given data provider for
 * each page's element list and stops at the first non-empty one. Null arguments or a null page
 * list give false.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.List;

public class BinderFileUtil {

    public static boolean hasAnnotations(PageElementsDataProvider dataProvider, BinderFile file) {
        if (dataProvider == null || file == null) {
            return false;
        }

        List<BinderPage> pages = file.getPages();
        if (pages != null) {
            for (BinderPage page : pages) {
                if (dataProvider.getPageElements(page).size() > 0)
                    return true;
            }
        }

        return false;
    }
}
