/*
 * Shows one instruction screen (a title, a guide text and an image), chosen by the Type named in
 * the launching intent, with an OK button that closes it. Callers build the intent with the static
 * getIntent, which stores the Type's name as a string extra; onCreate turns that name back into a
 * Type with valueOf and fills the views from its three resource ids. The base context is swapped
 * through LanguageUtil before any resources are read, and the screen is held in portrait.
 */
package mobi.evraren.garsavex.views.instruction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.layouts.GarsavexButton;
import mobi.evraren.garsavex.util.LanguageUtil;

public class InstructionActivity extends AppCompatActivity {
    /**
     * Each constant bundles the title string, the guide string and the image drawable for one
     * instruction screen.
     */
    public enum Type {
        PORTRAIT(R.string.vrff_hint_portrait, R.string.vrff_info_portrait_guide, R.drawable.vrff_instruction_portrait),
        DOC_FRONT(R.string.vrff_hint_doc_front_title, R.string.vrff_info_document_front_guide, R.drawable.vrff_instruction_front),
        DOC_BACK(R.string.vrff_hint_doc_back_title, R.string.vrff_info_document_back_guide, R.drawable.vrff_instruction_back),
        PORTRAIT_AND_DOC(R.string.vrff_hint_portrait_doc_title, R.string.vrff_info_portrait_document_guide, R.drawable.vrff_instruction_portrait_and_doc),
        PASSPORT(R.string.vrff_hint_doc_passport, R.string.vrff_info_passport_guide, R.drawable.vrff_instruction_passport);

        @StringRes
        private final int hintRes;
        @StringRes
        private final int infoRes;

        @DrawableRes
        private final int imageRes;

        Type(@StringRes final int hintRes, @StringRes final int infoRes, @DrawableRes final int imageRes) {
            this.hintRes = hintRes;
            this.infoRes = infoRes;
            this.imageRes = imageRes;
        }

        @StringRes
        final int getHintRes() {
            return hintRes;
        }

        @StringRes
        final int getInfoRes() {
            return infoRes;
        }

        @DrawableRes
        final int getImageRes() {
            return imageRes;
        }
    }

    private static final String INSTRUCTION_TYPE = "INSTRUCTION_TYPE";

    public static Intent getIntent(@NonNull final Context context, @NonNull final InstructionActivity.Type type) {
        Intent intent = new Intent(context, InstructionActivity.class);
        // The enum travels by name rather than as an object, so onCreate must rebuild it with
        // valueOf, and renaming a constant changes the stored string.
        intent.putExtra(INSTRUCTION_TYPE, type.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wrapping the base context here, before onCreate runs, means the later setText and
        // getResources calls in this activity resolve through the context that LanguageUtil
        // returns.
        super.attachBaseContext(LanguageUtil.createLanguageContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.vrff_view_instruction);

        final GarsavexButton okBtn = findViewById(R.id.instructions_ok_btn);
        okBtn.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        okBtn.setVisibility(View.VISIBLE);

        final Intent intent = getIntent();
        // This calls the inherited no-argument getIntent, not the static factory above; valueOf
        // throws if the extra is missing or names no constant, so the activity only works when
        // started from an intent the factory built.
        final InstructionActivity.Type type = InstructionActivity.Type.valueOf(intent.getStringExtra(INSTRUCTION_TYPE));

        ((TextView)findViewById(R.id.instruction_title)).setText(type.getHintRes());
        ((TextView)findViewById(R.id.instruction_text)).setText(type.getInfoRes());
        ((ImageView)findViewById(R.id.instruction_image)).setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                type.getImageRes(), null));
    }
}
