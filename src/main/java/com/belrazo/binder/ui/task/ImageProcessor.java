/*
 * Runs image and video post-processing off the UI thread as an AsyncTask. The caller executes it
 * with a Message whose arg1 picks an action, whose obj carries a BitmapInfo or BelrazoClipInfo to
 * fill in, and whose data Bundle carries picker Intents. doInBackground resolves file paths from
 * content or file uris. Still images then go through processBitmapWithOriginalSize for
 * downscaling, rotation and thumbnails; video frames are pulled with MediaMetadataRetriever and
 * saved as background and thumbnail JPEGs. The filled-in info object comes back as obj of a new
 * Message that repeats the request's arg1.
 */
package com.belrazo.binder.ui.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ExifBitmapUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class used for processing images after photos taken, pictures picked or video clips recorded. Such as scaling
 * and compressing photos, and extracting background and thumbnail images from videos. This is a background task.
 */
public class ImageProcessor extends AsyncTask<Message, Integer, Message> {
    private static Logger logger = LoggerFactory.getLogger(ImageProcessor.class);

    /**
     * Action codes read from Message.arg1 in doInBackground and copied unchanged into the reply's
     * arg1, so the receiver can tell which request a result belongs to.
     */
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_PICK_PHOTOS = 2;
    public static final int ACTION_CREATE_RECORD = 3;
    public static final int ACTION_PICK_VIDEO = 4;
    public static final int ACTION_TAKE_VIDEO = 5;
    public static final int ACTION_PICK_PHOTO = 6;
    public static final int ACTION_INSERT_PICTURE = 7;
    public static final int ACTION_GEO_LOCATION = 8;

    /**
     * Bundle keys for the request Message's data; EXTRA_DATA holds a single Intent for most
     * actions but a serialized List of Intents for ACTION_PICK_PHOTOS.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TARGET_FOLDER = "targetFolder";
    public static final String EXTRA_SOURCE_FILE = "sourceFile";
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";

    /**
     * The request Message of the current run, assigned at the start of doInBackground on the
     * worker thread.
     */
    private Message message;

    /**
     * Used to resolve content uris and passed to FileUriParser; several actions skip their work
     * and reply without obj when it is null.
     */
    private final Context context;

    /**
     * Constructor
     *
     * @param c The context
     */
    public ImageProcessor(Context c) {
        this.context = c;
    }

