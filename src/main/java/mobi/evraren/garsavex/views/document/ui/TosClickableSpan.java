/*
 * Makes the terms phrase inside DocumentView's text tappable, forwards taps to the view's
 * listener, and draws the phrase bold in the link color without underline.
 */
package mobi.evraren.garsavex.views.document.ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import mobi.evraren.garsavex.R;

final class TosClickableSpan extends ClickableSpan {

    private DocumentView documentView;

    TosClickableSpan(DocumentView documentView) {
        this.documentView = documentView;
    }

    @Override
    public final void onClick(View widget) {
        documentView.listener.onTosClicked();
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // linkColor is set before super.updateDrawState, because ClickableSpan paints the text in
        // ds.linkColor. The bold face and removed underline are applied after super so they
        // override its defaults.
        ds.linkColor = documentView.getResources().getColor(R.color.vrffTosLink);
        super.updateDrawState(ds);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
        ds.setUnderlineText(false);
    }
}
