/*
 * Carries one photo request through capture and saving: useFlash and first shape the
 * CaptureRequest, pictureContext becomes the saved file's name, and file is filled in after the
 * save. The same instance is passed back in each listener callback.
 */
package mobi.evraren.garsavex.fragment;

import java.io.File;

public class PhotoConf {
    private boolean useFlash;
    private boolean first;
    private String pictureContext;
    /**
     * Null until the save step runs; it stays null if writing the bytes failed.
     */
    private File file;

    public PhotoConf(boolean useFlash, boolean first, String pictureContext) {
        this.useFlash = useFlash;
        this.first = first;
        // The picture context becomes the file name used by saveToFile.
        this.pictureContext = pictureContext;
    }

    public boolean isUseFlash() {
        return useFlash;
    }

    public void setUseFlash(boolean useFlash) {
        this.useFlash = useFlash;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getPictureContext() {
        return pictureContext;
    }

    public void setPictureContext(String pictureContext) {
        this.pictureContext = pictureContext;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
