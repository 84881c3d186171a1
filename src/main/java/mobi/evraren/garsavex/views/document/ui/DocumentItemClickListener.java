/*
 * Click handler for one document row in DocumentView; it reports the row's position to the view's
 * listener so the owner learns which document was tapped.
 */
package mobi.evraren.garsavex.views.document.ui;

import android.view.View;

final class DocumentItemClickListener implements View.OnClickListener {

    private DocumentView documentView;
    private int index;

    DocumentItemClickListener(DocumentView documentView, int index) {
        this.documentView = documentView;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // The index is fixed when the row is built, so it matches both documents[index] and the
        // row's position among the container's children.
        documentView.listener.onDocumentSelected(index);
    }
}
