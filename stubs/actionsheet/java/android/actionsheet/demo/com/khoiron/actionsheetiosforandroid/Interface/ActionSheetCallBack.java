// Stand-in for the ActionSheet library, which is not served here.
package android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.ActionSheet;

/**
 * Receives the tapped entry and its position in the list given to {@link ActionSheet}.
 */
public interface ActionSheetCallBack {

    void data(String data, int position);
}
