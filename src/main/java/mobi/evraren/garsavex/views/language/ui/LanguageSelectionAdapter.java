/*
 * Feeds a RecyclerView with one row per entry of a LanguageItems list. Each row shows the entry's
 * display value and is marked as selected when its code matches the code given at construction.
 * Colours and check drawables are loaded when holders are created and reused by every bind, and
 * clicks go to the Listener with the clicked row's code and position.
 */
package mobi.evraren.garsavex.views.language.ui;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.layouts.LanguageItems;

public class LanguageSelectionAdapter extends RecyclerView.Adapter<LanguageSelectionAdapter.LanguageViewHolder> {

    private LanguageItems items;
    private Listener listener;
    /**
     * Set once in the constructor and never updated, so the highlighted row stays the same for the
     * adapter's lifetime.
     */
    private String selectedCode;

    private int selectedTextColor;
    private int defaultTextColor;
    private Drawable unselectedIcon;
    private Drawable selectedIcon;

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private ImageView check;
        private View item;

        LanguageViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.lang_label);
            check = view.findViewById(R.id.lang_check);
            item = view.findViewById(R.id.lang_item);
        }
    }

    public interface Listener {
        void onItemClicked(String codeClicked, int position);
    }

    public LanguageSelectionAdapter(@NonNull LanguageItems items, @NonNull String code, @NonNull Listener listener) {
        this.items = items;
        this.listener = listener;
        this.selectedCode = code;
    }

    @Override
    @NonNull
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vrff_language_item, parent, false);

        // These fields are reloaded each time a holder is created; binding relies on them, which
        // works because RecyclerView creates a holder before it binds it.
        selectedTextColor = parent.getResources().getColor(R.color.vrffLanguageCheckColor);
        defaultTextColor = parent.getResources().getColor(R.color.vrffTrueBlack);
        unselectedIcon = ContextCompat.getDrawable(parent.getContext(), R.drawable.vrff_lang_icon_unselected);
        selectedIcon = ContextCompat.getDrawable(parent.getContext(), R.drawable.vrff_lang_icon_selected);

        return new LanguageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final LanguageViewHolder holder, int position) {
        holder.label.setText(items.getValueAt(position));

        // The match ignores case, so a selected code of "EN" highlights a row whose code is "en".
        if (selectedCode.equalsIgnoreCase(items.getCodeAt(position))) {
            holder.label.setTextColor(selectedTextColor);
            holder.check.setBackground(selectedIcon);
            holder.check.setImageResource(R.drawable.vrff_ic_btn_check);
        } else {
            holder.label.setTextColor(defaultTextColor);
            holder.check.setBackground(unselectedIcon);
            // A resource id of 0 clears the check image, which a recycled holder last bound to the
            // selected row would otherwise keep.
            holder.check.setImageResource(0);
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // so it gives the row's current place in the adapter.
                listener.onItemClicked(items.getCodeAt(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
