/*
 * A compound view that switches between a looping loading animation and a one-shot failure
 * animation with a retry button. One text label is shared by both states, and its color shows
 * which state is active. Every constructor calls init, so the child views exist before showLoading
 * or showError is called. The retry button passes taps to the listener registered through
 * setListener.
 */
package ru.bridenia.apps.store.flowersshop.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import ru.bridenia.apps.store.flowersshop.R;

public class NetworkLoadingView extends LinearLayout {

    /**
     * Called when the retry button is tapped.
     */
    public interface NetworkLoadingEventListener{
        public void onRetry();
    }

    private LottieAnimationView mAnimationView;
    private LottieAnimationView mFailAnimationView;
    private TextView mLoaderTextView;
    private Button mRetryButton;

    private NetworkLoadingEventListener mListener;

    public NetworkLoadingView(Context context) {
        super(context);
        init();
    }

    public NetworkLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetworkLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout is inflated into this view itself, so the findViewById calls below look up its
     * children.
     */
    private void init() {
        inflate(getContext(), R.layout.network_loading_layout, this);

        mAnimationView = findViewById(R.id.networkLoadingPlaceholderAnimation);
        mFailAnimationView = findViewById(R.id.networkLoadingPlaceholderFailAnimation);
        mLoaderTextView = findViewById(R.id.networkLoadingPlaceholderTextView);
        mRetryButton = findViewById(R.id.networkLoadingRetryButton);
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setListener has been called does nothing.
                if(mListener != null){
                    mListener.onRetry();
                }
            }
        });

        mAnimationView.setAnimation("loading.json");
        mAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        mFailAnimationView.setAnimation("fail.json");
        mFailAnimationView.setRepeatCount(0);
    }

    public void showLoading(String text) {
        mRetryButton.setVisibility(GONE);
        mFailAnimationView.setVisibility(GONE);
        mAnimationView.setVisibility(VISIBLE);

        // The loop count is set again here because showError sets it to zero.
        mAnimationView.setRepeatCount(LottieDrawable.INFINITE);

        // Stops a failure animation that may still be playing from an earlier error.
        mFailAnimationView.cancelAnimation();
        mAnimationView.playAnimation();

        mLoaderTextView.setText(text);
        mLoaderTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    public void showError(String text) {
        mFailAnimationView.setVisibility(VISIBLE);
        mRetryButton.setVisibility(VISIBLE);
        mAnimationView.setVisibility(GONE);

        mAnimationView.cancelAnimation();

        mLoaderTextView.setText(text);
        mLoaderTextView.setTextColor(getResources().getColor(R.color.colorRed));

        // Loop count is cleared while the loading animation is hidden; showLoading restores it to
        // infinite before playing again.
        mAnimationView.setRepeatCount(0);

        mFailAnimationView.playAnimation();
    }

    public void setListener(NetworkLoadingEventListener listener) {
        mListener = listener;
    }
}
