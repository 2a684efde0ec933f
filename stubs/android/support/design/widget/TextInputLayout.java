// Stand-in for the Android support library (not served here): android.support.design.widget.TextInputLayout.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Holds an EditText and shows an error message under it. */
public class TextInputLayout extends LinearLayout {

    private EditText editText;
    private TextView errorView;
    private boolean errorEnabled;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A second EditText is kept as an ordinary child here and getEditText keeps returning the
        // first, whereas the library's TextInputLayout throws IllegalArgumentException when a
        // second EditText is added.
        if (child instanceof EditText && editText == null) {
            editText = (EditText) child;
        }
        // The error line always stays below the input.
        if (errorView != null && errorView.getParent() == this && index < 0) {
            index = indexOfChild(errorView);
        }
        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return editText;
    }

    /** Turning errors off removes the shown message. */
    public void setErrorEnabled(boolean enabled) {
        if (errorEnabled == enabled) {
            return;
        }
        errorEnabled = enabled;
        if (enabled) {
            if (errorView == null) {
                errorView = new TextView(getContext());
                // The error text is always plain red in this stub, whereas the library takes the
                // error color and text appearance from the theme or the layout's error style.
                errorView.setTextColor(Color.RED);
            }
            errorView.setText(null);
            errorView.setVisibility(GONE);
            if (errorView.getParent() == null) {
                super.addView(errorView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        } else if (errorView != null) {
            errorView.setText(null);
            removeView(errorView);
        }
    }

    /** Shows the message under the input (enabling errors); null or empty hides it. */
    public void setError(CharSequence error) {
        if (TextUtils.isEmpty(error)) {
            if (errorView != null) {
                errorView.setText(null);
                errorView.setVisibility(GONE);
            }
            return;
        }
        setErrorEnabled(true);
        errorView.setText(error);
        errorView.setVisibility(VISIBLE);
    }
}
