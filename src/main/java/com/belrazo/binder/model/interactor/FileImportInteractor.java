package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

import java.util.Map;

/**
 * Creates files of several kinds inside the binder passed to init(). Each create method reports
 * the new file, or an error code and description, through its Callback.
 */
public interface FileImportInteractor extends Interactor {

    /** This method initializes the data of interactor from the data subscribed. */
    void init(BinderObject binderObject);

    /** This method is use to create whiteboard file */
    void createWhiteboardFile(BinderFolder folder, int width, int height, String fileName,
                              Callback<BinderFile> callback);

    /** This method is use to create url file */
    void createUrlFile(BinderFolder folder, @NonNull String url, String fileName,
                       Callback<BinderFile> callback);

    /** This method is use to create web file */
    void createWebFile(BinderFolder folder, @NonNull String path, String fileName, int width, int height,
                       String thumbnailPath, Callback<BinderFile> callback);

    /** This method is use to create image file */
    void createImageFile(BinderFolder folder, @NonNull String path, String fileName, long width,
                         long height, String thumbnailPath, String originalPath,
                         Callback<BinderFile> callback);

    /** This method is use to create pdf file */
    void createPdfFile(BinderFolder folder, @NonNull String path, String fileName, long width,
                       long height, String backgroundPath, String thumbnailPath,
                       Callback<BinderFile> callback);

    /** This method is use to create video file */
    void createVideoFile(BinderFolder folder, @NonNull String path, String fileName, long width,
                         long height, String backgroundPath, String thumbnailPath,
                         long milliseconds, Callback<BinderFile> callback);

    /** This method is use to create clip file */
    void createClipFile(BinderFolder folder, @NonNull String path, String fileName, long width,
                        long height, String backgroundPath, String thumbnailPath, long milliseconds,
                        Callback<BinderFile> callback);

    /** This method is use to create audio file */
    void createAudioFile(BinderFolder folder, String path, String fileName, long width, long height,
                         String backgroundPath, String thumbnailPath, long milliseconds,
                         Callback<BinderFile> callback);

    /** This method is use to create location file */
    void createLocationFile(BinderFolder folder, String path, String fileName, long width,
                            long height, String thumbnailPath, Map<String, String> tagMap,
                            Callback<BinderFile> callback);

    /** This method is use to upload a resource file. */
    void uploadResourceFile(BinderFolder parent, String filePath, String fileName,
                            Callback<BinderFile> callback);

    /** This method is use to generate upload file feed info for uploading file. */
    void generateUploadFileFeed(UploadFileFeed uploadFeed);

    /**
     * Holder that generateUploadFileFeed() fills in. Both fields must be non-empty before an
     * upload request is built.
     */
    class UploadFileFeed {
        /**
         * Upload feed id, sent as "upload_id".
         */
        public String mFeedId;
        /**
         * Upload file id, sent as "upload_file_id".
         */
        public String mFileId;
    }
}
