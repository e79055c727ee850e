package com.belrazo.binder.ui.transfer;

/**
 * The file list of a paired desktop agent, browsed through the current transfer manager's API.
 */
public class DesktopFileListFragment extends TransferFileListFragment {
}