    /**
     * Returns null only when no Message or a null Message is passed; otherwise it always returns a
     * reply. Its what is 1013 for ACTION_CREATE_RECORD and 1012 for every other action. An unknown
     * arg1 gives a reply with what left at 0 and no obj.
     */
    @Override
    protected Message doInBackground(Message... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        message = params[0];

        if (message == null) {
            return null;
        }
        // Each early break below leaves the switch with res.obj still null, so a reply without obj
        // means the action failed or lacked input.
        Message res = Message.obtain();
        res.arg1 = message.arg1;
        switch (message.arg1) {
            // Same flow as ACTION_PICK_PHOTO but passes generateThumbnail false, so thumbnailPath
            // stays unset and only path and size are filled.
            case ACTION_INSERT_PICTURE: {
                res.what = 1012;
                if (message.obj != null) {
                    Bundle extraData = message.getData();
                    if (extraData != null) {
                        // The BitmapInfo passed in is filled in place and returned as the reply's
                        // obj.
                        BitmapInfo bInfo = (BitmapInfo) message.obj;
                        Intent data = extraData.getParcelable(EXTRA_DATA);
                        if (context != null) {
                            Uri uri = data.getData();
                            String path = extractFilePathFromUri2(uri);
                            // An empty or null path ends the action here, before originalPath is
                            // touched.
                            if (TextUtils.isEmpty(path)) {
                                logger.error("ACTION_INSERT_PICTURE - file path is invalid");
                                break;
                            }
                            bInfo.originalPath = path;
                            processBitmap2(bInfo, false, false);
                            res.obj = bInfo;
                        }
                    }
                }
            }
            break;
            case ACTION_PICK_PHOTO: {
                res.what = 1012;
                if (message.obj != null) {
                    Bundle extraData = message.getData();
                    if (extraData != null) {
                        BitmapInfo bInfo = (BitmapInfo) message.obj;
                        Intent data = extraData.getParcelable(EXTRA_DATA);
                        if (context != null) {
                            Uri uri = data.getData();
                            String path = extractFilePathFromUri2(uri);
                            if (TextUtils.isEmpty(path)) {
                                logger.error("ACTION_PICK_PHOTO - file path is invalid");
                                break;
                            }
                            bInfo.originalPath = path;
                            processBitmap2(bInfo, false, true);
                            res.obj = bInfo;
                        }
                    }
                }
            }
            break;
            // Unlike the single-photo actions, this one needs no obj; it creates a fresh
            // BitmapInfo for each Intent and replies with the list.
            case ACTION_PICK_PHOTOS: {
                res.what = 1012;
                Bundle extraData = message.getData();
                if (extraData != null) {
                    boolean isOriginalSize = extraData.getBoolean(EXTRA_ORIGINAL_SIZE, false);
                    List<BitmapInfo> bInfos = new ArrayList<BitmapInfo>();
                    // The list comes back through getSerializable, so the sender must have put a
                    // Serializable List of Intents under EXTRA_DATA.
                    List<Intent> datas = (List<Intent>) extraData.getSerializable(EXTRA_DATA);
                    if (context != null) {
                        for (Intent data : datas) {
                            Uri uri = data.getData();
                            // This break leaves only the for loop: items already processed are
                            // still returned in res.obj, but any Intents after a null uri are
                            // skipped.
                            if (uri == null) {
                                break;
                            }

                            String path = null;
                            String scheme = uri.getScheme();
                            logger.info("ACTION_PICK_PHOTOS - scheme = " + scheme);
                            // Same scheme handling as extractFilePathFromUri2: content uris go
                            // through GalleryUtil, any other or missing scheme uses the uri's path
                            // part.
                            if (scheme != null) {
                                if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                                    path = GalleryUtil.getFilePathFromContent(context, uri);
                                } else {
                                    path = uri.getPath();
                                }
                            } else {
                                path = uri.getPath();
                            }
                            logger.info("ACTION_PICK_PHOTOS - path = " + path);
                            // Only null stops the loop; an empty path is still added, and
                            // processBitmapWithOriginalSize then returns at once, leaving that
                            // item's path null.
                            if (path == null) {
                                logger.error("ACTION_PICK_PHOTOS - file path is invalid");
                                break;
                            }
                            BitmapInfo bitmapInfo = new BitmapInfo();
                            bitmapInfo.useOriginalSize = isOriginalSize;
                            bitmapInfo.originalPath = path;
                            // Added before processing, so the list order matches the Intent order
                            // even if processing fills nothing in.
                            bInfos.add(bitmapInfo);
                            processBitmapWithOriginalSize(bitmapInfo, false, true, isOriginalSize);
                        }

                        res.obj = bInfos;
                    }
                }
            }
            break;
            // Works on info.path, already set by the sender, and writes its JPEGs into the
            // recording's own folder.
            case ACTION_CREATE_RECORD: {
                res.what = 1013;
                if (message.obj != null) {
                    BelrazoClipInfo info = (BelrazoClipInfo) message.obj;
                    if (TextUtils.isEmpty(info.path)) {
                        break;
                    }
                    File recordFile = new File(info.path);
                    if (!recordFile.exists()) {
                        logger.error("file not found");
                        break;
                    }
                    File parentFolder = recordFile.getParentFile();

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(info.path);
                        String duration = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        try {
                            // Duration metadata is in milliseconds; if it is missing or
                            // unparsable, info.length keeps its previous value and the frame
                            // search below starts from that.
                            info.length = Long.parseLong(duration);
                        } catch (NumberFormatException ignored) {
                            ignored.printStackTrace();
                        }

                        float startSeconds = 3;
                        // Step back one second at a time from past the end of the clip until a frame is found.
                        float seconds = info.length / 1000f + startSeconds;
                        logger.debug("doInBackground seconds =" + seconds);
                        // getFrameAtTime takes microseconds. For a 10,000 ms clip, seconds starts
                        // at 13.0, so the first request is 13,000,000 µs, then 12 s, 11 s and so
                        // on. The loop ends at the first non-null frame or after the request at 0
                        // s, so at most 14 requests are made.
                        Bitmap bitmap = retriever.getFrameAtTime((int) (seconds * 1000 * 1000));
                        while (true) {
                            if (bitmap != null)
                                break;
                            seconds = seconds - 1;
                            bitmap = retriever.getFrameAtTime((int) (seconds * 1000 * 1000));
                            if (seconds <= 0) {
                                break;
                            }
                        }

                        // Last resort: the time-less overload lets the retriever choose a frame
                        // itself.
                        if (bitmap == null) {
                            bitmap = retriever.getFrameAtTime();
                        }
                        if (bitmap != null) {
                            // Both output names share one millisecond timestamp, so a background
                            // and its thumbnail can be paired by name.
                            String time = String.valueOf(System.currentTimeMillis());
                            File mbBackgroundFile = new File(parentFolder, time + "background.jpg");
                            String backgroupPath = ImageUtil.createScaledBitmap(bitmap, mbBackgroundFile,
                                    1024, 1024, 85);
                            info.backgroupPath = backgroupPath;

                            File thumbnailFile = new File(recordFile.getParentFile(), time
                                    + "thumbnail.jpg");
                            String thumbnailPath = ImageUtil.createThumbnail(bitmap, thumbnailFile, 380,
                                    336, 90);
                            info.thumbnailPath = thumbnailPath;

                            // Width and height are read back from the saved background file's
                            // bounds, so they describe the scaled image, not the raw frame.
                            Options options = ImageUtil.getBitmapOptions(backgroupPath);
                            info.width = options.outWidth;
                            info.height = options.outHeight;
                        }
                    } catch (Exception ex) {
                        logger.error("ACTION_CREATE_RECORD - ", ex);
                    } finally {
                        try {
                            // Placed in finally so the native retriever is released on every path
                            // out of the try.
                            retriever.release();
                        } catch (IOException e) {
                            logger.error("release - ", e);
                        }
                    }
                    res.obj = info;
                }
            }
            break;
            // Both video actions share this code; the source path comes from the picker Intent's
            // uri through FileUriParser.
            case ACTION_PICK_VIDEO:
            case ACTION_TAKE_VIDEO: {
                res.what = 1012;
                if (message.obj != null) {
                    Bundle extraData = message.getData();
                    if (extraData != null) {
                        BelrazoClipInfo info = (BelrazoClipInfo) message.obj;
                        Intent data = extraData.getParcelable(EXTRA_DATA);
                        Uri uri = data.getData();
                        String sourceFile = FileUriParser.getPath(context, uri);
                        if (sourceFile == null) {
                            logger.error("Cursor is null at file path " + uri);
                            break;
                        }
                        File file = new File(sourceFile);
                        if (!file.exists()) {
                            logger.error("file not found");
                            break;
                        }
                        ExifBitmapUtils adjuster = ExifBitmapUtils
                                .createExifBitmapAdjusterFromUri(Uri.parse(file.getAbsolutePath()));
                        adjuster.getRotation();

                        // The resolved source file becomes the clip's path, so later steps refer
                        // to the picked video in place rather than a copy.
                        info.path = sourceFile;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(sourceFile);
                            retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String duration = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            try {
                                info.length = Long.parseLong(duration);
                            } catch (NumberFormatException ignored) {
                                ignored.printStackTrace();
                                // This break passes through finally, releasing the retriever, then
                                // leaves the switch with res.obj null. So unlike
                                // ACTION_CREATE_RECORD, a missing duration drops the whole result
                                // here.
                                break;
                            }
                            // Retrieve the frame at one second into the video
                            Bitmap bitmap = retriever.getFrameAtTime(1 * 1000 * 1000,
                                    MediaMetadataRetriever.OPTION_CLOSEST);
                            // Outputs go to the application's pictures folder rather than beside
                            // the source, whose folder may belong to another app.
                            if (bitmap != null) {
                                String time = String.valueOf(System.currentTimeMillis());
                                File mbBackgroundFile = new File(
                                        ApplicationDelegate.getPicturesFolder(), time
                                                + "background.jpg");
                                String backgroupPath = ImageUtil.createScaledBitmap(bitmap, mbBackgroundFile,
                                        1024, 1024, 85);
                                info.backgroupPath = backgroupPath;

                                File thumbnailFile = new File(
                                        ApplicationDelegate.getPicturesFolder(), time
                                                + "thumbnail.jpg");
                                String thumbnailPath = ImageUtil.createThumbnail(bitmap, thumbnailFile, 380,
                                        336, 90);
                                info.thumbnailPath = thumbnailPath;

                                Options options = ImageUtil.getBitmapOptions(backgroupPath);
                                info.width = options.outWidth;
                                info.height = options.outHeight;
                            }
                        } catch (Exception ex) {
                            logger.error("ACTION_PICK_VIDEO - ", ex);
                        } finally {
                            try {
                                retriever.release();
                            } catch (IOException e) {
                                logger.error("release - ", e);
                            }
                        }
                        res.obj = info;
                    }
                }
            }
            break;
            // No Bundle is read; the sender must already have set originalPath on the BitmapInfo.
            case ACTION_TAKE_PHOTO: {
                res.what = 1012;
                if (message.obj != null) {
                    BitmapInfo info = (BitmapInfo) message.obj;
                    processBitmap2(info, false, true);
                    res.obj = info;
                }
            }
            break;
            case ACTION_GEO_LOCATION: {
                res.what = 1012;
                if (message.obj != null) {
                    Bundle extraData = message.getData();
                    if (extraData != null) {
                        BitmapInfo bInfo = (BitmapInfo) message.obj;
                        Intent data = extraData.getParcelable(EXTRA_DATA);
                        if (context != null) {
                            // The image path and the place details both come from the serialized
                            // "place" extra of the Intent.
                            MXPlace place = (MXPlace) data.getSerializableExtra("place");
                            String path = place.getOriginalPath();
                            if (TextUtils.isEmpty(path)) {
                                logger.error("ACTION_GEO_LOCATION - file path is invalid");
                                break;
                            }
                            bInfo.originalPath = path;

                            // Builds {"title", "address", "location": {"lat", "lng"}}, with
                            // latitude and longitude stored as strings.
                            JSONObject loc = new JSONObject();
                            JSONObject geo_location = new JSONObject();
                            try {
                                loc.put("lat", String.valueOf(place.getLatitude()));
                                loc.put("lng", String.valueOf(place.getLongitude()));
                                geo_location.put("title", place.getTitle());
                                geo_location.put("address", place.getAddress());
                                geo_location.put("location", loc);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Map<String, String> tags = new HashMap<String, String>();
                            // The whole object is stored as one string value under the
                            // "geo_location" tag, which replaces any tags the BitmapInfo had.
                            tags.put("geo_location", geo_location.toString());

                            bInfo.tags = tags;

                            processBitmap2(bInfo, false, true);
                            res.obj = bInfo;
                        }
                    }
                }
            }
            break;
        }
        return res;
    }

    /**
     * Resolve the local file path of the given uri.
     *
     * @param uri The uri to resolve
     * @return The file path, or null if the uri is null
     */
    private String extractFilePathFromUri2(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        logger.info("extractFilePathFromUri(), scheme = " + scheme);
        if (scheme != null) {
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                path = GalleryUtil.getFilePathFromContent(context, uri);
            } else {
                path = uri.getPath();
            }
        } else {
            path = uri.getPath();
        }
        logger.info("extractFilePathFromUri(), path = " + path);
        return path;
    }

    /**
     * Process the original data to generate the path and thumbnail path. if the generateThumbnail is false, don't
     * generate the thumbnail.
     *
     * @param info The bitmap info to fill in
     */
    private static void processBitmap2(BitmapInfo info, boolean needDeleteOriginalFile, boolean generateThumbnail) {
        // Always passes useOriginalSize false, so all single-photo actions share the multi-photo
        // code path.
        processBitmapWithOriginalSize(info, needDeleteOriginalFile, generateThumbnail, false);
    }

    /**
     * Process the original data to generate the path and thumbnail path. if the generateThumbnail is false, don't
     * generate the thumbnail.
     *
     * @param info The bitmap info to fill in
     */
    private static void processBitmapWithOriginalSize(BitmapInfo info, boolean needDeleteOriginalFile, boolean generateThumbnail, boolean useOriginalSize) {
        logger.debug("processBitmap(), useOriginalSize = " + useOriginalSize);
        // Returns before any file work, leaving info unchanged, when there is nothing to read.
        if (info == null || TextUtils.isEmpty(info.originalPath)) {
            return;
        }

        // The original's base name prefixes the temp files: "name" for the processed image and
        // "name_Preview" for its thumbnail.
        String name = FilenameUtils.getBaseName(info.originalPath);
        ExifBitmapUtils adjuster = ExifBitmapUtils.createExifBitmapAdjusterFromUri(Uri.parse(info.originalPath));
        // Resize and auto-rotate large images; smaller ones are used as they are
        Bitmap result = null;
        Bitmap adjustedResult = null;

        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the size
        // check costs no bitmap memory.
        Options opt = new Options();

        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.originalPath, opt);
        // The limit is 1,048,576 pixels. A 2000×1500 photo (3,000,000) is downsized and re-saved;
        // an 800×600 photo (480,000) is used as it is.
        int limitation = 1024 * 1024;
        if ((opt.outWidth * opt.outHeight) > limitation) {
            try {
                // An OutOfMemoryError is caught and logged; result stays null and nothing is
                // saved, so info.path keeps its earlier value.
                result = ImageResizer.decodeFile(info.originalPath, 1024, 1024);
            } catch (OutOfMemoryError ex) {
                logger.error("processBitmap()", ex);
            }

            if (result != null) {
                // Rotation is applied after downsizing, using the EXIF data read from the original
                // file, so the saved copy is upright.
                adjustedResult = adjuster.getOrientationAdjustedBitmap(result);
                info.path = BitmapHelper.saveImage(adjustedResult, false, CompressFormat.JPEG,
                        PageSourceHelper.createTempImageFile(name));
                if (generateThumbnail) {
                    // The thumbnail is cut from the rotated bitmap, so it matches the saved
                    // image's orientation.
                    info.thumbnailPath = BitmapHelper.createThumbnailImage(adjustedResult, 0,
                            PageSourceHelper.createTempImageFile(String.format("%s_Preview", name)));
                }
            }
        } else {
            // Small images are not copied: path points at the original file itself.
            info.path = info.originalPath;
            if (generateThumbnail) {
                try {
                    // Reuses the bounds Options with full decoding on, since only the thumbnail
                    // needs pixels in this branch.
                    opt.inJustDecodeBounds = false;
                    result = BitmapFactory.decodeFile(info.originalPath, opt);
                } catch (OutOfMemoryError ex) {
                    logger.error("processBitmap()", ex);
                }
                info.thumbnailPath = BitmapHelper.createThumbnailImage(result, 0,
                        PageSourceHelper.createTempImageFile(String.format("%s_Preview", name)));
            }
        }

        // Dimensions are read from the file at info.path, so for large images they describe the
        // saved, downsized copy.
        Pair<Integer, Integer> pair = ImageUtil.getImageSize(info.path);
        if (pair != null) {
            info.outWidth = pair.first;
            info.outHeight = pair.second;
        }

        // Comes after the size read above, because in the small-image branch info.path is the
        // original file.
        if (needDeleteOriginalFile) {
            try {
                FileUtils.forceDelete(new File(info.originalPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both bitmaps are already written to disk by this point, so their pixel memory is
        // released here.
        ImageRecycler.recycle(result);
        ImageRecycler.recycle(adjustedResult);
    }

    /**
     * Extract a small sized bitmap from the original bitmap source, and compress it into a file.
     *
     * @param src       The original source of bitmap.
     * @param output    The file which the bitmap will be compressed into.
     * @param dstWidth  The width of the thumbnail bitmap
     * @param dstHeight The height of the thumbnail bitmap
     * @param quality   The quality of the thumbnail which will affect the compressed file size
     * @return null if failed, else return the compressed file path of the thumbnail bitmap
     */
    public static String createThumbnail(Bitmap src, File output, int dstWidth, int dstHeight, int quality) {

        // ThumbnailUtils scales and center-crops src to exactly dstWidth×dstHeight; src itself is
        // not recycled here.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(src, dstWidth, dstHeight);

        // compressBitmapToFile recycles the extracted bitmap, so only the file path leaves this
        // method.
        return compressBitmapToFile(bitmap, output, quality);

    }

    /**
     * To compress bitmap into a file. The bitmap is recycled afterwards.
     *
     * @param bitmap  The bitmap
     * @param output  The file where data of bitmap will be compressed to
     * @param quality Between 0-100. 0 means compress for smallest size. 100 means compress for max quality. Some
     *                formats, like PNG which is lossless, will ignore the quality setting
     * @return The absolute file path of the file, or null if failed
     */
    private static String compressBitmapToFile(Bitmap bitmap, File output, int quality) {
        // A recycled bitmap cannot be compressed, so it counts as failure just like null.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        String path = null;
        if (output == null) {
            return null;
        }
        // Missing parent folders and the file are created first; a failed createNewFile is only
        // printed, and opening the stream then decides success.
        if (!output.exists()) {
            output.getParentFile().mkdirs();
            try {
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(output);
            // Always writes JPEG whatever the file's extension; path is set only when compress
            // reports success.
            if (bitmap.compress(CompressFormat.JPEG, quality, os)) {
                os.close();
                // Nulling os after a successful close stops the finally block from closing it
                // again.
                os = null;
                path = output.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled on every outcome, success or failure, so callers must not use
            // it after this call.
            bitmap.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Describes one video clip for ACTION_CREATE_RECORD and the video pick actions; doInBackground
     * fills it in place and returns it as the reply's obj. Being Serializable, it can travel as a
     * Bundle or Intent extra.
     */
    public static class BelrazoClipInfo implements Serializable {
        public String name;
        public String path;
        /**
         * Duration in milliseconds, from the retriever's duration metadata.
         */
        public long length;
        public long startTime;

        public String thumbnailPath;
        public String backgroupPath;
        /**
         * Width and height of the saved background image, not of the video itself.
         */
        public int width;
        public int height;
    }

    /**
     * Describes one still image: the sender or doInBackground sets originalPath, and
     * processBitmapWithOriginalSize fills path, thumbnailPath and the output size.
     */
    public static class BitmapInfo implements Serializable {
        public String originalPath;
        public Map<String, String> tags;
        public String path; // the processed bitmap path
        public String thumbnailPath; // the thumbnail bitmap path
        /**
         * Size of the file at path, set only when ImageUtil.getImageSize returns a result.
         */
        public int outWidth;
        public int outHeight;
        public boolean useOriginalSize;
    }
}
