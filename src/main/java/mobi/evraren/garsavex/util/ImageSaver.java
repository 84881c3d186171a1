package mobi.evraren.garsavex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a captured image to a file, replacing what the file held before.
 */
public class ImageSaver {

    private final byte[] data;
    private final File file;

    public ImageSaver(byte[] data, File file) {
        this.data = data;
        this.file = file;
    }

    /**
     * Runs on the calling thread, so callers keep it off the main thread.
     *
     * @return the file the bytes were written to
     */
    public File save() throws IOException {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(data);
        }
        return file;
    }
}
