package com.syreno.hideme.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mdu.fastvpn.unlimited.R;

public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getString(R.string.play_store_link, getPackageName());
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, link));
        startActivity(Intent.createChooser(share, getString(R.string.nav_share_app)));
        finish();
    }
}
