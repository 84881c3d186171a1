/*
 * Toolbar view whose back, close and language buttons are turned on by the init methods, each of
 * which stores a listener and wires a click handler that forwards to it. Back and close exclude
 * each other: setting up one hides the other button and drops its listener. Both also capture the
 * inner toolbar view that setBackground paints.
 */
package mobi.evraren.garsavex.layouts;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import mobi.evraren.garsavex.R;

public class GarsavexToolbar extends LinearLayout {

    public static final int REQUEST_LANGUAGE = 8;

    public interface BackListener {
        void onBackButtonClicked();
    }

    public interface CloseListener {
        void onCloseButtonClicked();
    }

    public interface LanguageListener {
        void onLanguageClicked();
    }

    private BackListener backListener;
    private CloseListener closeListener;
    private LanguageListener languageListener;

    private View toolbar;

    public GarsavexToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.vrff_custom_toolbar, this);
    }

    /**
     * Can be combined with either back or close; calling it again replaces both the listener and
     * the click handler.
     */
    public void initToolbarLanguage(@NonNull LanguageListener listener) {
        languageListener = listener;
        findViewById(R.id.toolbar_btn_language).setVisibility(VISIBLE);
        findViewById(R.id.toolbar_btn_language).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                languageListener.onLanguageClicked();
            }
        });
    }

    public void initToolbarBack(@NonNull BackListener listener) {
        backListener = listener;
        // The close button is hidden and its listener dropped, so only the back action is
        // reachable.
        closeListener = null;
        findViewById(R.id.toolbar_btn_close).setVisibility(GONE);
        toolbar = findViewById(R.id.toolbar_toolbar);
        View btnBack = findViewById(R.id.toolbar_btn_back);
        btnBack.setVisibility(VISIBLE);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backListener.onBackButtonClicked();
            }
        });
    }

    public void initToolbarClose(@NonNull CloseListener listener) {
        closeListener = listener;
        backListener = null;
        findViewById(R.id.toolbar_btn_back).setVisibility(GONE);
        toolbar = findViewById(R.id.toolbar_toolbar);
        View btnClose = findViewById(R.id.toolbar_btn_close);
        btnClose.setVisibility(VISIBLE);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onCloseButtonClicked();
            }
        });
    }

    /**
     * toolbar is assigned only in initToolbarBack or initToolbarClose, so one of them must run
     * first. Lollipop and later load the drawable through Context.getDrawable, older versions
     * through the deprecated Resources call.
     */
    public void setBackground(@DrawableRes int drawableRes) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setBackground(getContext().getDrawable(drawableRes));
        } else {
            //noinspection deprecation
            toolbar.setBackground(getContext().getResources().getDrawable(drawableRes));
        }
    }
}
