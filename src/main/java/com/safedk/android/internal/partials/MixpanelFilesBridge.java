package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MixpanelFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File f) throws FileNotFoundException {
        Logger.d("MixpanelFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MixpanelFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        FileOutputStream result = new FileOutputStream(f);
        // The File overload passes f.getPath(), so both overloads give CreativeInfoManager.a the
        // same kind of argument, a path string rather than a File.
        return CreativeInfoManager.a("com.mixpanel", f.getPath(), result);
    }

    public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("MixpanelFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MixpanelFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        return CreativeInfoManager.a("com.mixpanel", path, new FileOutputStream(path));
    }
}
