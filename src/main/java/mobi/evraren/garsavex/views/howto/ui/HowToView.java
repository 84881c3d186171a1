/*
 * Hosts the how-to screen: a toolbar with close and language actions, a main button, and a
 * container that populateView fills with instruction rows. The constructor inflates the layout,
 * looks up the three child views and routes each of their callbacks to the single Listener it is
 * given, so the owner handles close, language and button clicks. Rows appear only after
 * populateView is called.
 */
package mobi.evraren.garsavex.views.howto.ui;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.layouts.GarsavexButton;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;

public class HowToView extends ConstraintLayout {

    private Listener listener;
    private GarsavexToolbar toolbar;
    private GarsavexButton button;
    private LinearLayout container;

    public HowToView(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        View.inflate(context, R.layout.vrff_view_howto, this);
        toolbar = this.findViewById(R.id.howto_toolbar);
        button = this.findViewById(R.id.howto_button);
        container = this.findViewById(R.id.howto_container);

            // The close and language callbacks pass straight through to the listener; this view
            // keeps no state about them.
            toolbar.initToolbarClose(new GarsavexToolbar.CloseListener() {
            @Override
            public final void onCloseButtonClicked() {
                listener.onCloseButtonClicked();
            }
        });

        toolbar.initToolbarLanguage(new GarsavexToolbar.LanguageListener() {
            @Override
            public final void onLanguageClicked() {
                listener.onLanguageClicked();
            }
        });

        button.setOnClick(new GarsavexButton.Listener() {
            @Override
            public final void onClick() {
                listener.onButtonClicked();
            }
        });
    }

    /**
     * Adds all how-to instruction items to the container.
     */
    public void populateView() {
        // Rows are appended in this fixed order and the container is not cleared first, so a
        // second call to populateView shows all six rows twice.
        container.addView(new HowToItem(getContext(), HowToItem.HowToInstruction.LIGHT));
        container.addView(new HowToItem(getContext(), HowToItem.HowToInstruction.VALID));
        container.addView(new HowToItem(getContext(), HowToItem.HowToInstruction.FRAME));
        container.addView(new HowToItem(getContext(), HowToItem.HowToInstruction.SHARP));
        container.addView(new HowToItem(getContext(), HowToItem.HowToInstruction.READ));
        container.addView(new HowToItem(getContext(), HowToItem.HowToInstruction.TIMEOUT));
    }

    public interface Listener {
        void onCloseButtonClicked();
        void onLanguageClicked();
        void onButtonClicked();
    }

}
