package com.syreno.hideme.faq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mdu.fastvpn.unlimited.R;

public class FaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        TextView faq = new TextView(this);
        faq.setPadding(32, 32, 32, 32);
        for (int i = 0; i < questions.length; i++) {
            faq.append(Html.fromHtml("<b>" + questions[i] + "</b><br>" + answers[i] + "<br><br>"));
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(faq);
        setContentView(scrollView);
    }
}
