package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        initLineHeight(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (isLineHeightEnabled(context)) {
            applyLineHeightFromTheme(context.getTheme(), resId);
        }
    }

    private void initLineHeight(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isLineHeightEnabled(context)) {
            return;
        }

        Resources.Theme theme = context.getTheme();
        if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }

        int textAppearanceResId = resolveLineHeightResId(theme, attrs, defStyleAttr, defStyleRes);
        if (textAppearanceResId != -1) {
            applyLineHeightFromTheme(theme, textAppearanceResId);
        }
    }

    private void applyLineHeightFromTheme(Resources.Theme theme, int textAppearanceResId) {
        TypedArray a = theme.obtainStyledAttributes(textAppearanceResId, R.styleable.MaterialTextAppearance);
        int lineHeight = resolveFirstValue(getContext(), a, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        a.recycle();

        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isLineHeightEnabled(Context context) {
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static boolean hasLineHeightAttr(
            Context context,
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight = resolveFirstValue(context, styledAttrs, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        styledAttrs.recycle();
        return lineHeight != -1;
    }

    private static int resolveLineHeightResId(
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int resId = styledAttrs.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        styledAttrs.recycle();
        return resId;
    }

    // Returns the first non-negative value found among the given attributes, or -1.
    private static int resolveFirstValue(Context context, TypedArray a, int... attrIds) {
        int value = -1;
        for (int attrId : attrIds) {
            if (value >= 0) {
                break;
            }
            value = MaterialResources.getDimensionPixelSize(context, a, attrId, -1);
        }
        return value;
    }
}
