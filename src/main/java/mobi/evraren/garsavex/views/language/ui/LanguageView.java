/*
 * Lays out the language selection screen. The constructor only inflates the layout; initView then
 * installs the toolbar as the activity's action bar, wires the close icon and builds the language
 * list. Close clicks and language choices both go to the Listener given at construction, so until
 * initView has run nothing on the screen responds.
 */
package mobi.evraren.garsavex.views.language.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.layouts.LanguageItems;
import mobi.evraren.garsavex.util.LanguageUtil;
import mobi.evraren.garsavex.views.language.LanguageActivity;

public class LanguageView extends LinearLayout {

    private Listener listener;
    private LanguageSelectionAdapter adapter;

    public LanguageView(@NonNull Context context, @NonNull Listener listener) {
        super(context);
        this.listener = listener;
        View.inflate(context, R.layout.vrff_view_language, this);
    }

    public void initView() {
        // The toolbar becomes the action bar of the hosting activity, which must be a
        // LanguageActivity, since the cast below throws ClassCastException for any other context.
        Toolbar toolbar = findViewById(R.id.language_toolbar);
        ((LanguageActivity)getContext()).setSupportActionBar(toolbar);

        ImageView close = findViewById(R.id.language_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClicked();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.language_recyclerview);
        // The adapter highlights the language code of the current language that LanguageUtil
        // returns, and each call to initView builds a fresh adapter.
        adapter = new LanguageSelectionAdapter(new LanguageItems(),
                                               LanguageUtil.getCurrentLanguage(getContext()).getLanguage(),
                                               new LanguageSelectionAdapter.Listener() {
                                                   @Override
                                                   public void onItemClicked(final String codeClicked, int position) {
                                                       listener.onLanguageSelected(codeClicked, position);
                        }
                    });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public interface Listener {
        void onCloseClicked();
        void onLanguageSelected(@NonNull String languageCode, int position);
    }
}
