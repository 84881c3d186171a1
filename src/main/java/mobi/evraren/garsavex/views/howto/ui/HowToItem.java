/*
 * Builds one row of the how-to screen: an image, a title and a description, each set from resource
 * ids held by a HowToItem.HowToInstruction constant. The constructor inflates the row layout into
 * the item itself and fills its three child views, so the row is complete once constructed. Each
 * enum constant pairs one drawable with two string resources.
 */
package mobi.evraren.garsavex.views.howto.ui;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.evraren.garsavex.R;

public class HowToItem extends LinearLayout {
    public HowToItem(Context context, HowToInstruction instruction) {
        super(context);
        // Passing this as the root attaches the inflated children to the item itself, which is why
        // the findViewById calls on this below find them.
        inflate(context, R.layout.vrff_item_howto, this);
        ((ImageView) this.findViewById(R.id.howto_item_image)).setImageResource(instruction.image);
        ((TextView) this.findViewById(R.id.howto_item_title)).setText(instruction.title);
        ((TextView) this.findViewById(R.id.howto_item_description)).setText(instruction.description);
    }

    public enum HowToInstruction {
        LIGHT(R.drawable.vrff_how_light, R.string.vrff_howto_title_light, R.string.vrff_howto_description_light),
        VALID(R.drawable.vrff_how_valid, R.string.vrff_howto_title_valid, R.string.vrff_howto_description_valid),
        FRAME(R.drawable.vrff_how_frame, R.string.vrff_howto_title_frame, R.string.vrff_howto_description_frame),
        SHARP(R.drawable.vrff_how_sharp, R.string.vrff_howto_title_sharp, R.string.vrff_howto_description_sharp),
        READ(R.drawable.vrff_how_read, R.string.vrff_howto_title_read, R.string.vrff_howto_description_read),
        TIMEOUT(R.drawable.vrff_how_timeout, R.string.vrff_howto_title_timeout, R.string.vrff_howto_description_timeout);

        @DrawableRes
        private int image;
        @StringRes
        private int title;
        @StringRes
        private int description;

        HowToInstruction(@DrawableRes int image, @StringRes int title, @StringRes int description) {
            this.image = image;
            this.title = title;
            this.description = description;
        }

        /**
         * Prints the raw integer resource ids, not the resolved text or image.
         */
        @Override
        public final String toString() {
            return "HowToInstruction{" +
                    "image=" + image +
                    ", title=" + title +
                    ", description=" + description +
                    '}';
        }
    }
}
