/*
 * Collects a postal code, lets Next be tapped only when exactly 7 characters are entered, and
 * sends the URL-encoded code to PostalCodeRepository as a "searchByPostal" request. The repository
 * answers through success(). A result with no list shows an error and re-enables Next. Otherwise
 * the first entry's y and x become latitude and longitude for SearchStoreActivity. The activity
 * stays in the back stack, and when it restarts it finishes itself if the static isFinish flag is
 * set.
 */
package com.alrinor.komeriapl.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.PostalCodeRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.LocationList;
import com.alrinor.komeriapl.data.remote.entity.Location_;
import com.alrinor.komeriapl.data.remote.entity.PostalCodeResponse;
import com.alrinor.komeriapl.ui.searchstore.SearchStoreActivity;
import com.alrinor.komeriapl.util.FinishFlag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PostalCodeActivity extends AppCompatActivity implements PostalCodeRepository.PostalCodeRepositoryCallback {

    PostalCodeRepository mPostalRepository;
    /**
     * Public and static so other screens can reach it. It is reset to false on every onCreate, and
     * onRestart reads it.
     */
    public static FinishFlag isFinish = new FinishFlag();

    Button btnNext, btnSkip;
    EditText text;
    TextView textErr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postal_code);
        btnNext = findViewById(R.id.button_next);
        btnNext.setOnClickListener(nextClickListener);
        // Kept disabled until the text watcher sees a 7-character entry.
        btnNext.setEnabled(false);
        text = findViewById(R.id.input_postal_code);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts characters, not digits: "1234567" and "123-456" both enable Next, while
                // "123-4567" (8 characters) disables it.
                if (text.getText().length() == 7) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard on the postal code field.
        imm.showSoftInput(text, 0);

        textErr = findViewById(R.id.textErr);
        mPostalRepository = PostalCodeRepository.getInstance(ApiHelper.getAlrinorApi("https://geoapi.heartrails.com/api/"));
        // Registers this activity so results come back through success().
        mPostalRepository.setCallbacks(this);
        isFinish.setFinishFlg(false);
    }

    private final View.OnClickListener nextClickListener = view -> {
        // Disabled for the length of the request. success() re-enables it on an empty result, and
        // onRestart re-enables it after returning.
        btnNext.setEnabled(false);
        textErr.setText("");
        try {
            // UTF-8 is a charset every Java platform supports, so the catch branch is not expected
            // to run.
            String encodeStr = URLEncoder.encode(text.getText().toString(), "UTF-8");
            mPostalRepository.requestLocation("searchByPostal", encodeStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    };

    @Override
    public void success(PostalCodeResponse res) {
        LocationList locationList = res.getResponse();
        // A null list means no place matched the code; the user may edit the entry and try again.
        if (locationList.getList() == null) {
            textErr.setText(R.string.postal_code_err);
            btnNext.setEnabled(true);
            return;
        }
        List<Location_> list = locationList.getList();
        Intent intent = new Intent(PostalCodeActivity.this, SearchStoreActivity.class);
        // Only the first match is used, with y read as latitude and x as longitude. parseDouble
        // throws on text that is not a number.
        intent.putExtra("lat", Double.parseDouble(list.get(0).getY()));
        intent.putExtra("lon", Double.parseDouble(list.get(0).getX()));
        intent.putExtra("from", "postalCode");
        startActivity(intent);
        // No finish() here, so Back returns to this screen and onRestart runs.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When the flag is set, the activity closes instead of showing the entry again.
        if (isFinish.getFinishFlg()) {
            finish();
        } else {
            // Restores the enabled state from the current length, since the click disabled it.
            btnNext.setEnabled(text.getText().length() == 7);
        }
    }
}
