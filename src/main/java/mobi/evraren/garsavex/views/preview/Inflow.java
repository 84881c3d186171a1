/*
 * Enumerates the feedback cases for a photo that failed a quality check, each holding one drawable
 * and two string resource IDs. PreviewModel picks a constant from the name of the first failed
 * server check. PreviewPresenter hands it to the activity, which passes it on to
 * PreviewView.showInflowStep.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import mobi.evraren.garsavex.R;

public enum Inflow {

	FACE_BLURRY(
			R.drawable.vrff_inflow_face_blurry,
			R.string.vrff_inflow_title_face,
			R.string.vrff_inflow_description_face
	),
	DOCUMENT_BLURRY(
			R.drawable.vrff_inflow_document_blurry,
			R.string.vrff_inflow_title_doc_blurry,
			R.string.vrff_inflow_description_doc_blurry
	),
	DOCUMENT_READABLE(
			R.drawable.vrff_inflow_doc_readable,
			R.string.vrff_inflow_title_doc_readable,
			R.string.vrff_inflow_description_doc_readable
	),
	DOCUMENT_IN_FRAME(
			R.drawable.vrff_inflow_doc_in_frame,
			R.string.vrff_inflow_title_doc_frame,
			R.string.vrff_inflow_description_doc_frame
	),
	NO_DOCUMENT(
			R.drawable.vrff_inflow_doc_missing,
			R.string.vrff_inflow_title_doc_missing,
			R.string.vrff_inflow_description_doc_missing
	);

	@DrawableRes
	private int image;

	@StringRes
	private int title;

	@StringRes
	private int description;


	/**
	 * The values are Android resource IDs fixed per constant when the enum loads, and the getters
	 * return them unchanged for the caller to resolve.
	 */
	Inflow(@DrawableRes int image, @StringRes int title, @StringRes int description) {
		this.image = image;
		this.title = title;
		this.description = description;
	}

	public final int getImage() {
		return image;
	}

	public final int getTitle() {
		return title;
	}

	public final int getDescription() {
		return description;
	}

}
