package mobi.evraren.garsavex.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import mobi.evraren.garsavex.data.Garsavex;
import mobi.evraren.garsavex.data.GarsavexConstants;

/**
 * The host's part of a verification, and no more: it launches the library with the base URL of
 * the verification server and the session token that the host's backend got for this user, and
 * shows the status code and session URL that the library ends with.
 */
public class ExampleActivity extends Activity {

    /** The verification server's base URL; a setting of the host, never fixed in the library. */
    public static final String EXTRA_BASE_URL = ExampleActivity.class.getName() + ".BASE_URL";
    /** The session token that the host's backend created. */
    public static final String EXTRA_SESSION_TOKEN = ExampleActivity.class.getName() + ".SESSION_TOKEN";

    static final int REQUEST_CODE = 1;

    private TextView resultView;

    public static Intent getIntent(Context context, String baseUrl, String sessionToken) {
        Intent intent = new Intent(context, ExampleActivity.class);
        intent.putExtra(EXTRA_BASE_URL, baseUrl);
        intent.putExtra(EXTRA_SESSION_TOKEN, sessionToken);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        resultView.setText("Verification running");
        setContentView(resultView);
        // A recreated activity is already waiting for the result of its launch.
        if (savedInstanceState == null) {
            new Garsavex.Builder(getIntent().getStringExtra(EXTRA_BASE_URL), getIntent().getStringExtra(EXTRA_SESSION_TOKEN))
                    .launch(this, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            String sessionUrl = data == null ? null : data.getStringExtra(GarsavexConstants.INTENT_EXTRA_SESSION_URL);
            resultView.setText("Status code: " + resultCode + "\nSession URL: " + sessionUrl);
        }
    }

    /**
     * @return what the screen shows: the running note or the result of the verification
     */
    public CharSequence getResultText() {
        return resultView.getText();
    }
}
