package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

/**
 * Edits one order custom field. Extras: "intent_key_txt" (the present text), "intent_key_title"
 * (the field's name, shown as the title) and "intent_key_txt_length" (the most characters).
 * Confirm returns RESULT_OK with the text under "intent_key_txt".
 */
public class InputCustomFieldActivity extends BaseActivity {

    public static final String EXTRA_TEXT = "intent_key_txt";
    public static final String EXTRA_TITLE = "intent_key_title";
    public static final String EXTRA_LENGTH = "intent_key_txt_length";

    EditText editText;
    TextView countView;
    Button confirmButton;
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        maxLength = getIntent().getIntExtra(EXTRA_LENGTH, 100);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        countView = new TextView(this);
        confirmButton = new Button(this);
        confirmButton.setText(R.string.mcommon_confirm);
        root.addView(editText);
        root.addView(countView);
        root.addView(confirmButton);
        setContentView(root);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount();
            }
        });
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        editText.setText(text == null ? "" : text);
        editText.setSelection(editText.length());
        showCount();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEXT, editText.getText().toString()));
                finish();
            }
        });
    }

    private void showCount() {
        countView.setText(getString(R.string.mcommon_input_custom_field_count, editText.length(), maxLength));
    }
}
