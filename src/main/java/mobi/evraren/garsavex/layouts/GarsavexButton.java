/*
 * Custom button view that inflates its own layout and, from XML attributes, picks one of three
 * looks (filled, hollow, empty) and shows either a label or an image. A click runs the caller's
 * listener, then swaps the content for a spinner on a pressed background and locks further clicks.
 * stopLoading restores the resting look and content, while only a new setOnClick call unlocks
 * clicks. The ui and type fields read at inflation drive every later switch, and the child views
 * must be looked up before any other method touches them.
 */
package mobi.evraren.garsavex.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import mobi.evraren.garsavex.R;

public class GarsavexButton extends FrameLayout {

    /**
     * applyAttributes compares the raw integers returned by getInt against these constants, so an
     * attribute value outside them matches no case.
     */
    public static final int TYPE_TEXT = 20;
    public static final int TYPE_IMAGE = 21;
    public static final int BUTTON_FULL = 10;
    public static final int BUTTON_HOLLOW = 11;
    public static final int BUTTON_EMPTY = 12;

    private ImageView image;
    private TextView text;
    private View frame;
    private ProgressBar loader;
    private View shadow;

    public interface Listener {
        void onClick();
    }

    private Listener listener;

    @GarsavexButtonVisual
    private int ui;

    @GarsavexButtonType
    private int type;

    /**
     * Set after a handled click and cleared only by setOnClick, so repeated taps during loading
     * are ignored; stopLoading leaves it set.
     */
    private boolean clickLocked = false;

    public GarsavexButton(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.vrff_button, this);
        applyAttributes(null);
    }

    public GarsavexButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.vrff_button, this);
        applyAttributes(attrs);
    }

    public GarsavexButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.vrff_button, this);
        applyAttributes(attrs);
    }

    /**
     * Looks up the child views first, because every other method uses them even when no attributes
     * are given. Without attrs it returns early, leaving ui and type at 0, which matches none of
     * the constants, so no background is chosen and no content view is changed.
     */
    private void applyAttributes(@Nullable AttributeSet attrs) {
        frame = findViewById(R.id.button_frame);
        text = findViewById(R.id.button_text);
        image = findViewById(R.id.button_image);
        loader = findViewById(R.id.button_loader);
        shadow = findViewById(R.id.button_shadow);

        if (attrs == null) return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.vrffButton);
        ui = a.getInt(R.styleable.vrffButton_vrff_button_ui, BUTTON_FULL);
        type = a.getInt(R.styleable.vrffButton_vrff_button_type, TYPE_TEXT);
        String buttonText = a.getString(R.styleable.vrffButton_vrff_button_text);
        int imgRes = a.getResourceId(R.styleable.vrffButton_vrff_button_img, 0);

        // All values are copied out before recycling, since a TypedArray must not be read after
        // recycle.
        a.recycle();

        switch (ui) {
            case BUTTON_FULL:
                frame.setBackgroundResource(R.drawable.vrff_btn_filled);
                break;
            case BUTTON_HOLLOW:
                frame.setBackgroundResource(R.drawable.vrff_btn_hollow);
                break;
            case BUTTON_EMPTY:
                frame.setBackgroundResource(R.drawable.vrff_btn_empty);
                // Only the empty look hides the shadow; the other looks keep it as inflated.
                shadow.setVisibility(GONE);
                break;
        }

        // Any type other than TYPE_IMAGE falls back to text; an image type with no img attribute
        // passes resource id 0.
        if (type == TYPE_IMAGE) {
            showImage(imgRes);
        } else {
            showText(buttonText);
        }
    }

    /**
     * Sets the click handler; on click the button switches to its pressed, loading state.
     *
     * @param listener To be executed on button click.
     */
    public void setOnClick(@NonNull final Listener listener) {
        this.listener = listener;
        clickLocked = false;
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled or locked buttons ignore the click. The listener runs before the
                // loading visuals are applied, so anything it sets on these views is overwritten
                // by the pressed state that follows.
                if (isEnabled() && !clickLocked) {
                    GarsavexButton.this.listener.onClick();
                    // Only the filled look gets its own spinner drawable; hollow and empty share
                    // the hollow one.
                    switch (ui) {
                        case BUTTON_FULL:
                            frame.setBackgroundResource(R.drawable.vrff_btn_full_pressed);
                            loader.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vrff_button_loading_full, null));
                            break;
                        case BUTTON_HOLLOW:
                            frame.setBackgroundResource(R.drawable.vrff_btn_hollow_pressed);
                            loader.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vrff_button_loading_hollow, null));
                            break;
                        case BUTTON_EMPTY:
                            frame.setBackgroundResource(R.drawable.vrff_btn_empty_pressed);
                            loader.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vrff_button_loading_hollow, null));
                            break;
                    }
                    image.setVisibility(GONE);
                    text.setVisibility(GONE);
                    loader.setVisibility(VISIBLE);
                    clickLocked = true;
                }
            }
        });
    }

    private void showImage(int imgRes) {
        image.setImageResource(imgRes);
        image.setVisibility(VISIBLE);
        text.setVisibility(GONE);
        loader.setVisibility(GONE);
    }

    private void showText(String label) {
        text.setText(label);
        // Only hollow and empty labels are recolored; a filled label keeps the color from the
        // layout.
        if (ui == BUTTON_HOLLOW || ui == BUTTON_EMPTY) {
            text.setTextColor(getResources().getColor(R.color.vrffBlue));
        }
        text.setVisibility(VISIBLE);
        image.setVisibility(GONE);
        loader.setVisibility(GONE);
    }

    /**
     * Disables both this view and the inner frame, which is the view that carries the click
     * listener; hiding the shadow through alpha keeps its layout space.
     */
    public void enable(boolean enabled) {
        setEnabled(enabled);
        frame.setEnabled(enabled);
        shadow.setAlpha(enabled ? 1 : 0);
    }

    /**
     * Restores the resting background and content for the current look but leaves clickLocked set,
     * so the button stays unresponsive until setOnClick is called again. Unlike applyAttributes it
     * does not touch the shadow.
     */
    public void stopLoading() {
        switch (ui) {
            case BUTTON_FULL:
                frame.setBackgroundResource(R.drawable.vrff_btn_filled);
                break;
            case BUTTON_HOLLOW:
                frame.setBackgroundResource(R.drawable.vrff_btn_hollow);
                break;
            case BUTTON_EMPTY:
                frame.setBackgroundResource(R.drawable.vrff_btn_empty);
                break;
        }
        loader.setVisibility(GONE);
        if (type == TYPE_IMAGE) {
            image.setVisibility(VISIBLE);
        } else {
            text.setVisibility(VISIBLE);
        }
    }

    /**
     * Changes only the label; it does not switch a TYPE_IMAGE button over to showing text.
     */
    public void setText(@StringRes int label) {
        text.setText(label);
    }

    /**
     * Source-only int enums that let lint check the values assigned to ui and type.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BUTTON_FULL, BUTTON_HOLLOW, BUTTON_EMPTY})
    public @interface GarsavexButtonVisual {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_TEXT, TYPE_IMAGE})
    public @interface GarsavexButtonType {
    }
}
