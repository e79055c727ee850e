/*
 * Marker type: a PDF page view needs nothing beyond PageView.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.page.PageView;

public interface PdfPageView extends PageView {

}
