package sh.whisper.util;

import java.io.File;

import sh.whisper.Whisper;

/** Fixed places the app keeps its files in. */
public class Constants {
    /** Chat images and cached thumbnails: files/whisper-chat. */
    public static final File chatDir = new File(Whisper.getAppContext().getFilesDir(), "whisper-chat");
}
