package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.page.PagePresenter;

/**
 * Logic of a PDF page: downloads the page's vector (the PDF) for the view to render.
 */
public interface PdfPagePresenter extends PagePresenter<PdfPageView> {
}
