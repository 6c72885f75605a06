package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import e3.j_2;

import p3.b_2;
import p3.c_2;

public class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(u3.a_2.c(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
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
        TypedArray a = theme.obtainStyledAttributes(textAppearanceResId, j_2.j3);
        int lineHeight = resolveFirstValue(getContext(), a, j_2.l3, j_2.m3);
        a.recycle();

        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isLineHeightEnabled(Context context) {
        return b_2.b(context, e3.a_2.D, true);
    }

    private static boolean hasLineHeightAttr(
            Context context,
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, j_2.n3, defStyleAttr, defStyleRes);
        int lineHeight = resolveFirstValue(context, styledAttrs, j_2.p3, j_2.q3);
        styledAttrs.recycle();
        return lineHeight != -1;
    }

    private static int resolveLineHeightResId(
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, j_2.n3, defStyleAttr, defStyleRes);
        int resId = styledAttrs.getResourceId(j_2.o3, -1);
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
            value = c_2.c(context, a, attrId, -1);
        }
        return value;
    }
}
