package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

/** A dislike dialog of the host's own, which the SDK shows in place of its own one for an ad. */
public abstract class TTDislikeDialogAbstract extends Dialog {

    /** The ad that the dialog is for. */
    protected AdInfo materialMeta;

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public void setMaterialMeta(AdInfo materialMeta) {
        this.materialMeta = materialMeta;
    }
}
