package com.zenbeno.unitysdk.floatmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Horizontal strip of an opened menu's items, followed by the end image at the far end from the
 * logo. Each item view carries its list position as its tag.
 */
public class FloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(View item);
    }

    /**
     * With rightSide the children are added in reverse, so position 0 sits at the right edge
     * under the logo and the end image comes first, at the left end.
     */
    FloatMenuView(Context context, List<FloatItem> items, Drawable bg, Bitmap endImage,
                  boolean rightSide, boolean drawRedPoint, View.OnClickListener itemTap) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(bg);
        int index = rightSide ? 0 : -1;
        int size = MenuSize.getEnd_bg_height();

        for (int i = 0; i < items.size(); i++) {
            FloatItem item = items.get(i);
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setMinimumWidth(size);
            view.setMinimumHeight(size);
            view.setTextColor(item.titleColor);
            if (item.icon != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(null,
                        new BitmapDrawable(context.getResources(), item.icon), null, null);
            }
            String title = item.title == null ? "" : item.title;
            if (drawRedPoint && item.dotNum != null && !item.dotNum.isEmpty()) {
                SpannableString text = new SpannableString(title + " " + item.dotNum);
                text.setSpan(new ForegroundColorSpan(Color.RED), title.length() + 1, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(text);
            } else {
                view.setText(title);
            }
            view.setTag(i);
            view.setOnClickListener(itemTap);
            addView(view, index);
        }

        if (endImage != null) {
            ImageView end = new ImageView(context);
            end.setImageBitmap(endImage);
            addView(end, index);
        }
    }
}
