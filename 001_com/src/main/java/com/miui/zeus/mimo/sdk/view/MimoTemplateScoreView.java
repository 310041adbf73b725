package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/** The app's rating: stars for the score, then the score and the number of comments as given. */
public class MimoTemplateScoreView extends LinearLayout {
    private static final int MAX_STARS = 5;

    private final RatingBar ratingBar;
    private final TextView scoreView;
    private final TextView commentView;

    public MimoTemplateScoreView(Context context) {
        this(context, null);
    }

    public MimoTemplateScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimoTemplateScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(MAX_STARS);
        // The bar is an indicator only, so taps cannot change the rating.
        ratingBar.setIsIndicator(true);
        scoreView = new TextView(context);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        commentView = new TextView(context);
        commentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(ratingBar);
        addView(scoreView);
        addView(commentView);
    }

    public void setData(String score, String commentNum) {
        // This is the same as setScore.
        setScore(score, commentNum);
    }

    public void setScore(String score, String commentNum) {
        float value = 0;
        try {
            // An empty or unparseable score shows no stars. The raw string is still shown as the
            // score text.
            value = TextUtils.isEmpty(score) ? 0 : Float.parseFloat(score);
        } catch (NumberFormatException e) {
            value = 0;
        }
        // The rating is clamped to 0..5, so "7.5" shows five stars and a negative score shows
        // none.
        ratingBar.setRating(Math.max(0, Math.min(MAX_STARS, value)));
        scoreView.setText(score == null ? "" : score);
        commentView.setText(commentNum == null ? "" : commentNum);
        // Only the comment count hides when null or empty. The score text stays visible even when
        // blank.
        commentView.setVisibility(TextUtils.isEmpty(commentNum) ? GONE : VISIBLE);
    }
}
