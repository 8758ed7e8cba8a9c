/*
 * Carries an image sync result: an array of strings present in the app and lists to upload and
 * download. Values are set once through the constructor behind the Lombok builder and exposed by
 * getters with no setters.
 */
package pl.telraria.model;

import java.util.List;

import lombok.Builder;

public class ImagesSyncDTO {
    List<String> toUpload;
    List<String> toDownload;
    String[] inApp;

    @Builder
    ImagesSyncDTO(String[] inApp, List<String> toUpload, List<String> toDownload) {
        this.inApp = inApp;
        this.toUpload = toUpload;
        this.toDownload = toDownload;
    }

    public String[] getInApp() {
        return inApp;
    }

    public List<String> getToUpload() {
        return toUpload;
    }

    public List<String> getToDownload() {
        return toDownload;
    }
}
