/*
 * Wraps one xUtils DbUtils handle on the contacts database. The handle uses the path and name from
 * UcManager and schema version DB_VERSION. Through it the class reads and writes departments,
 * users, user–department links, a stored version string and per-user hierarchy records. Most
 * methods catch DbException, print it and return null, false or zero, while those that declare
 * throws pass errors up. Id-list lookups (getAllDepartments, getAllUsers) fetch each id with
 * findById inside one transaction, and the search, head-user and hierarchy methods build id lists
 * and feed them to these; keyword searches rely on setSearchDepartmentField or setSearchUserField
 * having filled the static field lists first.
 */
package com.alritro.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.ColumnUtils;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.DBVersion;
import com.alritro.model.Department;
import com.alritro.model.Hierarchy;
import com.alritro.model.HierarchyBean;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.util.LogUtils;
import com.alritro.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sqlcipher.Cursor;

public class UcLibrayDBUtils {

    /**
     * Shared instance created lazily by getInstance and cleared by close, so a getInstance call
     * after close opens a new handle.
     */
    private static UcLibrayDBUtils instance = null;

    private DbUtils dbUtils = null;

    /**
     * Only the appContext of the call that creates the instance decides the database path; later
     * getInstance calls ignore their argument while the instance lives. The database is opened
     * with DB_VERSION and null as the last argument of DbUtils.create.
     */
    private UcLibrayDBUtils(Context appContext) {
        if (dbUtils == null) {
            String rootPath = UcManager.getInstance(appContext).getDatabasePath();
            dbUtils = DbUtils.create(appContext, rootPath,
					UcManager.CONTACTS_DB_NAME, DB_VERSION, null);
			dbUtils.configDebug(true);
            dbUtils.configAllowTransaction(true);
			NSMeapLogger.e("-  ----dbUtils--" + dbUtils);
		}
    }
    
    public static UcLibrayDBUtils getInstance(Context appContext) {
        // Locking on the class object means concurrent first calls still create a single instance.
        synchronized (UcLibrayDBUtils.class) {
            if (null == instance) {
            	instance = new UcLibrayDBUtils(appContext);
            }
        }
        return instance;
    }

    /**
     * 获取db实例
     * @return
     */
	public DbUtils getDbUtils() {
		NSMeapLogger.e("-  ----dbUtils--" + dbUtils);
		return dbUtils;
	}
	
	/**
	 * 获取默认版本号
	 */
	private static String DB_VERSION_PK = "defaultPK";
	/**
	 * DB_VERSION_PK above is the fixed id of the single DBVersion row that getDBVersion,
	 * updateDBVersion and saveDBVersion read or write; this default is returned when that row is
	 * missing or cannot be read.
	 */
	private static String DB_DEFAULT_VERSION = "";
	public final static int DB_VERSION = 6;

	/**
	 * 获取当前数据库版本
	 * 
	 * @return
	 */
	public String getDBVersion() {
		String currentVersion;
		try {
			// A missing row and a DbException both fall back to DB_DEFAULT_VERSION, so callers
			// cannot tell the two cases apart.
			DBVersion dbVersion = dbUtils.findById(DBVersion.class,
					DB_VERSION_PK);
			if (dbVersion != null) {
				currentVersion = dbVersion.getCurrentVersion();
			} else {
				currentVersion = DB_DEFAULT_VERSION;
			}

		} catch (DbException e) {
			currentVersion = DB_DEFAULT_VERSION;

			e.printStackTrace();
		}
		return currentVersion;
	}

