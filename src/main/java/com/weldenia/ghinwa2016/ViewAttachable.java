/*
 * Contract for objects attached to an activity and one of its views, and later detached.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.view.View;

public interface ViewAttachable {

    public void attach(Activity activity, View view);

    public void detach();

}
