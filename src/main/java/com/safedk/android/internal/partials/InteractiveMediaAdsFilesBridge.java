/*
 * Opens a file for writing under the tag "com.google.ads.interactivemedia.v3" and gives the caller
 * whatever CreativeInfoManager.a returns for that path and stream.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class InteractiveMediaAdsFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("InteractiveMediaAdsFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/InteractiveMediaAdsFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // If the file cannot be opened, FileNotFoundException propagates from here and
        // CreativeInfoManager.a is never called.
        FileOutputStream outputStream = new FileOutputStream(file);
        return CreativeInfoManager.a("com.google.ads.interactivemedia.v3", file.getPath(), outputStream);
    }
}
