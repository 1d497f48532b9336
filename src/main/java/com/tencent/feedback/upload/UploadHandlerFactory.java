package com.tencent.feedback.upload;

import android.content.Context;

public final class UploadHandlerFactory {

    /**
     * A new upload handler; crash tells whether this process reports crashes (the main process).
     */
    public static UploadHandler create(Context context, boolean crash) {
        return new UploadHandler(context);
    }

    private UploadHandlerFactory() {
    }
}
