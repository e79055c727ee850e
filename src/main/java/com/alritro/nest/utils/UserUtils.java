/*
 * Helpers around users: the current user ID kept in shared preferences, per-user directories,
 * resolving a member's referenced ID and building a display list with category header rows.
 * parseUserListToShowList copies the input, strips old header rows (marked by NID "-100") with
 * deletCatlogItem, then inserts a new header before each run of users that share a category from
 * getCatlogByUser. getOrderUser sorts a list in place by position.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.park.R;
import com.alritro.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserUtils {

    private final static String FILE_NAME = "imusername";
    private final static String USER_ID = "nid";

    /**
     * 获取用户ID
     */
    public static String getUserID(Context context) {
        // setUserID writes the same preferences entry, so this returns whatever was last set
        // there.
        String userId = SharedUtil.getString(context, FILE_NAME, USER_ID);
        NSMeapLogger.i("userId::::::::::" + userId);
        return userId;
    }

    /**
     * 设置用户ID
     */
    public static void setUserID(Context context, String userID) {
        SharedUtil.putString(context, FILE_NAME, USER_ID, userID);
        NSMeapLogger.i("setUserID = " + userID);

    }

    /**
     * 将文件放大到能应用内公用接口
     * 
     * @param file
     * @param userId
     * @return
     */
    public static String filePathProxy(String file, String userId) {
        File packageFile = null;
        packageFile = new File(file, userId);
        if (!packageFile.exists()) {
            packageFile.mkdirs();
        }

        return packageFile.getAbsolutePath();
    }

    /**
     * 处理组成员的账号
     * 
     * @param nid
     * @return
     */
    public static String getRealNid(Context mContext, String nid) {

        // Only a non-empty refNID replaces the given nid; any exception during the lookup,
        // including one from a null user, is caught and the given nid is returned unchanged.
        try {
            User user = UcLibrayDBUtils.getInstance(mContext).getUser(nid);
            if (!TextUtils.isEmpty(user.getRefNID())) {
                nid = user.getRefNID();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return nid;

    }

    /**
     * 统计用户入口list 进行分类 用户在开启了分组功能之后 根据默认用户分类生成新的list 不影响原始list
     * 
     * @param userList
     * @return
     */
    public static List<User> parseUserListToShowList(List<User> userList, Context context) {
        // Null or empty input returns null rather than an empty list.
        if (null == userList || userList.isEmpty()) {
            return null;
        }

        List<User> resualtList = new ArrayList<User>();
        resualtList.addAll(userList);

        /** 先去掉重复的分类项 */
        deletCatlogItem(resualtList);

        /** 进行拼接大写分类项 */
        return parseToCatlogList(resualtList, context);
    }

    /**
     * 拼接分类项目缩拼
     * 
     * @param resualtList
     * @return
     */
    private static List<User> parseToCatlogList(List<User> resualtList, Context context) {

        // "-1" is only a start value that differs from the first user's category, so the first
        // user gets a header unless its category is "-1".
        String preCatlog = "-1";
        int num = 0;

        List<User> referenceList = new ArrayList<User>();
        referenceList.addAll(resualtList);

        // Headers are added only when the category changes, so input order is kept and a category
        // whose users are not adjacent gets several headers. Example: A1, A2, C1 with categories
        // A, A, C gives [A header, A1, A2, C header, C1].
        for (int i = 0; i < referenceList.size(); i++) {
            String curCatlog = getCatlogByUser(referenceList.get(i), context);
            if (!TextUtils.equals(curCatlog, preCatlog)) {
                User catLogUser = new User();
                catLogUser.setUserNID("-100");
                // A null category from getCatlogByUser is compared safely by the check above.
                catLogUser.setName(curCatlog);
                // num counts the headers already inserted, so snapshot index i sits at i + num in
                // the growing result; in the example C1 at i=2 gets its header at index 3.
                resualtList.add(i + (num++), catLogUser);
            }
            preCatlog = curCatlog;
        }

        return resualtList;
    }

    /**
     * 删除分类项目
     * 
     * @param resultList
     */
    private static void deletCatlogItem(List<User> resultList) {

        List<User> referenceList = new ArrayList<User>();
        referenceList.addAll(resultList);
        // Iterating over the snapshot keeps removals from shifting the loop; remove(Object) drops
        // the first element equal to the header.
        for (int i = 0; i < referenceList.size(); i++) {
            if (isCatlogUser(referenceList.get(i))) {
                resultList.remove(referenceList.get(i));
            }
        }
    }

    /**
     * 判断是否为分类的组成员 目前暂以id=-100来标记分类项目
     * 
     * @param user
     * @return
     */
    public static boolean isCatlogUser(User user) {
        // The user and its NID must be non-null, or this throws.
        if (user.getUserNID().equals("-100")) {
            return true;
        }
        return false;
    }

    /**
     * 不在分组设置中时的实现逻辑 根据用户会员状态，姓名等首字关进行分类
     * 
     * @param user
     * @param context
     * @return
     */
    public static String getCatlogByUser(User user, Context context) {
        String catlog = null;

        // Reserve "1" and "0" map to the leader and member labels; any other value falls through
        // to the first letter of the display name, or of the NID when the name is empty.
        if ("1".equals(user.getReserve())) {
            catlog = context.getString(R.string.contact_leader);
        } else if ("0".equals(user.getReserve())) {
            catlog = context.getString(R.string.contact_member);
        } else {
            String name = UserUtil.getUserName(TextUtils.isEmpty(user.getName()) ? user.getUserNID() : user.getName());
            try {
                // Any exception here, such as substring(0, 1) on an empty name, yields a null
                // category.
                catlog = StringUtil.converterToFirstSpell(name.substring(0, 1)).substring(0, 1);
            } catch (Exception e) {
                catlog = null;
                e.printStackTrace();
            }

        }
        return catlog;
    }
    
    

    /**
     * 点位用户顺序排列
     * 
     * @param userList
     * @return
     */
    public static List<User> getOrderUser(List<User> userList) {
        // The list is sorted in place and returned; Collections.sort is stable, so users with
        // equal positions keep their relative order, and comparing by relation rather than
        // subtracting cannot overflow.
        Collections.sort(userList, new Comparator<User>() {

            @Override
            public int compare(User lhs, User rhs) {

                return lhs.getPosition() == rhs.getPosition() ? 0 : lhs.getPosition() < rhs.getPosition() ? -1 : 1;
            }
        });
        return userList;
    }

    
    

}
