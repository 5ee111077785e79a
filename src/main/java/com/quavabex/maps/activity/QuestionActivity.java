/*
 * Sets up a toolbar with only the back button visible, then fetches the question set from the
 * getquestions service once in onCreate. The request runs asynchronously under a progress
 * indicator. When the HTTP call succeeds and the body's status is true, the callback turns each
 * item into a two-key map and shows it as a two-line row, question above answer. Any other outcome
 * only hides the indicator and leaves the list empty; a failure also logs.
 */
package com.quavabex.maps.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.requestresponse.GetQuestionsRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Lists the questions and their answers from the getquestions service, one row each.
 */
public class QuestionActivity extends Activity {

    private ImageView imgtoggle, img_share, img_back;
    private TextView txt_label;
    private Toolbar mToolbar;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        setContentView(R.layout.questionlayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        img_share = (ImageView) mToolbar.findViewById(R.id.img_share);
        img_back = (ImageView) mToolbar.findViewById(R.id.imgback);
        imgtoggle = (ImageView) mToolbar.findViewById(R.id.img_toggle);
        txt_label = (TextView) mToolbar.findViewById(R.id.txt_label);
        list = (ListView) findViewById(R.id.listquestion);

        // This screen only needs the back button, so share and toggle are hidden.
        img_share.setVisibility(View.GONE);
        imgtoggle.setVisibility(View.GONE);
        img_back.setVisibility(View.VISIBLE);
        txt_label.setText(R.string.older_questions);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // onCreate runs again when the activity is recreated, so the questions are fetched again
        // each time.
        getQuestions();
    }

    /**
     *      Get Questions
     */
    private void getQuestions() {
        Utils.showProgress(QuestionActivity.this);
        Call<GetQuestionsRequestResponse> call = WebServiceCaller.getClient().getquestions();
        call.enqueue(new Callback<GetQuestionsRequestResponse>() {
            @Override
            public void onResponse(Call<GetQuestionsRequestResponse> call, retrofit2.Response<GetQuestionsRequestResponse> response) {
                // Hidden before the checks, so the indicator is dismissed even when the response
                // is unsuccessful or has status false.
                Utils.hideProgress();
                if (response.isSuccessful() && response.body().isStatus()) {
                    // The keys "question" and "answer" must match the from array below; their
                    // order maps them to text1 and text2.
                    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                    for (GetQuestionsRequestResponse.QuestionList item : response.body().getResponse()) {
                        HashMap<String, String> row = new HashMap<>();
                        row.put("question", item.getQuestion());
                        row.put("answer", item.getAnswer());
                        rows.add(row);
                    }
                    // The adapter is replaced as a whole, so an empty response list gives an empty
                    // list view.
                    list.setAdapter(new SimpleAdapter(QuestionActivity.this, rows,
                            android.R.layout.simple_list_item_2,
                            new String[]{"question", "answer"},
                            new int[]{android.R.id.text1, android.R.id.text2}));
                }
            }

            @Override
            public void onFailure(Call<GetQuestionsRequestResponse> call, Throwable t) {
                // A network or parsing failure only logs and dismisses the progress indicator;
                // nothing is shown to the user.
                Log.v("onFailure", "onFailure");
                Utils.hideProgress();
            }
        });
    }
}
