/*
 * Lists binders as rows showing a cover, a display title and an open button that navigates to that
 * binder. newView inflates each row once and stores a holder in the view's tag. bindView takes the
 * holder back out and rebinds it to the item at the position, so recycled rows reuse the child
 * views they already looked up.
 */
package com.belrazo.binder.ui.timeline.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

public class SimilarBindersAdapter extends EnhancedArrayAdapter<UserBinder> {

    public SimilarBindersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBinder binder = super.getItem(position);
        // The tag is always set in newView, so this cast holds for every row this adapter creates.
        BinderViewHolder holder = (BinderViewHolder) view.getTag();
        holder.bind(binder);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_similar_binder, parent, false);
        BinderViewHolder holder = new BinderViewHolder(view);
        view.setTag(holder);
        return view;
    }

    private class BinderViewHolder implements View.OnClickListener {

        private BinderCoverContainer coverContainer;
        private TextView nameView;
        private Button openButton;

        /**
         * Reassigned on every bind, so a recycled row's button opens the binder it currently shows
         * rather than the one it first held.
         */
        private UserBinder binder;

        public BinderViewHolder(View itemView) {
            coverContainer = (BinderCoverContainer) itemView.findViewById(R.id.iv_binder_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
            openButton = (Button) itemView.findViewById(R.id.btn_open);
            // The holder itself handles clicks and reads the binder field at click time.
            openButton.setOnClickListener(this);
        }

        public void bind(final UserBinder userBinder) {
            this.binder = userBinder;

            coverContainer.showCover(userBinder);
            nameView.setText(BinderUtil.getDisplayTitle(binder));
        }

        @Override
        public void onClick(View v) {
            Navigator.navigateToBinder(v.getContext(), binder);
        }
    }
}