	public void updateDBVersion(String currentVersion) {
		DBVersion dbVersion = new DBVersion();
		dbVersion.setCurrentVersion(currentVersion);
		dbVersion.setId(DB_VERSION_PK);
		try {
			// Updates only the currentVersion column of the row with id DB_VERSION_PK; if
			// saveDBVersion never stored that row, the update matches no row and nothing is
			// written.
			dbUtils.update(dbVersion, "currentVersion");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存当前版本信息
	 * 
	 * @param currentVersion
	 */
	public void saveDBVersion(String currentVersion) {

		DBVersion dbVersion = new DBVersion();
		dbVersion.setCurrentVersion(currentVersion);
		dbVersion.setId(DB_VERSION_PK);
		LogUtils.d("----------->" + currentVersion);

		try {
			// save issues an insert, so when a row already exists at DB_VERSION_PK the insert
			// fails on the duplicate key and the DbException is only printed; updateDBVersion is
			// the path for changing an existing value. The read-back that follows is used only for
			// logging.
			dbUtils.save(dbVersion);
			DBVersion d = dbUtils.findById(DBVersion.class, DB_VERSION_PK);
			LogUtils.d("----------->" + d.getCurrentVersion());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------- 部门部分 ------------------------------
	private static List<String> searchBaseDepartmentFieldNames = new ArrayList<String>();

	/**
	 * Keeps, in the order ReflectUtil returns them, only those requested names that are
	 * non-transient fields of Department; a name matching no such field is dropped without error.
	 * The list is static, so the selection is shared by every instance and survives close.
	 */
	public void setSearchDepartmentField(List<String> fieldNames) throws Exception {
		if (fieldNames == null) {
			throw new Exception("fieldNames can not be null");
		}

		// Cleared first so each call replaces the previous selection instead of adding to it.
		searchBaseDepartmentFieldNames.clear();

		List<String> allFieldNames = ReflectUtil.getNoTransientFieldNames(Department.class);
		for (String fieldName : allFieldNames) {
			if (fieldNames.contains(fieldName)) {
				searchBaseDepartmentFieldNames.add(fieldName);
			}
		}
	}

	/**
	 * 查询部门
	 * 
	 * @param departmentID
	 * @return
	 */
	public Department getDepartment(String departmentID) {
		Department department = null;
		try {
			// Returns null both when no row has this id and when the query throws.
			department = dbUtils.findById(Department.class, departmentID);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return department;
	}

	/**
	 * 通过部门ID列表查询部门
	 * 
	 * @param departmentIdList
	 * @return
	 */
	public List<Department> getAllDepartments(List<String> departmentIdList) {
		// Returns null, not an empty list, for a null or empty id list; otherwise the found
		// departments in input order, with missing ids skipped, so the result can be shorter than
		// the input.
		List<Department> departMentList = null;
		if (departmentIdList != null && !departmentIdList.isEmpty()) {
			departMentList = new ArrayList<Department>();

			try {
				// All lookups run in one transaction. An exception from a single findById is
				// caught inside the loop, so the remaining ids are still read and the transaction
				// is still marked successful.
				dbUtils.beginTransaction();
				for (String departMentID : departmentIdList) {
					try {
						Department department = dbUtils.findById(Department.class, departMentID);
						if (department != null) {
                            departMentList.add(department);
                        }
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				dbUtils.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbUtils.endTransaction();
			}

		}
		return departMentList;
	}

    public long getUserCountById(String departmentNID) {
        long userCount = 0;
        try {
            // Counts link rows in UserDeparment whose deptid matches, which is a different source
            // from searchChildUsers and getChildCount, both of which filter User by deptNID.
            userCount = dbUtils.count(Selector.from(UserDeparment.class).where("deptid", "=", departmentNID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Clamps the result so callers never receive a negative count.
        if (userCount < 0) {
            userCount = 0;
        }
        return userCount;
    }

	/**
	 * 检索部门
	 * 
	 * @param searchData
	 * @return
	 * @throws Exception
	 */
	public List<Department> searchDepartments(String searchData) throws Exception {
		// Returns null when no search fields are selected or nothing matches; a DbException from
		// findAll reaches the caller.
		List<Department> departmentList = null;
		List<String> idset = new ArrayList<String>();

		String[] searchArgs = new String[searchBaseDepartmentFieldNames.size()];
		searchBaseDepartmentFieldNames.toArray(searchArgs);

		int size = searchArgs.length;
		WhereBuilder builde = WhereBuilder.b();
		for (int index = 0; index < size; index++) {
			// Each selected column gets a like test on searchData exactly as passed, and the tests
			// are joined with or. No % wildcards are added here, unlike getUsersByKeyword, so the
			// caller must supply them for substring matching. Example: with fields a and b and
			// "%x%", the clause reads a like '%x%' or b like '%x%'.
			builde.or(searchArgs[index], "like", searchData);
		}

		// With no fields selected the loop adds nothing to the builder, and the query runs only
		// when the built clause text is non-empty.
		if (!TextUtils.isEmpty(builde.toString())) {
			// The matched rows are reduced to their ids and reloaded one by one through
			// getAllDepartments, keeping the query's order.
			List<Department> departList = dbUtils.findAll(Selector.from(Department.class).where(builde));
			for (Department department : departList) {
				idset.add(department.getDeptNID());
			}

			if (idset.size() > 0) {
                departmentList = getAllDepartments(idset);
            }
		}
		return departmentList;

	}

	/**
	 * 修改部门信息
	 * 
	 * @param concreteDepartment
	 * @return
	 */
	public boolean alterDepartmentInfo(Department concreteDepartment) {
		boolean isModifySuccess;
		try {
			// saveOrUpdate inserts or updates by primary key, so this serves both new and existing
			// departments; false means a DbException was printed.
			dbUtils.saveOrUpdate(concreteDepartment);
			isModifySuccess = true;
		} catch (DbException e) {
			isModifySuccess = false;
			e.printStackTrace();
		}
		return isModifySuccess;
	}

	/**
	 * 添加部门
	 * 
	 * @param concreteDepartment
	 * @return
	 */
	public boolean addDepartment(Department concreteDepartment) {
		boolean isAddSuccess;
		try {
			// Plain insert: a department whose id already exists takes the DbException path and
			// returns false.
			dbUtils.save(concreteDepartment);
			isAddSuccess = true;
		} catch (DbException e) {
			isAddSuccess = false;
			e.printStackTrace();
		}
		return isAddSuccess;
	}
	
	
	/**
	 * Saves the map's values with one saveAll call, then posts a message to the handler. A
	 * DbException is not caught, so on failure no message is sent and the exception reaches the
	 * caller. Whenever the method returns, it returns true. Both the map and the handler must be
	 * non-null.
	 */
	public boolean addDepartments(Map<String , Department> concreteDepartments,Handler handler) throws Exception {
        List<Department> concreteDepartmentsList = new ArrayList<Department>();
        Collection<Department> collectionValues = concreteDepartments.values();
        concreteDepartmentsList.addAll(collectionValues);
        
        LogUtils.d("-------------->正在插入部门数据");
        dbUtils.saveAll(concreteDepartmentsList);
        
        // The message carries only the what code 101 and no payload; the handler's receiver reads
        // that code as the end of the department insert.
        Message msg = handler.obtainMessage(101);
        handler.sendMessage(msg);
        return true;
    }

	/**
	 * 查询部门的直接子部门和直接成员
	 * 
	 * @param departmentNID
	 * @return
	 * @throws Exception
	 */

	public List<Object> searchDepartChild(String departmentNID, String order)
			throws Exception {
		// A blank order falls back to the position column. Any other value is passed to orderBy as
		// given, so in the branch below it must name a column that exists in both User and
		// Department.
		if (TextUtils.isEmpty(order)) {
			order = "position";
		}
		List<Object> dataList = new ArrayList<Object>();
		// A blank id selects the top level: departments whose pareNID is empty or null. Otherwise
		// the mixed list holds the department's users first and then its direct sub-departments,
		// each group sorted by order, so callers must check each element's type. Query errors
		// propagate.
		if (TextUtils.isEmpty(departmentNID)) {
			// 查询一级部门
            List<Department> firtDepartmentList = dbUtils.findAll(Selector.from(Department.class)
                    .where(WhereBuilder.b("pareNID", "=", "")
                    .expr("or pareNID is null")).orderBy(order));

            if (firtDepartmentList != null) {
                dataList.addAll(firtDepartmentList);
            }
		} else {
			// 查询部门下的人员
            List<User> subPerson = dbUtils.findAll(Selector.from(User.class).where(WhereBuilder.b("deptNID", "=", departmentNID)).orderBy(order));
            if (subPerson != null) {
                dataList.addAll(subPerson);
            }
			// 查询直接子部门
            List<Department> subDepartment = dbUtils.findAll(Selector.from(Department.class)
                    .where(WhereBuilder.b("pareNID", "=", departmentNID)).orderBy(order));
            if (subDepartment != null) {
                dataList.addAll(subDepartment);
            }
		}

		return dataList;

	}

	/**
	 * 查询直接子部门
	 * 
	 * @return
	 */

	public List<Department> searchChildDepartments(String id, String order) {
		// Returns null when the query throws; DbException is caught here, unlike
		// searchDepartChild, which lets it propagate.
		if (TextUtils.isEmpty(order)) {
			order = "position";
		}
		// 查询直接子部门
		List<Department> subDepartment = null;
		try {
			subDepartment = dbUtils.findAll(Selector.from(Department.class)
					.where(WhereBuilder.b("pareNID", "=", id)).orderBy(order));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return subDepartment;
	}

	/**
	 * 查询部门下的人员信息
	 * 
	 * @param id
	 * @return
	 */
	public List<User> searchChildUsers(String id, String order) {
		if (TextUtils.isEmpty(order)) {
			order = "position";
		}
		// 查询部门下的人员
		List<User> subPerson = null;
		try {
			// Membership comes from User.deptNID, so a user appears only under that one department
			// and not under departments linked through UserDeparment rows.
			subPerson = dbUtils.findAll(Selector.from(User.class)
					.where(WhereBuilder.b("deptNID", "=", id)).orderBy(order));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return subPerson;
	}

	/**
	 * 查询部门负责人
	 * 
	 * @param departmentNID
	 * @return
	 * @throws Exception
	 */
	public User searchDeptHeadUser(String departmentNID) throws Exception {
		User user = null;
		// 查询部门负责人
		Department deparment = dbUtils.findById(Department.class,
				departmentNID);
		// Returns null when the department is missing, when it has no managerNID, or when no User
		// row has that manager id.
		if (deparment != null) {
			String headerID = deparment.getManagerNID();
			if (headerID != null) {
                user = dbUtils.findById(User.class, headerID);
            }
		}
		return user;
	}
	
	/**
	 * 查询多个部门的负责人
	 * @param departmentNIDList
	 * @return
	 */
	
	public List<User> searchDeptHeadUserList(List<String> departmentNIDList){
	    	List<String> userIDList = new ArrayList<String>();
	    	List<Department> departmentList = this.getAllDepartments(departmentNIDList);
	    	// getAllDepartments returns null for a null or empty list, which leaves userIDList
	    	// empty. A department with no manager adds a null id, which the lookup
	    	// simply fails to find.
	    	if (departmentList != null) {
	    		for (Department department : departmentList) {
					userIDList.add(department.getManagerNID());
				}
	    	}
	    	// The result follows department order and can be shorter than the input. It is null
	    	// when no department was found, because getAllUsers returns null for an empty id list.
	    	return this.getAllUsers(userIDList);
	}

	/**
	 * 查询部门的所有子成员
	 * 
	 * @param departmentNID
	 * @return
	 * @throws Exception
	 */
	public int getChildCount(String departmentNID) throws Exception {
		// Counts direct users and direct sub-departments by loading both full lists and adding
		// their sizes; a query that fails adds zero. Users are matched on User.deptNID, unlike
		// getUserCountById.
		int childCount = 0;
		// 查询部门下的人员
		List<User> subPersion = searchChildUsers(departmentNID, null);
		// 查询子部门
		List<Department> subDepartment = searchChildDepartments(departmentNID,
				null);
		if (subPersion != null) {
            childCount += subPersion.size();
        }
		if (subDepartment != null) {
            childCount += subDepartment.size();
        }
		return childCount;
	}

	/**
	 * 删除部门
	 * 
	 * @param departmentID
	 */
	public void deleteDepartment(String departmentID) {
		try {
			// Removes only the department row; users and sub-departments that refer to this id are
			// left unchanged.
			dbUtils.deleteById(Department.class, departmentID);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------- 人员部分 -----------------------------------
	private static List<String> searchBaseUserFieldNames = new ArrayList<String>();
	
	/**
	 * 根据人员编号查询
	 * 
	 * @param userNid
	 * @return
	 * @throws Exception
	 */
	public User getUser(String userNid) throws Exception {
		// Returns null when no user has this id; a DbException propagates to the caller.
		return dbUtils.findById(User.class, userNid);
	}

	/**
	 * 根据关键字查询用户
	 * 
	 * @return
	 */
	public List<User> getUsersByKeyword(String keyword) {
		List<User> users = null;
		try {
			// The keyword is wrapped in % on both sides, so it matches anywhere in any of the six
			// columns. A null keyword becomes the text null inside the patterns through string
			// concatenation.
			users = dbUtils.findAll(Selector.from(User.class)
					.where("realName", "like", "%" + keyword + "%")
					.or("nickName", "like", "%" + keyword + "%")
					.or("userName", "like", "%" + keyword + "%")
					.or("userMobile", "like", "%" + keyword + "%")
					.or("userPhone", "like", "%" + keyword + "%")
					.or("userEmail", "like", "%" + keyword + "%"));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return users;
	}
	
	/**
	 * 通过用户ID列表查询用户
	 * 
	 * @param nidList
	 * @return
	 */
	public List<User> getAllUsers(List<String> nidList) {
        // Same contract as getAllDepartments: null for a null or empty list, otherwise the found
        // users in input order. Here an exception from any findById leaves the loop, so later ids
        // are skipped, the transaction is not marked successful and the partial list is returned.
        List<User> userList = null;
        if (nidList != null && !nidList.isEmpty()) {
            userList = new ArrayList<User>();

            try {
                dbUtils.beginTransaction();
                for (String userNid : nidList) {
                    User user = dbUtils.findById(User.class, userNid);
                    if (user != null) {
                        userList.add(user);
                    }
                }
                dbUtils.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbUtils.endTransaction();
            }

        }
        return userList;
    }
	
	/**
	 * 通过用户ID列表查询用户的头像TOKEN
	 * 
	 * @param nidList
	 * @return
	 */
	public List<String> getUsersHeadToken(List<String> nidList) {
            
        // Unlike getAllUsers, the result has one entry per input id in input order, with null
        // where no row matched or the read failed, so its indexes line up with nidList.
        List<String> headTokenList = null;
        String headToken = null;
        if (nidList != null && !nidList.isEmpty()) {
        	
        	headTokenList = new ArrayList<String>();

            try {
            	Cursor result = null;
                dbUtils.beginTransaction();
                for (String userNid : nidList) {
                    // 转义单引号，防止拼接SQL被注入
                    result = dbUtils.execQuery("select minUserHead from user where userId = " + "'" + String.valueOf(userNid).replace("'", "''") +"'");
                    if (result != null) {
                    	try {
							if (result.moveToNext()) {
								headToken = result.getString(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Each cursor is closed before the next query, whether or not reading
							// it succeeded.
							IOUtils.closeQuietly(result);
						}
                    }
                    headTokenList.add(headToken);
                    // Reset so that a miss on the next id records null instead of the previous
                    // user's token.
                    headToken = null;
                }
                dbUtils.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbUtils.endTransaction();
            }

        }
        return headTokenList;
		
	}

	/**
	 * 设置搜索时用户需要检索的条件
	 * 
	 * @param fieldNames
	 */
	public void setSearchUserField(List<String> fieldNames) throws Exception {
		// Mirrors setSearchDepartmentField for User: replaces the static selection with the
		// requested names that are non-transient User fields.
		if (fieldNames == null) {
			throw new Exception("fieldNames can not be null");
		}

		searchBaseUserFieldNames.clear();
		List<String> allFieldNames = ReflectUtil
				.getNoTransientFieldNames(User.class);
		for (String fieldName : allFieldNames) {
			if (fieldNames.contains(fieldName)) {
				searchBaseUserFieldNames.add(fieldName);
			}
		}
	}

	/**
	 * 根据关键字,检索出本地好友
	 * 
	 * @param searchData
	 * @return User
	 * @throws Exception
	 */
	public List<User> searchUsers(String searchData) throws Exception {
		// Differs from searchDepartments only in its entity: the same or-joined like tests on the
		// raw searchData with no added wildcards, then a reload by id through getAllUsers. Returns
		// null when no fields are set or nothing matched.
		List<User> resultList = null;
		List<String> idset = new ArrayList<String>();

		String[] searchArgs = new String[searchBaseUserFieldNames.size()];
		searchBaseUserFieldNames.toArray(searchArgs);

		int size = searchArgs.length;
		WhereBuilder builde = WhereBuilder.b();
		for (int index = 0; index < size; index++) {
			builde.or(searchArgs[index], "like", searchData);
		}

		if (!TextUtils.isEmpty(builde.toString())) {
			List<User> userList = dbUtils.findAll(Selector.from(User.class)
					.where(builde));
			for (User user : userList) {
                idset.add(user.getUserNID());
            }

		}

		if (idset.size() > 0) {
            resultList = getAllUsers(idset);
        }

		return resultList;
	}

	/**
	 * 保存或修改用户信息
	 * 
	 * @param concreteUser
	 * @return
	 */
	public synchronized boolean saveOrUpdateUser(User concreteUser) {
		// Synchronized on this instance, as are saveOrUpdateUserDept and deleteUserDept, so these
		// three writers do not interleave with each other; the other methods take no lock.
		boolean isAddSuccess;
		try {
			dbUtils.saveOrUpdate(concreteUser);
			isAddSuccess = true;
		} catch (DbException e) {
			isAddSuccess = false;
			e.printStackTrace();
		}
		return isAddSuccess;
	}
	/**
	 * 保存用户部门信息
	 * @param userDeparment
	 * @return
	 */
	public synchronized boolean saveOrUpdateUserDept(UserDeparment userDeparment) {
		boolean isAddSuccess;
		try {
			dbUtils.saveOrUpdate(userDeparment);
			isAddSuccess = true;
		} catch (DbException e) {
			isAddSuccess = false;
			e.printStackTrace();
		}
		return isAddSuccess;
	}
	/**
	 * 删除用户部门信息
	 * @param userid
	 * @return
	 */
	public synchronized boolean deleteUserDept(String userid) {
		boolean isAddSuccess;
		try {
			// Removes every link row for this user; a user with no links still returns true.
			dbUtils.delete(UserDeparment.class, WhereBuilder.b("userid", "=", userid));
			isAddSuccess = true;
		} catch (DbException e) {
			isAddSuccess = false;
			e.printStackTrace();
		}
		return isAddSuccess;
	}

	/**
	 * 添加用户
	 * 
	 * @param concreteUser
	 * @return
	 */
	public boolean addUser(User concreteUser) {
		boolean isAddSuccess;
		// Assigns a random image type from 1 to 18 inclusive before the insert: nextInt(18) yields
		// 0 to 17, and one is added. The passed object keeps this value even if the save fails.
		concreteUser.setImageType(new Random().nextInt(18)+1);
		try {
			dbUtils.save(concreteUser);
			isAddSuccess = true;
		} catch (DbException e) {
			isAddSuccess = false;
			e.printStackTrace();
		}
		return isAddSuccess;
	}
	/**
	 * 批量添加用户
	 * @param concreteUsers
	 */
	public void addUsers(Collection<User> concreteUsers) {
		LogUtils.d("----------->addUsers");
		Random randomNum=new Random();
		List<User> tempUsers = new ArrayList<User>();
        // Each user gets its own random image type in 1 to 18, and the caller's objects are
        // changed in place. All users are inserted with one saveAll, and a DbException is only
        // printed, so the caller gets no signal of failure.
        for (User concreteUser : concreteUsers) {
        	concreteUser.setImageType(randomNum.nextInt(18)+1);
        	tempUsers.add(concreteUser);
		}
        try {
			dbUtils.saveAll(tempUsers);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 批量修改用户
	 * @param concreteUsers
	 */
	public void updateUsers(List<User> concreteUsers) {
	    try {
            // Unlike addUsers, this leaves imageType as it is and inserts or updates each user by
            // id.
            dbUtils.saveOrUpdateAll(concreteUsers);
        } catch (DbException e) {
            e.printStackTrace();
        }
	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 */
	public void updateUser(User user) {
		try {
			// Updates the stored row with the same id; if no such row exists, nothing changes.
			dbUtils.update(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询用户所在的部门
	 * 
	 * @param userNid
	 * @return
	 * @throws Exception
	 */
	public Department searchUserDepart(String userNid) throws Exception {
		Department department = null;
		// Resolves the department through User.deptNID. Returns null when either the user or the
		// department is missing; a DbException on the user lookup propagates.
		User user = dbUtils.findById(User.class, userNid);
		if (user != null) {
			department = getDepartment(user.getDeptNID());
		}
		return department;
	}

	/**
	 * 查询多个用户的所在部门
	 * 
	 * @param userNidList
	 * @return
	 */
	public List<Department> searchUserDepartList(List<String> userNidList) {
		// Department ids are collected in user order and duplicates are kept, so two users in one
		// department yield that department twice. Returns null when no user was found, and an
		// empty list when users exist but none of their departments does.
		List<Department> DepartmentList = null;
		List<String> DepartmentIdList = new ArrayList<String>();

		List<User> userList = this.getAllUsers(userNidList);

		// getAllUsers returns null for a null or empty list, which leaves DepartmentIdList empty.
		if (userList != null) {
			for (User user : userList) {
				DepartmentIdList.add(user.getDeptNID());
			}
		}

		DepartmentList = this.getAllDepartments(DepartmentIdList);

		return DepartmentList;
	}

	/**
	 * 删除用户
	 * 
	 * @param userNid
	 * @throws Exception
	 */
	public void deleteUser(String userNid) throws Exception {
		dbUtils.deleteById(User.class, userNid);
	}

	// ----------------------------------- 上级管理部分
	// ---------------------------------------
	/**
	 * 获取本地组织结构数据（上级，同级，下级）
	 * 
	 * @param userNid
	 * @return
	 */
	public HashMap<String, Object> getHierarchyData(String userNid) {
        // Loads the Hierarchy row keyed by the user's id and converts its stored JSON into the
        // leader, sibling and subordinates map. Returns null when there is no row or the lookup
        // throws; loadLocalData below follows the same steps.
        Hierarchy hierarchy = null;
		try {
			hierarchy = dbUtils.findById(Hierarchy.class, userNid);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		HashMap<String, Object> temMap = null;
		 if (hierarchy != null) {
			String json = hierarchy.getJson();
			temMap = parseJson(json);
		}

        return temMap;
	}

	/**
	 * 解码json 字符串
	 * 
	 * @param json
	 */
	public HashMap<String, Object> parseJson(String json) {

		// Gson maps the JSON onto HierarchyBean. The leader id is loaded with getUser, and the
		// sibling and subordinate id lists with getAllUsers, which gives null for empty lists. If
		// a step throws, the map keeps only the keys put before it; a null json yields a null
		// bean, so the map stays empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Gson Gson = new Gson();

		// Malformed JSON throws from fromJson, which sits outside the try, so that exception
		// reaches the caller.
		HierarchyBean hierarchyBean = Gson.fromJson(json, HierarchyBean.class);

		try {
			User user = getUser(hierarchyBean.getLeader());
			map.put("leader", user);

			List<User> siblingUserList = getAllUsers(hierarchyBean.getSibling());
			map.put("sibling", siblingUserList);

			List<User> subordinatesUserList = getAllUsers(hierarchyBean
					.getSubordinates());
			map.put("subordinates", subordinatesUserList);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 加载本地上下级关系数据
	 * 
	 * @param userNid
	 * @return
	 */
	public HashMap<String, Object> loadLocalData(String userNid) {

        HashMap<String, Object> temMap = null;
        Hierarchy hierarchy = null;

		try {
			hierarchy = dbUtils.findById(Hierarchy.class, userNid);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (hierarchy != null) {
			temMap = parseJson(hierarchy.getJson());
		}
		return temMap;
	}

	/**
	 * 关闭db
	 */
	public void close() {
		// Closes the named database and clears both the handle and the shared instance, so the
		// next getInstance opens a fresh one. This object must not be used after close, because
		// dbUtils is then null.
		if (instance != null) {
			if (dbUtils != null) {
				dbUtils.close(UcManager.CONTACTS_DB_NAME);
				dbUtils = null;
			}
			instance = null;
		}
	}
	
	/**
	 * Brings an existing table in line with its entity class by adding columns and never removing
	 * or retyping any. Columns for String fields are added as TEXT, and columns for int, long and
	 * boolean fields as INTEGER. Nothing happens when the table does not exist, and any exception
	 * ends the pass without output.
	 */
	public static void updateDb(final DbUtils db, final Class<?> entityType) {
        try {
            final Table table = Table.get(db, entityType);
            final String table_name = table.tableName;
            if (db.tableIsExist(entityType)) {
                final List<String> db_filds_list = new ArrayList<String>();
                final String sql = "select * from " + table_name;
                final Cursor cursor = db.execQuery(sql);
                // A select * that returns no rows still exposes the column names through the
                // cursor, which is all this step reads.
                final int count = cursor.getColumnCount();
                for (int i = 0; i < count; i++) {
                    db_filds_list.add(cursor.getColumnName(i));
                }
                cursor.close();
                // getDeclaredFields covers only fields declared on entityType itself, not
                // inherited ones.
                Field[] fields = entityType.getDeclaredFields(); // 取出bean里的所有字段
                for (int i = 0; i < fields.length; i++) {
                    String fildName = fields[i].getName(); // 获取字段名
                    // 跳过不入库的字段
                    if (!fildName.equals("serialVersionUID")) {
                        if (ColumnUtils.isTransient(fields[i])) {
                            continue;
                        }

                        if (Modifier.isStatic(fields[i].getModifiers())) { // 过滤掉静态属性字段
                            continue;
                        }
                        // Class.toString gives "class java.lang.String" for String and the bare
                        // keyword for primitives, which is what the comparisons below match. Boxed
                        // types such as Integer fall through to the skip branch and get no column.
                        String fildType = fields[i].getType().toString(); // 获取字段类型
                        if (!db_filds_list.contains(fildName)) { // 没有该字段
                            final String addColumnSql;

                            NSMeapLogger.e("onUpgrade .....add.column....." + fildName);
                            NSMeapLogger.e("onUpgrade .....fildType....." + fildType);
                            if (fildType.equals("class java.lang.String")) {
                                addColumnSql = "alter table " + table_name + " add " + fildName + " TEXT ";
                                db.execNonQuery(addColumnSql);
                            } else if (fildType.equals("int")
                                    || fildType.equals("long")
                                    || fildType.equals("boolean")) {
                                addColumnSql = "alter table " + table_name + " add " + fildName + " INTEGER ";
                                db.execNonQuery(addColumnSql);
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

}
