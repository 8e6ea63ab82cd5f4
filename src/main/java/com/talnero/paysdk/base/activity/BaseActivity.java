package com.talnero.paysdk.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talnero.paysdk.R;

/**
 * A screen of the SDK: its layout (getLayoutId) under a title bar with back, left, title, right
 * and close items.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * The id of the PayManager task that this screen shows.
     */
    protected int managerKey;
    /**
     * The view that holds the screen's content.
     */
    protected View containerView;

    protected abstract int getLayoutId();

    /**
     * The colour resource of the title bar.
     */
    protected abstract int getTitleBarColor();

    /**
     * The title bar's style; 0 is the plain bar.
     */
    protected abstract int getTitleStyle();

    public abstract boolean isShowTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(getTitleBarColor(), getTheme()));
        setTitleBarVisible(isShowTitle());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ((TextView) findViewById(R.id.title_textview)).setText(title);
    }

    public void setTitleBarVisible(boolean visible) {
        setVisible(R.id.title_bar, visible);
    }

    public void setBackVisible(boolean visible) {
        setVisible(R.id.return_view, visible);
    }

    public void setCloseVisible(boolean visible) {
        setVisible(R.id.close_button, visible);
    }

    public void setBackListener(View.OnClickListener listener) {
        findViewById(R.id.return_view).setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        findViewById(R.id.right_textview).setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        findViewById(R.id.close_button).setOnClickListener(listener);
    }

    public void setLeftText(String text) {
        ((TextView) findViewById(R.id.left_textview)).setText(text);
    }

    public void setLeftTextRes(int resId) {
        ((TextView) findViewById(R.id.left_textview)).setText(resId);
    }

    public void setRightText(String text) {
        ((TextView) findViewById(R.id.right_textview)).setText(text);
    }

    public void setRightTextRes(int resId) {
        ((TextView) findViewById(R.id.right_textview)).setText(resId);
    }

    /**
     * Shows the placeholder for a screen with nothing to load.
     */
    public void showEmptyView() {
        setVisible(R.id.empty_view, true);
    }

    private void setVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
