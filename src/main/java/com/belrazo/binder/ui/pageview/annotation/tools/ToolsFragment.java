/*
 * Shows the annotation tools as a list with a switch on each row, lets the user toggle which are
 * active, and saves the choice through a ToolsPresenter. onCreate creates and initializes the
 * presenter. onViewCreated attaches a new adapter and then hands this fragment to the presenter as
 * a ToolsView, whose setListItems fills the list. Tapping a row flips that entry's active flag in
 * memory. Done gathers the active entries, passes them to the presenter and closes the screen. The
 * presenter gets onViewDestroy when the view goes and cleanup when the fragment is destroyed,
 * after which it is dropped.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends MXListFragment implements View.OnClickListener,
                    SimpleBarConfigurationFactory, ToolsView {
    /**
     * Created in onCreate and set to null in onDestroy, so every use checks it for null.
     */
    private ToolsPresenter presenter;

    /**
     * Holds the same ToolEntry objects that row taps change, so saving reads the user's toggles
     * straight from it.
     */
    protected ToolListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, so it is ready when onViewCreated passes this fragment
        // to it.
        presenter = new ToolsPresenterImpl();
        presenter.initialize(getContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_right_text) {
            saveActiveTools();
        }
    }

    /**
     * Null items and inactive entries are skipped. When no tool is active, an empty list is passed
     * to save.
     */
    private void saveActiveTools() {
        List<ToolEntry> activeTools = new ArrayList<>();
        int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ToolEntry item = mListAdapter.getItem(i);
            if (item == null) {
                continue;
            }

            if (item.isActive()) {
                activeTools.add(item);
            }
        }

        if (presenter != null) {
            presenter.save(activeTools);
        }

        // Closes the screen after saving.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Annotation_Tools);

                // There is no left button, so Done is the only way out through the bar.
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mRootView is inherited from MXListFragment.
        mRootView = inflater.inflate(R.layout.fragment_tools, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before presenter.onViewCreate, because setListItems drops the
        // items while mListAdapter is null.
        createAdapter();
        super.getListView().setAdapter(mListAdapter);
        if (presenter != null) presenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the superclass tears the view down.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListItems(List<ToolEntry> tools) {
        // Items are appended and existing rows are kept; a null or empty list changes nothing.
        if (mListAdapter != null) {
            if (tools != null && !tools.isEmpty()) {
                mListAdapter.addAll(tools);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The toggle only changes the shared entry and is not persisted until Done.
        // notifyDataSetChanged rebinds the rows so the switch shows the new state.
        if (mListAdapter != null) {
            ToolEntry item = mListAdapter.getItem(position);
            if (item != null) {
                boolean active = item.isActive();
                item.setActive(!active);

                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void createAdapter() {
        mListAdapter = new ToolListAdapter(getActivity());
    }

    private static class ToolListAdapter extends EnhancedArrayAdapter<ToolEntry> {

        public ToolListAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            ToolEntry cell = (ToolEntry) super.getItem(position);
            return cell.getId();
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            // The tag is always a ToolViewHolder, because newView sets one on every row it
            // inflates.
            ToolViewHolder holder = (ToolViewHolder) convertView.getTag();
            ToolEntry item = (ToolEntry) super.getItem(position);
            holder.bind(item);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int resource) {
            // With a null parent, the layout params on row_app's root element are not applied.
            View convertView = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            ToolViewHolder holder = new ToolViewHolder(convertView);
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Caches the row's icon, label and switch so bindView skips repeated findViewById lookups.
         */
        private static class ToolViewHolder {
            public ImageView icon;
            public TextView label;
            public SwitchCompat toggle;

            public ToolViewHolder(View itemView) {
                icon = (ImageView) itemView.findViewById(R.id.icon);
                label = (TextView) itemView.findViewById(R.id.text);
                toggle = (SwitchCompat) itemView.findViewById(R.id.switch_app_state);
            }

            public void bind(ToolEntry item) {
                int id = item.getId();
                // Maps each TOOL_ID constant to its icon and label. An id not listed here gets
                // image resource 0, which leaves the icon empty.
                switch (id) {
                    case ToolsInteractor.TOOL_ID_PEN:
                        icon.setImageResource(R.drawable.draw_more);
                        label.setText(R.string.Pen);
                        break;
                    case ToolsInteractor.TOOL_ID_TEXT:
                        icon.setImageResource(R.drawable.text_more);
                        label.setText(R.string.Text);
                        break;
                    case ToolsInteractor.TOOL_ID_RECT:
                        icon.setImageResource(R.drawable.rectangle_more);
                        label.setText(R.string.Rectangle);
                        break;
                    case ToolsInteractor.TOOL_ID_ARROW:
                        icon.setImageResource(R.drawable.arrow_more);
                        label.setText(R.string.Arrow);
                        break;
                    case ToolsInteractor.TOOL_ID_SIGNATURE:
                        icon.setImageResource(R.drawable.signature_more);
                        label.setText(R.string.Signature);
                        break;
                    case ToolsInteractor.TOOL_ID_ERASER:
                        icon.setImageResource(R.drawable.eraser_more);
                        label.setText(R.string.Eraser);
                        break;
                    case ToolsInteractor.TOOL_ID_HIGHLIGHT:
                        icon.setImageResource(R.drawable.highlight_pen_more);
                        label.setText(R.string.Highlight_Pen);
                        break;
                    case ToolsInteractor.TOOL_ID_SELECT_TOOL:
                        icon.setImageResource(R.drawable.select_more);
                        label.setText(R.string.Select_Tool);
                        break;
                    case ToolsInteractor.TOOL_ID_SPEECH_BUBBLES:
                        icon.setImageResource(R.drawable.speech_bubble_more);
                        label.setText(R.string.Speech_Bubbles);
                        break;
                    case ToolsInteractor.TOOL_ID_LINE:
                        icon.setImageResource(R.drawable.line_more);
                        label.setText(R.string.Line);
                        break;
                    case ToolsInteractor.TOOL_ID_OVAL:
                        icon.setImageResource(R.drawable.oval_more);
                        label.setText(R.string.Oval);
                        break;
                    case ToolsInteractor.TOOL_ID_IMAGE:
                        icon.setImageResource(R.drawable.picture_more);
                        label.setText(R.string.Image);
                        break;
                    default:
                        icon.setImageResource(0);
                        label.setText(0);
                }
                // The switch only shows the state; toggling happens through onListItemClick on the
                // whole row.
                toggle.setChecked(item.isActive());
            }
        }
    }
}
