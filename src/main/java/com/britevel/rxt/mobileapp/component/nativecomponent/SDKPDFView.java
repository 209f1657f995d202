/*
 * Subclasses the library PDFView with the two standard view constructors; the one-argument form
 * passes null attributes.
 */
package com.britevel.rxt.mobileapp.component.nativecomponent;

import android.content.Context;
import android.util.AttributeSet;

import com.github.barteksc.pdfviewer.PDFView;

public class SDKPDFView extends PDFView {
    public SDKPDFView(Context context) {
        super(context, null);
    }

    public SDKPDFView(Context context, AttributeSet set) {
        super(context, set);
    }
}
