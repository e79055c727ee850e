package com.alritro.park.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import com.alritro.stubs.portal.PortalState;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ov.opendoor.meilin.activity.DoorTesting;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone of the start (README), for the start and the tests: its back and front cameras, an
 * accelerometer that is shaken, Wi-Fi with a door's access point in range, a camera that sees a code,
 * a gallery of two photos and a document in Downloads (the media provider and the picker that hands
 * one back), a package installer, a media reader that knows a recorded MP4's or 3GP's length and a video's size, an SMS
 * inbox (the texts that the portal stand-in sends) and a notification shade, both printed.
 */
public final class Phone {
    /** the gallery: the media provider's rows, by id */
    private static final List<File> MEDIA = new ArrayList<>();
    /**
     * This holds the last printed code for each key, so a key whose code changes prints again.
     */
    private static final Map<String, String> SMS_SEEN = new HashMap<>();
    /**
     * The set compares by identity, so each posted Notification object prints once even when two
     * are equal.
     */
    private static final Set<Notification> SHOWN = Collections.newSetFromMap(new IdentityHashMap<>());

    private Phone() {
    }

    /** the phone's hardware, gallery and Downloads as the start has them */
    static void setUp(Application app) throws IOException {
        cameras();
        accelerometer();
        videoPlayer();
        // Gallery ids are positions in MEDIA plus one: IMG_0001 is 1, IMG_0002 is 2, the notes are
        // 3. MEDIA only grows.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        photo(new File(camera, "IMG_0001.jpg"), Color.rgb(70, 130, 180));
        photo(new File(camera, "IMG_0002.jpg"), Color.rgb(60, 160, 90));
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        File notes = new File(download, "Meeting notes.txt");
        Files.write(notes.toPath(), "Meeting notes: the east gate opens at 7:00.\n".getBytes(StandardCharsets.UTF_8));
        MEDIA.add(notes);
        // The provider is registered under MediaStore's authority, so the app's MediaStore URIs
        // reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** the phone's video player: it plays a video that an app hands it (VIEW), from the web or the phone */
    public static void videoPlayer() {
        ComponentName player = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[] {"http", "https", "content", "file"}) {
            view.addDataScheme(scheme);
        }
        try {
            // The checked exception cannot arise for this fixed type, so it is rethrown unchecked.
            view.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, view);
    }

