/*
 * Posts one feedback record and reports the outcome. The submit handler reads the rating bar and
 * comment box when it is tapped, builds the JSON body, and hands it with the relative URL to the
 * generic POST task. The listener then decides from the reply's meta whether to close with a
 * result or show a dialog. The keyword read in onCreate is captured by the handler, so every
 * submit sends the same keyword.
 */
package com.selvimex.androidutils.feedbackform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;

/**
 * Rates the results of a search (SEARCH_KEYWORD): a rating and a comment, posted to
 * /kb/searchFeedback. A saved rating returns IS_FORM_SUBMITTED = true.
 */
public class FeedbackFormActivity extends AppCompatActivity {

	/**
	 * A relative path, passed to the POST task in the bundle under "URL".
	 */
	public static final String FEEDBACK_URL = "/kb/searchFeedback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_form);
		// This can be null when the caller sets no extra; the handler then adds a null
		// "searchKeyword" to the body.
		final String keyword = getIntent().getStringExtra("SEARCH_KEYWORD");
		((TextView) findViewById(R.id.txt_feedback_keyword)).setText(keyword);
		final RatingBar rating = (RatingBar) findViewById(R.id.rating_feedback);
		final EditText comments = (EditText) findViewById(R.id.edit_feedback_comments);
		Button submit = (Button) findViewById(R.id.btn_feedback_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsonObject feedback = new JsonObject();
				feedback.addProperty("searchKeyword", keyword);
				// The cast drops any fraction, so a rating of 3.5 stars is sent as 3.
				feedback.addProperty("rating", (int) rating.getRating());
				feedback.addProperty("comments", comments.getText().toString());
				Bundle bundle = new Bundle();
				bundle.putString("URL", FEEDBACK_URL);
				bundle.putString("postString", feedback.toString());
				// Each tap starts a new request.
				new GenericPostDataAsyncTaskPost(FeedbackFormActivity.this, bundle, new AsyncTaskListener() {
					@Override
					public void OnTaskStarted() {
					}

					@Override
					public void OnTaskCompleted(MizeResponse result) {
						// The status check ignores case, so "success" also counts as saved.
						if (result != null && result.getMeta() != null
								&& "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
							Intent data = new Intent();
							data.putExtra("IS_FORM_SUBMITTED", true);
							setResult(Activity.RESULT_OK, data);
							finish();
						} else if (result != null && result.getMeta() != null
								&& result.getMeta().getAppMessages() != null
								&& !result.getMeta().getAppMessages().isEmpty()) {
							// Only the first server message is shown. With a null reply, no meta
							// or no messages, neither branch runs and the screen stays open
							// without feedback.
							CommonUtilities.getInstance().showDialog(FeedbackFormActivity.this, null,
									getString(R.string.MSG_INFO),
									result.getMeta().getAppMessages().get(0).getShortDesc(),
									getString(R.string.MSG_OK));
						}
					}

					@Override
					public void OnTaskInProgress(int percentage) {
					}
				}).execute();
			}
		});
	}
}
