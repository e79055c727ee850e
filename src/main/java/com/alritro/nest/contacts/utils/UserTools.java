package com.alritro.nest.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alritro.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 把通讯录人员写入手机通讯录（姓名、手机、座机、邮箱）
 */
public class UserTools {

    public static void addUserToContact(Context context, User user) {
        addUserToContact(context, Collections.singletonList(user), true);
    }

    /**
     * @param skipExisting 为 true 时跳过手机通讯录中已有同名联系人的人员
     */
    public static void addUserToContact(Context context, List<User> users, boolean skipExisting) {
        // Each user is written in a separate batch, so one failing insert does not stop the rest.
        // Errors are only printed.
        ContentResolver resolver = context.getContentResolver();
        for (User user : users) {
            // A contact needs a display name, so users without one are skipped.
            if (user == null || TextUtils.isEmpty(user.getName())) {
                continue;
            }
            // Matches the exact display name only. A phone contact with the same name but
            // different numbers still counts as existing.
            if (skipExisting && exists(resolver, user.getName())) {
                continue;
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // Null account type and name create a local contact on the device that is not tied to
            // a sync account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            ops.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, user.getName()).build());
            if (!TextUtils.isEmpty(user.getMobilePhone())) {
                ops.add(phone(user.getMobilePhone(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
            }
            if (!TextUtils.isEmpty(user.getLandlinePhone())) {
                ops.add(phone(user.getLandlinePhone(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
            }
            if (!TextUtils.isEmpty(user.getEmail())) {
                ops.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, user.getEmail())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                                ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
            }
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        // Back-reference 0 points at the raw contact insert, which must stay first in each batch.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private static ContentProviderOperation phone(String number, int type) {
        return data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).build();
    }

    private static boolean exists(ContentResolver resolver, String name) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID },
                    ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null);
            // A failed query, for example with no read permission, counts as not existing, so the
            // user is still inserted.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
