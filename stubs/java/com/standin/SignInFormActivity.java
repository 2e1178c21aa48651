// Stands in for the Facebook and Google sign-in screens: a plain form; OK returns the typed fields as extras.
package com.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

public class SignInFormActivity extends Activity {
    /** String[]: the extra keys the form asks for; an extra of the same key in the start Intent prefills the field. */
    public static final String EXTRA_FIELDS = "standin_fields";

    public static Intent newIntent(Context context, String... fields) {
        return new Intent(context, SignInFormActivity.class).putExtra(EXTRA_FIELDS, fields);
    }

    /** The token that both sign-ins hand on: header.payload.nonce, whose payload {"sub":userId} names the signed-in user. */
    public static String token(String userId) {
        return base64("{\"alg\":\"none\"}") + "." + base64(new JSONObject(Collections.singletonMap("sub", userId)).toString())
                + "." + UUID.randomUUID();
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] fields = getIntent().getStringArrayExtra(EXTRA_FIELDS);
        final EditText[] edits = new EditText[fields.length];
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < fields.length; i++) {
            edits[i] = new EditText(this);
            edits[i].setHint(fields[i]);
            edits[i].setText(getIntent().getStringExtra(fields[i]));
            root.addView(edits[i]);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                for (int i = 0; i < fields.length; i++) {
                    String value = edits[i].getText().toString().trim();
                    if (!TextUtils.isEmpty(value)) data.putExtra(fields[i], value);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(ok);
        root.addView(cancel);
        setContentView(root);
    }
}
