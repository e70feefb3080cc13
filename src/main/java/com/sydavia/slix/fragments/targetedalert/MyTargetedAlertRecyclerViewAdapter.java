/*
 * Shows one checkbox row per category and keeps the checked categories in a list the fragment can
 * read or replace. Rows take their check state from that list when bound, and a click adds or
 * removes the row's category, so the list follows what the user sees as rows are recycled.
 */
package com.sydavia.slix.fragments.targetedalert;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.sydavia.slix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A checkbox row per targeted alert category; checking a row selects it.
 */
public class MyTargetedAlertRecyclerViewAdapter extends RecyclerView.Adapter<MyTargetedAlertRecyclerViewAdapter.ViewHolder> {

    private final List<String> mCategories;
    /**
     * setSelectedCategories keeps the list it is given and later clicks change that same list;
     * items sit in click order, for example B then A.
     */
    private List<String> mSelectedCategories = new ArrayList<>();

    public MyTargetedAlertRecyclerViewAdapter(List<String> categories) {
        mCategories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_targetedalert, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String category = mCategories.get(position);
        CheckBox checkBox = (CheckBox) holder.itemView;
        checkBox.setText(category);
        // Both states are set because a recycled row still shows its previous category's check.
        checkBox.setChecked(mSelectedCategories.contains(category));
    }

    @Override
    public int getItemCount() {
        return mCategories == null ? 0 : mCategories.size();
    }

    public List<String> getSelectedCategories() {
        return mSelectedCategories;
    }

    public void setSelectedCategories(List<String> categories) {
        mSelectedCategories = categories;
    }

    /** A row: its view is the category's CheckBox. */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolder(View checkBox) {
            super(checkBox);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View checkBox) {
            String category = mCategories.get(getAdapterPosition());
            // The CheckBox has already toggled when its click listener runs, so isChecked is the
            // new state.
            if (((CheckBox) checkBox).isChecked()) {
                mSelectedCategories.add(category);
            } else {
                mSelectedCategories.remove(category);
            }
        }
    }
}
