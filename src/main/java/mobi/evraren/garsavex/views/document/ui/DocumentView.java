/*
 * Builds the document choice screen from an inflated layout and passes every user action out
 * through Listener instead of handling it here. After construction, initDocumentsViewWithDocuments
 * must run before the start button, document rows and terms link work. It either shows one
 * preselected document with start enabled, or fills a list of rows whose taps report their index.
 * highlightSelectedDocument, setStartButtonEnabled, startWebView and closeWebView are offered for
 * the owner to call in response. The listener field is package-private so
 * DocumentItemClickListener and TosClickableSpan can call it.
 */
package mobi.evraren.garsavex.views.document.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.data.UiDocument;
import mobi.evraren.garsavex.layouts.GarsavexButton;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.util.Log;

/**
 * View for Document Setup Screen
 */

public class DocumentView extends LinearLayout {

    private static final Log logger = Log.getInstance(DocumentView.class);

    private GarsavexToolbar toolbar;
    private ScrollView scrollView;
    private LinearLayout selectionContainer;
    private GarsavexButton startButton;
    private TextView instructionView;
    private ImageView preselectedIcon;

    Listener listener;

    private View disclaimerView;
    private View tosWebViewContainer;

    /**
     * isRootView picks the toolbar navigation: a close action when true, a back action
     * otherwise.
     */
    public DocumentView(@NonNull Context context, boolean isRootView, @NonNull Listener listener) {
        super(context);
        this.listener = listener;

        inflate(context, R.layout.vrff_view_document, this);

        toolbar = findViewById(R.id.document_toolbar);
        disclaimerView = findViewById(R.id.document_disclaimer);


        if (isRootView) {
            toolbar.initToolbarClose(() -> listener.onCloseButtonPressed());
        } else {
            toolbar.initToolbarBack(() -> listener.onBackButtonPressed());
        }
        scrollView = findViewById(R.id.document_scroll_view);
        instructionView = findViewById(R.id.document_instruction);
        preselectedIcon = findViewById(R.id.document_preselected_icon);
        selectionContainer = getRootView().findViewById(R.id.document_selection);
        startButton = findViewById(R.id.document_btn_start);
        tosWebViewContainer = findViewById(R.id.tos_webview_container);


        toolbar.initToolbarLanguage(() -> listener.onLanguageClicked());
    }

    public void showDisclaimer() {
        disclaimerView.setVisibility(VISIBLE);
    }

    public void initDocumentsViewWithDocuments(@NonNull UiDocument[] documents) {

        // Pushes the terms container down by its own height so startWebView can slide it up to 0.
        // If the view has not been laid out yet, getHeight() is 0 and the container does not move.
        tosWebViewContainer.setTranslationY(tosWebViewContainer.getHeight());

        startButton.setOnClick(() -> listener.onStartClicked());
        // Start stays disabled until a document is chosen. The single-document branch turns it
        // back on at once through setStartButtonEnabled.
        startButton.enable(false);

        findViewById(R.id.tos_btn_webview_close).setOnClickListener((View v) -> {
            listener.onCloseTosClicked();
        });

        // With exactly one document there is nothing to choose, so the list is hidden and that
        // document's text and icon are shown instead. An empty array goes to the else branch: the
        // loop adds no rows and start stays disabled.
        if (documents.length == 1) {
            UiDocument preselectedDocument =  documents[0];

            selectionContainer.setVisibility(GONE);
            instructionView.setText(preselectedDocument.getPreselectRes());

            setStartButtonEnabled(true);

            preselectedIcon.setVisibility(VISIBLE);
            preselectedIcon.setImageResource(preselectedDocument.getIconRes());
        } else {
            // Clearing first keeps child positions equal to array indexes if this runs again,
            // which highlightSelectedDocument relies on.
            selectionContainer.removeAllViews();
            logger.d("NAME_LANGUAGE " + getResources().getConfiguration().locale.getLanguage());

            for (int i = 0; i < documents.length; i++) {
                UiDocument document = documents[i];
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View documentItem = inflater.inflate(R.layout.vrff_document_item, selectionContainer, false);

                ((ImageView) documentItem.findViewById(R.id.identification_method_icon))
                        .setImageResource(document.getIconRes());
                ((TextView) documentItem.findViewById(R.id.identification_method_title))
                        .setText(document.getNameRes());
                documentItem.setOnClickListener(new DocumentItemClickListener(this, i));

                selectionContainer.addView(documentItem);
            }
        }

        String tosText = getContext().getString(R.string.vrff_doc_tos_text);
        // The formatted string embeds tosText, and indexOf finds where the span goes. If the
        // resource did not contain the argument verbatim, indexOf would return -1 and setSpan
        // would reject the range.
        String text = getContext().getString(R.string.vrff_doc_tos, tosText);

        TextView tosLink = findViewById(R.id.document_tos_text);
        SpannableString tosSpan = new SpannableString(text);
        TosClickableSpan tosClick = new TosClickableSpan(this);
        int indexStart = text.indexOf(tosText);
        tosSpan.setSpan(tosClick, indexStart, indexStart + tosText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tosLink.setText(tosSpan);
        // A transparent highlight hides the tap highlight box around the link. LinkMovementMethod
        // is needed for the ClickableSpan to receive clicks at all.
        tosLink.setHighlightColor(Color.TRANSPARENT);
        tosLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each child's position is compared with selected. The match gets the selected background and
     * blue title, and all others get no background (resource 0) and gray text. A value such as -1
     * therefore clears every row.
     */
    public void highlightSelectedDocument(int selected) {
        for (int i = 0; i < selectionContainer.getChildCount(); i++) {
            View child = selectionContainer.getChildAt(i);
            child.setBackgroundResource(selected == i ? R.drawable.vrff_doc_item_selected : 0);
            ((TextView) child.findViewById(R.id.identification_method_title))
                    .setTextColor(ContextCompat.getColor(getContext(), selected == i ?
                            R.color.vrffBlue : R.color.vrffTextGray));
        }
    }

    public void setStartButtonEnabled(boolean enabled) {
        startButton.enable(enabled);

        if (enabled) {
            // When start becomes usable, the view scrolls toward the end so the button comes into
            // view. smoothScrollTo clamps y to the scrollable range, so the bottom edge coordinate
            // just reaches the end.
            scrollView.smoothScrollTo(0, scrollView.getBottom());
        }
    }

    /**
     * Loads the page, slides the container from its offset back to 0 while fading in, and logs the
     * privacy-policy-opened event each time.
     */
    public void startWebView(@NonNull String url) {
        WebView wv = findViewById(R.id.tos_webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);

        tosWebViewContainer.setVisibility(VISIBLE);
        tosWebViewContainer.animate().translationY(0).alpha(1);

        Analytics.logEvent(EventFactory.privacyPolicyOpened());

    }

    public void closeWebView() {
        // Reverses startWebView's slide and fade, moving the container back down by its current
        // height.
        tosWebViewContainer.animate().translationY(tosWebViewContainer.getHeight()).alpha(0);
        tosWebViewContainer.setVisibility(GONE);
    }


    /**
     * Callbacks for every action on this screen; the view itself keeps no record of which document
     * was picked.
     */
    public interface Listener {

        void onDocumentSelected(int index);
        void onStartClicked();
        void onBackButtonPressed();
        void onTosClicked();
        void onCloseTosClicked();
        void onCloseButtonPressed();
        void onLanguageClicked();
    }

}
