// Stand-in for the ActionSheet library, which is not served here.
package android.actionsheet.demo.com.khoiron.actionsheetiosforandroid;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface.ActionSheetCallBack;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog listing the items under the title, with a cancel entry. Tapping an item closes it and
 * reports the item and its position.
 */
public class ActionSheet {

    private final Context mContext;
    private final ArrayList<String> mItems;

    private String mTitle;
    private String mCancelTitle = "Cancel";
    private int mColorTitle = Color.GRAY;
    private int mColorTitleCancel = Color.BLACK;
    private int mColorData = Color.BLACK;
    private int mColorSelected = Color.BLACK;

    public ActionSheet(Context context, ArrayList<String> items) {
        mContext = context;
        mItems = items;
    }

    public ActionSheet setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ActionSheet setCancelTitle(String cancelTitle) {
        mCancelTitle = cancelTitle;
        return this;
    }

    public ActionSheet setColorTitle(int color) {
        mColorTitle = color;
        return this;
    }

    public ActionSheet setColorTitleCancel(int color) {
        mColorTitleCancel = color;
        return this;
    }

    public ActionSheet setColorData(int color) {
        mColorData = color;
        return this;
    }

    /**
     * Text colour of an item while it is pressed.
     */
    public ActionSheet setColorSelected(int color) {
        mColorSelected = color;
        return this;
    }

    /**
     * Shows the sheet.
     */
    public void create(final ActionSheetCallBack callBack) {
        final ColorStateList itemColors = new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{mColorSelected, mColorData});
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(itemColors);
                return view;
            }
        };

        CharSequence title = null;
        if (mTitle != null) {
            final SpannableString coloredTitle = new SpannableString(mTitle);
            coloredTitle.setSpan(new ForegroundColorSpan(mColorTitle), 0, mTitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title = coloredTitle;
        }

        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setAdapter(adapter, (d, which) -> callBack.data(mItems.get(which), which))
                .setNegativeButton(mCancelTitle, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mColorTitleCancel);
    }
}
