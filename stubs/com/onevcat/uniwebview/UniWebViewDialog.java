// Stand-in for the UniWebView Unity plug-in, which no registry serves: a dialog holding a web
// view. The manager lists it from show() to dismiss(); in the background it is hidden.
package com.onevcat.uniwebview;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

public class UniWebViewDialog extends Dialog {
    public UniWebViewDialog(Context context) {
        super(context);
        setContentView(new WebView(context));
    }

    @Override
    public void show() {
        super.show();
        UniWebViewManager.Instance().add(this);
    }

    @Override
    public void dismiss() {
        UniWebViewManager.Instance().remove(this);
        super.dismiss();
    }

    public void goBackGround() {
        hide();
    }

    public void goForeGround() {
        super.show();
    }
}
