/*
 * Lets other apps read the signed-in user's data through this provider, gated by the current SSO
 * ticket from NSIMService. Routes are not declared up front: addURI registers a token path on the
 * shared static uriMatcher, and until it runs every URI matches nothing. onCreate must set
 * nsimService before call, query or getType run, because each compares its input with
 * getSSoTicket(). call returns a disk-cached image as bytes, query returns at most one User row,
 * and the write methods change nothing.
 */
package com.alritro.meap.portals.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Describe: with contentprovider
  *
 */
public class ParkAppTokenDataContentProvider extends ContentProvider {
    /**
     * Match codes for the two routes addURI registers: CODE for the token followed by a numeric
     * segment, CODES for the bare token path.
     */
    static final int CODE = 1;
    static final int CODES = 2;
    final static String AUTHORITY = "com.alritro.park";


    /**
     * MIME types getType returns for the CODES and CODE routes when the ticket check passes.
     */
    private static final String INFO_TYPE = "vnd.android.cursor.dir/token";
    private static final String INFO_ITEM_TYPE = "vnd.android.cursor.item/token";


    /**
     * Set in onCreate; every ticket and timeout check reads it.
     */
    private NSIMService nsimService;

    /**
     * Built with -1 as the no-match code, so unregistered URIs fall to default in query and leave
     * getType returning "error".
     */
    static final UriMatcher uriMatcher = new UriMatcher(-1);

    public static void addURI(String token) {
        NSMeapLogger.i("r执行添加路径=======");
        /*添加用户有关的路径*/
        uriMatcher.addURI(AUTHORITY, token + "/", CODES);
        uriMatcher.addURI(AUTHORITY, token + "/#", CODE);
    }

    @Override
    public boolean onCreate() {
        //获取一个管理器
        nsimService = NSIMService.getInstance(getContext());
        // Returning true reports the provider as loaded.
        return true;
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name is compared with the SSO ticket, and arg is turned by
        // UcManager.getDownloadUrl into the image cache key.
        if (nsimService.getSSoTicket().equals(method)) {
            Bundle bundle = new Bundle();
            NSMeapLogger.i("");
            // Logging only; the memory cache lookup is not used to build the result.
            NSMeapLogger.i(UcManager.getDownloadUrl(getContext(), arg) + "--------------" + ImageLoader.getInstance().getMemoryCache().get(UcManager.getDownloadUrl(getContext(), arg)));
            File file = ImageLoader.getInstance().getDiskCache().get(UcManager.getDownloadUrl(getContext(), arg));
            if (file != null) {
                NSMeapLogger.i(file.getAbsolutePath() + "--------------" + file.exists());
            }
            // The cache can return a File whose file is gone, so existence is checked before
            // decoding.
            if (file != null && file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                bundle.putByteArray("data", BitmapUtil.bmpToByteArray(bitmap,true));
                NSMeapLogger.i(bitmap + "-----bitmap---------" + bitmap);
                return bundle;
            }
        }
        // Reached on a ticket mismatch or a cache miss; ContentProvider's default call returns
        // null.
        return super.call(method, arg, extras);
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Delegates to ContentProvider's default, which throws FileNotFoundException, so no file
        // is served.
        return super.openFile(uri,mode);
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String accetoken, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        NSMeapLogger.i(" accetoken ---");
        NSMeapLogger.i(" uri ---" + uri.getPath());
        NSMeapLogger.i(" uri ---" + uri.getAuthority());
        int code = uriMatcher.match(uri);
        switch (code) {
            case CODE:
                if (nsimService.getSSoTicket().equals(accetoken) && !nsimService.isTimeOut()) {
                    String sql = "";
                    try {
                        /*在用户数据库里面*/
                        cursor = UcLibrayDBUtils.getInstance(getContext()).getDbUtils().execQuery(sql);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    NSMeapLogger.i("-----执行权限不对----");
                }
                break;
            case CODES:
                if (nsimService.getSSoTicket().equals(accetoken) && !nsimService.isTimeOut()) {
                    // The id column name comes from the User table mapping instead of a literal.
                    Table table=Table.get(UcLibrayDBUtils.getInstance(getContext()).getDbUtils(),User.class);

                    // Filters on the current nid with limit 1, so the cursor holds only the
                    // signed-in user's row.
                    String sql = Selector.from(User.class).where(table.id.getColumnName(),"=",nsimService.getNid()).limit(1).toString();
                    NSMeapLogger.i(sql+"------sql-----------");
                    try {
                        /*在用户数据库里面*/
                        cursor = UcLibrayDBUtils.getInstance(getContext()).getDbUtils().execQuery(sql);
                        NSMeapLogger.i(cursor.getColumnCount() + "---------");

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    /*
                    直接返回用户信息
                     */
                } else {
                    NSMeapLogger.i("-----执行权限不对----");
                }
                break;
            default:
                NSMeapLogger.i("-----uri执行权限不对----");
                break;

        }
        // Null when the URI does not match, the ticket differs, the session timed out or execQuery
        // threw.
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // The whole URI path is what gets compared with the SSO ticket here.
        String token = uri.getPath();
        int code = uriMatcher.match(uri);
        String tp = "error";
        switch (code) {
            case CODE:
                if (nsimService.getSSoTicket().equals(token) && !nsimService.isTimeOut()) {
                    NSMeapLogger.i("----------");
                    tp = INFO_ITEM_TYPE;

                } else {
                    // Returned instead of a MIME type when the ticket check fails.
                    tp = "login----";
                }
                break;
            case CODES:
                if (nsimService.getSSoTicket().equals(token) && !nsimService.isTimeOut()) {
                    NSMeapLogger.i("----------");
                    tp = INFO_TYPE;

                } else {
                    tp = "login----";
                }
                break;
        }
        return tp;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Writes are not supported: insert returns null and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {


        return 0;
    }

}