    /** the phone's two cameras: the back one at id 0, the front one at id 1 */
    public static void cameras() {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** a camera of the phone, at that id, facing the user (front) or away (back) */
    public static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    public static void accelerometer() {
        // Registering the sensor lets getDefaultSensor in shake find it.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** one shake of the phone, as its accelerometer reports it */
    public static void shake() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {20f, 0f, 9.8f}).build());
    }

    /** the camera's next preview frame shows that text as a QR code (black on white) */
    public static void scan(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square in the top-left corner, as large as the shorter edge; a 640x480
        // preview gets a 480x480 code.
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 size is width*height*3/2, so 640x480 gives 460800 bytes. Only the first
        // width*height luminance bytes are written below.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Luminance 0 is black and 255 is white; everything outside the square is white.
                frame[y * size.width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** the start's phone actions: shake, wifi SSID, scan TEXT (on the screen that holds the open camera) */
    static void act(String action, String rest, Activity top) throws Exception {
        if (action.equals("shake")) {
            shake();
        } else if (action.equals("wifi")) {
            DoorTesting.doorInWifiRange(RuntimeEnvironment.getApplication(), rest);
        } else {
            // Only fields declared on the activity's own class are searched, and the first
            // non-null Camera wins.
            for (Field field : top.getClass().getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    if (field.get(top) != null) {
                        scan((Camera) field.get(top), rest);
                        return;
                    }
                }
            }
            System.out.println("no camera open on " + top.getClass().getSimpleName());
        }
    }

    private static void photo(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MEDIA.add(file);
    }

    private static String mime(File file) {
        // Only .jpg counts as an image; every other item is text/plain.
        return file.getName().endsWith(".jpg") ? "image/jpeg" : "text/plain";
    }

    /**
     * What the phone's app for an intent that leaves the app gives back (null: its user cancels):
     * the picker (ACTION_PICK, ACTION_GET_CONTENT) the gallery's first item of the asked type, the
     * camera app a photo at EXTRA_OUTPUT, the package installer an installed package.
     */
    public static Intent answer(Intent intent) {
        String action = String.valueOf(intent.getAction());
        // An explicit type wins, then the type the resolver gives for the data, and otherwise the
        // type is null, which matches anything.
        String type = intent.getType() != null ? intent.getType()
                : intent.getData() != null ? RuntimeEnvironment.getApplication().getContentResolver().getType(intent.getData()) : null;
        if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
            // The oldest item comes first here, while query lists the newest first.
            for (int id = 1; id <= MEDIA.size(); id++) {
                if (type == null || type.equals("*/*") || mime(MEDIA.get(id - 1)).startsWith(type.replace("*", ""))) {
                    // Both URIs use the same id, so openFile and query find the item under either
                    // one.
                    Uri base = mime(MEDIA.get(id - 1)).startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Files.getContentUri("external");
                    return new Intent().setData(ContentUris.withAppendedId(base, id));
                }
            }
        } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) && intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try {
                // The photo is appended to MEDIA, so a later pick can hand it back under the next
                // id.
                photo(new File(output.getPath()), Color.rgb(200, 120, 60));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new Intent();
        } else if ("application/vnd.android.package-archive".equals(type) && intent.getData() != null) {
            return install(intent.getData().getPath());
        }
        // Null is also the answer when no gallery item matches the asked type.
        return null;
    }

    /**
     * the package installer: the archive's package and its launcher (its first activity) installed, PACKAGE_ADDED
     * sent; an update of the running app itself keeps the app as it runs
     */
    private static Intent install(String path) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        // getPackageArchiveInfo returns null for an archive it cannot parse; the caller then sees
        // a cancel.
        if (info == null) {
            System.out.println("installer: there was a problem parsing the package " + path);
            return null;
        }
        // Updating the running app re-registers nothing, so the app keeps running as it is; only
        // the broadcast goes out.
        if (!info.packageName.equals(app.getPackageName())) {
            ActivityInfo[] screens = info.activities;
            info.activities = null; // added one by one below, so that each can take intent filters
            shadowOf(app.getPackageManager()).installPackage(info);
            if (screens != null && screens.length > 0) {
                for (ActivityInfo screen : screens) {
                    shadowOf(app.getPackageManager()).addOrUpdateActivity(screen);
                }
                IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                // The archive's first activity becomes the launcher entry.
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                        new ComponentName(info.packageName, screens[0].name), launcher);
            }
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        System.out.println("installed: " + info.packageName);
        return new Intent();
    }

    /** prints the texts the portal has sent since the last look, and the notifications posted */
    static void report() {
        for (Map.Entry<String, String> code : PortalState.get().captchas.entrySet()) {
            // put returns the previous code, so this prints for a new key or a changed code.
            // "A/reset" prints "to A: your reset code is ..."; a key without "/" uses the same
            // part twice.
            if (!code.getValue().equals(SMS_SEEN.put(code.getKey(), code.getValue()))) {
                String[] to = code.getKey().split("/");
                System.out.println("sms: to " + to[0] + ": your " + to[to.length - 1] + " code is " + code.getValue());
            }
        }
        NotificationManager shade = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification posted : shadowOf(shade).getAllNotifications()) {
            if (SHOWN.add(posted)) {
                // When no EXTRA_TEXT is set, the ticker text is shown.
                System.out.println("notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE, "")
                        + " | " + posted.extras.getCharSequence(Notification.EXTRA_TEXT, posted.tickerText));
            }
        }
    }

    /** the phone's media provider: the gallery's photos (images) and all its items (files) */
    public static final class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
            // An "images" segment restricts the rows to photos.
            boolean images = uri.getPathSegments().contains("images");
            // One row is chosen by a trailing numeric id, or by a selection starting with _ID and
            // its first argument. Any other selection is ignored.
            String only = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment()
                    : selection != null && selection.startsWith(MediaStore.MediaColumns._ID) && args != null ? args[0] : null;
            MatrixCursor rows = new MatrixCursor(columns);
            for (int id = MEDIA.size(); id >= 1; id--) { // newest first
                File file = MEDIA.get(id - 1);
                // && binds tighter than ||: non-images are skipped on images URIs, and so is any
                // id other than the chosen one.
                if (images && !mime(file).startsWith("image/") || only != null && !only.equals(String.valueOf(id))) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    switch (columns[c]) {
                        case MediaStore.MediaColumns._ID: row[c] = id; break;
                        case MediaStore.MediaColumns.DATA: row[c] = file.getPath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = file.getName(); break;
                        case MediaStore.MediaColumns.TITLE: row[c] = file.getName().replaceFirst("\\.[^.]*$", ""); break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[c] = mime(file); break;
                        case MediaStore.MediaColumns.SIZE: row[c] = file.length(); break;
                        // DATE_ADDED is in seconds. Adding the id keeps newer items later even
                        // when the files share a second: 5000 ms with id 3 gives 8.
                        case MediaStore.MediaColumns.DATE_ADDED: row[c] = file.lastModified() / 1000 + id; break;
                        default: row[c] = null;
                    }
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Files URIs have no type, so answer() sees a null type for them.
            return uri.getPathSegments().contains("images") ? "image/jpeg" : null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            int id = (int) ContentUris.parseId(uri);
            // Ids are one-based positions in MEDIA, and anything outside them is not found. Files
            // are opened read-only whatever the mode.
            if (id < 1 || id > MEDIA.size()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(MEDIA.get(id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery changes only through MEDIA, so insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** the phone's media reader: a recorded MP4's or 3GP's length (ms) and its video's width and height */
    @Implements(MediaMetadataRetriever.class)
    public static class MediaReader extends ShadowMediaMetadataRetriever {
        /**
         * This file is parsed by extractMetadata; null means only the superclass answers.
         */
        private File source;

        @Override
        @Implementation
        protected void setDataSource(String path) {
            source = new File(path);
            super.setDataSource(path);
        }

        @Override
        @Implementation
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
            try {
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                // The path is recovered through /proc/self/fd, which works on Linux only. Any
                // failure leaves source null.
                source = Paths.get("/proc/self/fd/" + number.getInt(fd)).toRealPath().toFile();
            } catch (ReflectiveOperationException | IOException e) {
                source = null;
            }
            super.setDataSource(fd, offset, length);
        }

        @Override
        @Implementation
        protected String extractMetadata(int key) {
            String known = super.extractMetadata(key);
            // A value from the superclass wins, and only files ending .mp4 or .3gp are parsed.
            if (known != null || source == null || !source.getName().matches(".*\\.(mp4|3gp)")) {
                return known;
            }
            try (IsoFile mp4 = new IsoFile(source.getPath())) {
                MovieHeaderBox movie = mp4.getMovieBox().getMovieHeaderBox();
                // The first track is taken as the video.
                TrackHeaderBox video = mp4.getMovieBox().getBoxes(TrackBox.class).get(0).getTrackHeaderBox();
                switch (key) {
                    case MediaMetadataRetriever.METADATA_KEY_DURATION:
                        // Duration is in timescale units, so 90000 units at timescale 600 give
                        // 150000 ms.
                        return String.valueOf(movie.getDuration() * 1000 / movie.getTimescale());
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                        // Width and height are fractional in the header and are truncated here.
                        return String.valueOf((int) video.getWidth());
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                        return String.valueOf((int) video.getHeight());
                    default:
                        return null;
                }
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
    }
}
