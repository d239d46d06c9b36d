package com.syreno.hideme.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.mdu.fastvpn.unlimited.R;

/** The feedback screen: the message goes to the support address through an e-mail app. */
public class ZenDesk extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText message = (EditText) findViewById(R.id.feedback_message);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nav_feedback));
                email.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                startActivity(Intent.createChooser(email, getString(R.string.send_action)));
            }
        });
    }
}
