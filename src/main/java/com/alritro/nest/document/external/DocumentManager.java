package com.alritro.nest.document.external;

/**
 * Lazy holder for the single IDocumentCI.
 */
public class DocumentManager {
    private static DocumentManager manager;
    private IDocumentCI ci;

    public IDocumentCI getIDocumentCI() {
        // Created on first call and reused afterwards.
        if (ci == null) {
            synchronized (IDocumentCIImp.class) {
                ci = new IDocumentCIImp();
            }
        }
        return ci;
    }

    public static DocumentManager getInstance() {
        // Created on first call. Later calls return the same manager.
        if (manager == null) {
            synchronized (DocumentManager.class) {
                manager = new DocumentManager();
            }
        }
        return manager;
    }
}
