/*
 * Static helpers for the binder screens, grouped by task. Meet checks compare a binder's scheduled
 * start and end times with the clock, together with its owner flag and member status. Display
 * titles fall back to member names when a binder's name is empty or looks like a default chat
 * name. Session numbers are grouped into spaced blocks, either from a finished string or live
 * inside an Editable using a small digit-scanning state machine. The remaining helpers choose
 * thumbnail URIs, describe to-do feed events, build folder paths and open the business-org join
 * screen; the only shared mutable state is the topic counter.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.vo.Invitee;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only holder; the private constructor below keeps it from being instantiated.
 */
public class BinderUtil {
    private static final Logger logger = LoggerFactory.getLogger(BinderUtil.class);
    /**
     * Pre-incremented in generateDefaultTopic, so the first topic is numbered 1; it is never
     * reset, so numbering continues for the life of the process.
     */
    private static volatile int topicCounter = 0;

    private BinderUtil() {}

    public static String generateDefaultTopic() {
        // Example: if R.string.Topic resolves to "Topic", successive calls give "Topic 1", "Topic
        // 2", and so on.
        return String.format("%s %d", ApplicationDelegate.getString(R.string.Topic), ++topicCounter);
    }

    /**
     * Joins the first names of invitees other than the current user, skipping null entries and
     * empty first names; a null or empty list, or one with only the user, gives "". Example:
     * invitees me, Ann, Bob, Cy, Dee, Eve give "Ann, Bob, Cy, Dee".
     */
    public static String getDefaultTopic(List<Invitee> inviteeList) {
        String ret = "";
        int i = 0;
        if (inviteeList != null) {
            for (Iterator<Invitee> it = inviteeList.iterator(); it.hasNext();) {
                Invitee invitee = it.next();
                if (invitee == null || invitee.isMyself())
                    continue;
                String firstName = invitee.getFirstName();
                if (!TextUtils.isEmpty(firstName)) {
                    if (TextUtils.isEmpty(ret)) {
                        ret = String.format("%s", firstName);
                    } else {
                        ret = String.format("%s, %s", ret, firstName);
                    }

                    // The counter rises only when a name is appended and is tested after
                    // appending, so the loop stops once the fourth name is added.
                    if (++i > 3)
                        break;
                }

            }
        }
        return ret;
    }

    /**
     * Returns true at once if the meet is running; otherwise only a meet that has not ended, falls
     * inside the join window and belongs to someone else the user has accepted can be joined.
     */
    public static boolean canJoinMeet(final UserBinder userBinder) {
        boolean canJoin = false;
        if (userBinder != null) {
            boolean isStart = userBinder.isMeetStarted();
            if (isStart) {
                // meet is started
                canJoin = true;
            } else {
                // meet is not started, we check if its scheduled time is right, and owner would
                // join it
                boolean isMeetPassed = userBinder.isMeetEnded();
                if (!isMeetPassed) {
                    // if we are owner, we will not show unopened meet as we need start it

                    long scheduledStartTime = userBinder.getScheduledStartTime();
                    long scheduledEndTime = userBinder.getScheduledEndTime();
                    long currentTime = System.currentTimeMillis();

                    // we can join now 30 minutes before schedule begins.
                    boolean canJoinNow =
                            scheduledStartTime - currentTime <= AppDefs.JBH_AHEAD_TIME
                                    && scheduledEndTime > currentTime;

                    // The window opens when the scheduled start is no more than
                    // AppDefs.JBH_AHEAD_TIME milliseconds away and closes at the scheduled end; a
                    // start already in the past gives a negative difference and so passes the
                    // first test.
                    if (canJoinNow) {
                        // Owners and members still in BOARD_INVITED status get false here;
                        // canStartMeet and canAcceptMeet cover those two cases.
                        if (userBinder.isOwner() || userBinder.getStatus() == Constants.BinderMemberStatus.BOARD_INVITED) {
                            // the owner must start the meet instead of joining it
                        } else {
                            canJoin = true;
                        }

                    }
                }
            }
        }
        return canJoin;
    }

    /**
     * Only an invitation not yet accepted, for a meet whose scheduled end is still ahead, can be
     * accepted.
     */
    public static boolean canAcceptMeet(final UserBinder userBinder) {
        return userBinder != null && userBinder.getStatus() == Constants.BinderMemberStatus.BOARD_INVITED && isFutureMeet(userBinder);
    }

    /**
     * Only the scheduled end time is compared, so a meet that is already under way still counts as
     * future. An end exactly equal to now gives false.
     */
    public static boolean isFutureMeet(final UserBinder userBinder) {
        if (userBinder != null) {
            Date endTime = new Date(userBinder.getScheduledEndTime());
            Date now = new Date();
            if (endTime.compareTo(now) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same conditions as canEditMeet: the user owns the meet, it has not started, and its end is
     * still ahead.
     */
    public static boolean canStartMeet(final UserBinder userBinder) {
        return userBinder != null
                && (userBinder.isOwner() && !userBinder.isMeetStarted() && isFutureMeet(userBinder));
    }

    /**
     * Gets the display title to UI
     */
    public static String getDisplayTitle(final UserBinder userBinder) {
        // Member names replace the stored name when it is empty, or when the binder is a
        // conversation whose name is "Conversation", "Chat" or "New Chat" (any case) or that has
        // at most two members. This happens only when an inner binder exists; otherwise the stored
        // name is returned.
        String ret = "";
        if (userBinder != null) {
            ret = userBinder.getName();
            boolean isConversationDefaultName = false;

            if ("Conversation".equalsIgnoreCase(ret) || "Chat".equalsIgnoreCase(ret)
                    || "New Chat".equalsIgnoreCase(ret)) {
                isConversationDefaultName = true;
            }

            // Example: a conversation named "Project" with two members shows the other member's
            // name, while the same conversation with three members keeps "Project".
            if ((StringUtils.isEmpty(ret) || (userBinder.isConversation()
                    && (isConversationDefaultName || userBinder.getMemberCount() <= 2)))
                    && userBinder.getInnerBinder() != null) {
                // use members display title
                ret = getMembersDisplayTitle(userBinder.getInnerBinder().getMembers());
            }
        }
        return ret;
    }

    /**
     * Gets the display title to UI
     */
    public static String getDisplayTitle(final BinderObject userBinder) {
        // Same fallback rule as the UserBinder overload, but members come straight from the
        // BinderObject and no inner-binder check is needed.
        String ret = "";
        if (userBinder != null) {
            ret = userBinder.getName();
            boolean isConversationDefaultName = false;

            if ("Conversation".equalsIgnoreCase(ret) || "Chat".equalsIgnoreCase(ret)
                    || "New Chat".equalsIgnoreCase(ret)) {
                isConversationDefaultName = true;
            }

            if (StringUtils.isEmpty(ret) || (userBinder.isConversation()
                    && (isConversationDefaultName || userBinder.getMemberCount() <= 2))) {
                // use members display title
                ret = getMembersDisplayTitle(userBinder.getMembers());
            }
        }
        return ret;
    }

    /**
     * Gets the display title to UI
     */
    public static String getDisplayTitle(final BinderFeed feedObject) {
        // Same rule again, except that the name comes from the feed while the conversation flag,
        // member count and members come from the feed's binder object.
        String ret = "";
        if (feedObject != null) {
            ret = feedObject.getBinderName();
            boolean isConversationDefaultName = false;

            if ("Conversation".equalsIgnoreCase(ret) || "Chat".equalsIgnoreCase(ret)
                    || "New Chat".equalsIgnoreCase(ret)) {
                isConversationDefaultName = true;
            }

            // This object is read only when the feed's binder name is non-empty or the fallback is
            // needed; an empty name short-circuits the conversation test.
            BinderObject userBinder = feedObject.getBinderObject();

            if (StringUtils.isEmpty(ret) || (userBinder.isConversation()
                    && (isConversationDefaultName || userBinder.getMemberCount() <= 2))) {
                // use members display title
                ret = getMembersDisplayTitle(userBinder.getMembers());
            }
        }
        return ret;
    }

    /**
     * With one member, only that member's own name is used, and only when the member is the
     * current user, so a chat with just the user shows the user's name. With more members, names
     * of others are joined, the user is skipped, and the result is capped at four names. Any case
     * that ends empty becomes the Group_Chat string. Example: me, Ann and Bob give "Ann, Bob".
     */
    private static String getMembersDisplayTitle(List<BinderMember> users) {
        String ret = "";
        if (users.size() == 1) {
            BinderMember user = users.get(0);
            if (user != null && user.isMyself()) {
                ret = UserNameUtil.getActorFullName(user);
            }
        } else {
            int i = 0;
            for (Iterator<BinderMember> it = users.iterator(); it.hasNext();) {
                BinderMember user = it.next();
                if (user != null) {
                    String actorFullName = UserNameUtil.getActorFullName(user);
                    if (!user.isMyself()) {
                        if (StringUtils.isEmpty(ret)) {
                            ret = String.format("%s", actorFullName);
                        } else {
                            ret = String.format("%s, %s", ret, actorFullName);
                        }
                        i++;
                    }

                    // Checked for every non-null member, so the loop breaks right after the fourth
                    // name is appended.
                    if (i > 3) {
                        break;
                    }
                }
            }
        }
        if (StringUtils.isEmpty(ret)) {
            ret = ApplicationDelegate.getString(R.string.Group_Chat);
        }
        return ret;
    }

    /**
     * Gets category display name.
     */
    public static String getCategoryDisplayTitle(final UserCategory userCategory) {
        // The default flag is tested before the org flag, so a category marked as both shows the
        // Default_Category text; categories with neither flag show their own name.
        return userCategory == null ? ""
                : (userCategory.isDefault() ? ApplicationDelegate
                        .getString(R.string.Default_Category)
                        : (userCategory.isOrg() ? ApplicationDelegate
                                .getString(R.string.Business_Library) : userCategory.getName()));
    }

    /**
     * Check if we can edit meet.
     */
    public static boolean canEditMeet(UserBinder meet) {
        // Editing requires ownership, a meet not yet started, and a scheduled end later than now.
        if (meet != null && meet.isOwner() && !meet.isMeetStarted()
                && meet.getScheduledEndTime() > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Check if we can delete meet.
     */
    public static boolean canDeleteMeet(UserBinder meet) {
        // Deletion depends only on ownership, whatever the meet's timing.
        if (meet != null && meet.isOwner()) {
            return true;
        }
        return false;
    }

    /**
     * Formats session number
     */
    public static String formatSessionNumber(String strNumber) {
        // Groups by length: 8 or 9 characters split 3-3-rest, 10 split 3-4-3. Examples: "12345678"
        // gives "123 456 78", "123456789" gives "123 456 789", "1234567890" gives "123 4567 890".
        // Other lengths come back unchanged, and null or empty input gives "". No characters are
        // checked or stripped.
        String strFormated = strNumber;
        if (TextUtils.isEmpty(strNumber)) {
            strFormated = "";
        } else if (strNumber.length() == 8) {
            strFormated = String.format("%s %s %s", strNumber.substring(0, 3),
                    strNumber.substring(3, 6), strNumber.substring(6));
        } else if (strNumber.length() == 9) {
            strFormated = String.format("%s %s %s", strNumber.substring(0, 3),
                    strNumber.substring(3, 6), strNumber.substring(6));
        } else if (strNumber.length() == 10) {
            strFormated = String.format("%s %s %s", strNumber.substring(0, 3),
                    strNumber.substring(3, 7), strNumber.substring(7));
        }
        return strFormated;
    }

    private final static int START_STATE = 1;
    private final static int COUNTRY_CODE_STATE = 2;
    private final static int AFTER_COUNTRY_CODE_STATE = 3;
    private final static int AFTER_SPACE_STATE = 4;

    /**
     * Formats session number while typing
     */
    public static void formatSessionNumber(final Editable editable) {
        // Text of three characters or fewer is left as typed; formatting starts with the fourth
        // character.
        int len = editable.length();
        if (len > 3) {
            // This is what gets written back whenever the scan rejects the text, so the field
            // returns to exactly what it held on entry, spaces included.
            CharSequence leftOver = editable.subSequence(0, len);
            // Remove all of white spaces for better location calculation
            removeSpaces(editable);

            // Must be re-read because removeSpaces has shortened the buffer, and every position
            // recorded below refers to this space-free text.
            len = editable.length();

            // Positions, in the space-free text, of the digits that should have a space inserted
            // before them.
            int[] spacePosArray = new int[3];
            int spaceCount = 0;
            int state = START_STATE;
            int charCount = 0;

            for (int i = 0; i < len; i++) {
                char c = editable.charAt(i);

                switch (c) {
                    // A '+' anywhere but index 0 rejects the whole edit.
                    case '+':
                        // + is only allowed at the first position
                        if (i == 0) {
                            state = COUNTRY_CODE_STATE;
                        } else {
                            editable.replace(0, len, leftOver);
                            return;
                        }
                        break;
                    case ' ':
                        state = AFTER_SPACE_STATE;
                        break;

                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        // A digit read while still in COUNTRY_CODE_STATE restores the entry text
                        // and stops the scan.
                        if (state == COUNTRY_CODE_STATE) {
                            editable.replace(0, len, leftOver);
                            return;
                        }

                        // charCount is the number of digits before this one, so spaces go before
                        // the 4th and 7th digits. Example: "12345678" records positions 3 and 6
                        // and becomes "123 456 78".
                        if (state == AFTER_COUNTRY_CODE_STATE) {
                            // the digit after the country code
                            spacePosArray[spaceCount++] = i;
                        } else if (state != AFTER_SPACE_STATE
                                && (charCount == 3 || charCount == 6)) {
                            // the normal case to insert a space
                            spacePosArray[spaceCount++] = i;
                        }

                        // Each digit returns the scanner to START and adds to the digit count used
                        // for the 3 and 6 split points.
                        state = START_STATE;
                        charCount++;
                        break;

                    // Letters, punctuation and any other characters abort the edit.
                    default:
                        // any other character is not allowed, restore the original text
                        editable.replace(0, len, leftOver);
                        return;
                }
            }

            // Each earlier insertion shifts later positions right by one, hence pos + i. Example:
            // recorded [3, 6] inserts at 3, then at 7.
            for (int i = 0; i < spaceCount; i++) {
                int pos = spacePosArray[i];
                // Insert white space at pos
                editable.replace(pos + i, pos + i, " ");
            }

            // Remove the ending white spaces if any
            int lastPos = editable.length();
            // Strips spaces at the very end so the field never ends with a separator.
            while (lastPos > 0 && editable.charAt(lastPos - 1) == ' ') {
                editable.delete(lastPos - 1, lastPos);
                lastPos--;
            }
        }
    }

    /**
     * The index moves forward only when nothing is deleted, because a deletion shifts the next
     * character into the same index. Example: "1  2" deletes twice at index 1 and ends as "12".
     */
    private static void removeSpaces(final Editable editable) {
        for (int i = 0; i < editable.length();) {
            if (editable.charAt(i) == ' ') {
                editable.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }

    /**
     * Gets digits of session number, which is user input actually
     */
    public static String getSessionNumber(final Editable editable) {
        // Keeps only characters for which Character.isDigit is true, dropping the spaces added by
        // the formatter and any '+'; empty input gives "".
        StringBuffer buffer = new StringBuffer();
        int len = editable.length();
        for (int i = 0; i < len; i++) {
            char c = editable.charAt(i);
            if (Character.isDigit(c)) {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Scans the inner binder's members in order and returns true at the first team member whose
     * team ID equals teamID. A null binder or an empty ID gives false without scanning.
     */
    public static boolean haveTeamMemberWithID(UserBinder binder, String teamID) {
        boolean ret = false;
        if (binder != null && !StringUtils.isEmpty(teamID)) {
            List<BinderMember> members = binder.getInnerBinder().getMembers();
            if (members != null && !members.isEmpty()) {
                Iterator<BinderMember> it = members.iterator();
                while (it.hasNext()) {
                    BinderMember member = it.next();
                    if (member != null && member.isTeam()) {
                        if (member.getTeam() != null
                                && StringUtils.equals(member.getTeam().getTeamId(), teamID)) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Same scan as haveTeamMemberWithID, but it matches org members; their ID is also read through
     * getTeam().getTeamId().
     */
    public static boolean haveOrgMemberWithID(UserBinder binder, String orgID) {
        boolean ret = false;
        if (binder != null && !StringUtils.isEmpty(orgID)) {
            List<BinderMember> members = binder.getInnerBinder().getMembers();
            if (members != null && !members.isEmpty()) {
                Iterator<BinderMember> it = members.iterator();
                while (it.hasNext()) {
                    BinderMember member = it.next();
                    if (member != null && member.isOrg()) {
                        if (member.getTeam() != null
                                && StringUtils.equals(member.getTeam().getTeamId(), orgID)) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * The choice goes in order: group cover, then the single other member's picture or icon, then
     * the binder's own thumbnail file, then the branding default cover, then the bundled default
     * image. A binder with no thumbnail path is handled like a conversation at the first step.
     */
    public static Uri getThumbnailUri(UserBinder userBinder) {
        Uri uri = null;
        if (userBinder == null) {
            return uri;
        }

        String thumbnailPath = userBinder.getThumbnailPath();
        boolean isConversation =
                userBinder.isConversation() || StringUtils.isEmpty(thumbnailPath);
        boolean isGroup = userBinder.getMemberCount() > 1;

        // Both tests must pass: a conversation (or thumbnail-less binder) with more than one
        // member.
        if (isConversation && isGroup) {
            List<BinderMember> members = userBinder.getInnerBinder().getMembers();
            BinderMember myself = null;
            if (members != null) {
                for (BinderMember member : members) {
                    if (member != null && member.isMyself()) {
                        myself = member;
                        break;
                    }
                }

                if (myself != null) {
                    // The current user is removed from this member list so the size checks below
                    // count only the other members.
                    members.remove(myself);
                }

                // Example: a binder with no thumbnail whose members are me, Ann and Bob leaves two
                // others and gets the group cover.
                if (members.size() > 1) {
                    uri = Uri.parse(Scheme.ANDROID_RESOURCE
                            .wrap(ApplicationDelegate.getPackageName() + "/"
                                    + R.raw.binder_cover_group1));
                    return uri;
                } else if (members.size() == 1 && userBinder.isConversation()) {
                    BinderMember member = members.get(0);
                    if (member != null) {
                        // Personal members show their 2x picture file when a path exists, or else
                        // the default avatar; non-personal members (such as teams) get the team
                        // cell icon.
                        if (member.isPersonal()) {
                            String picturePath = member.getPicture2x();
                            if (!StringUtils.isEmpty(picturePath)) {
                                uri = Uri.parse(Scheme.FILE.wrap(picturePath));
                            } else {
                                uri = Uri.parse(
                                        Scheme.ANDROID_RESOURCE.wrap(ApplicationDelegate
                                                .getPackageName() + "/"
                                                + R.drawable.user_default_avatar));
                            }
                        } else {
                            uri = Uri.parse(Scheme.ANDROID_RESOURCE
                                    .wrap(ApplicationDelegate.getPackageName() + "/"
                                            + R.drawable.contacts_cell_team));
                        }
                        return uri;
                    }
                }
            }
        }

        // Reached when no member-based image was chosen; the branding default cover replaces an
        // empty thumbnail path.
        if (StringUtils.isEmpty(thumbnailPath)) {
            Branding branding = Branding.getInstance();
            thumbnailPath = branding.getDefaultBrandingCoverPath();
        }

        // If branding also supplies no path, the bundled home thumbnail drawable is used;
        // otherwise the path is wrapped as a file URI.
        if (StringUtils.isEmpty(thumbnailPath)) {
            uri = Uri.parse(Scheme.ANDROID_RESOURCE.wrap(ApplicationDelegate.getPackageName() + "/"
                    + R.drawable.home_default_thumb_image));
        } else {
            uri = Uri.parse(Scheme.FILE.wrap(thumbnailPath));
        }

        return uri;
    }

    /**
     * Maps a to-do feed type to a localized phrase; create and update each cover two feed types,
     * and any type not listed gives "".
     */
    public static String getTodoActivityDescription(BinderFeed feed) {
        String desc = "";
        int type = feed.getType();
        // to-do feed types
        switch (type) {
            case Constants.BinderFeedType.FEED_TODO_CREATE:
            case Constants.BinderFeedType.FEED_TODO_CREATE_WITH_RESOURCE:
                desc = ApplicationDelegate.getString(R.string.created_this_to_do);
                break;
            case Constants.BinderFeedType.FEED_TODO_UPDATE:
            case Constants.BinderFeedType.FEED_TODO_ATTACHMENT:
                desc = ApplicationDelegate.getString(R.string.updated_this_to_do);
                break;
            case Constants.BinderFeedType.FEED_TODO_COMPLETE:
                desc = ApplicationDelegate.getString(R.string.completed_this_to_do);
                break;
            case Constants.BinderFeedType.FEED_TODO_REOPEN:
                desc = ApplicationDelegate.getString(R.string.reopened_this_to_do);
                break;
            case Constants.BinderFeedType.FEED_TODO_DELETE:
                desc = ApplicationDelegate.getString(R.string.deleted_this_to_do);
                break;
            case Constants.BinderFeedType.FEED_TODO_ASSIGN: {
                String assigneeName = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                // An empty affected-actor name is read as the assignee having been removed.
                if (StringUtils.isEmpty(assigneeName)) {
                    desc = ApplicationDelegate.getString(R.string.removed_the_assignee);
                } else {
                    desc = ApplicationDelegate.getString(R.string.assigned_to, assigneeName);
                }
                break;
            }
            case Constants.BinderFeedType.FEED_TODO_DUE_DATE: {
                BinderTodo todo = feed.getTodo();
                // A feed with no to-do object leaves the description empty.
                if (todo != null) {
                    long dueDateValue = todo.getDueDate();
                    // A due date of 0 means the due date was cleared; any other value is formatted
                    // with AndroidUtils.formatDueDate and inserted into the set_due_date text.
                    if (dueDateValue == 0) {
                        desc = ApplicationDelegate.getString(R.string.due_date_was_removed);
                    } else {

                        String date = AndroidUtils.formatDueDate(
                                ApplicationDelegate.getContext(), todo.getDueDate());
                        desc = ApplicationDelegate.getString(R.string.set_due_date, date);
                    }
                }
                break;
            }
            default:
                break;
        }
        return desc;
    }

    /**
     * compare 2 UserBinder instances, as the binder ID may be empty, we need to be careful
     */
    public static boolean isSameUserBinder(UserBinder binder, UserBinder other) {
        // Two nulls compare as different. The same reference matches even with empty IDs, but two
        // distinct objects match only when both have non-empty, equal binder IDs.
        if (other == null || binder == null) {
            return false;
        }
        if (binder == other) {
            return true;
        }
        // compare by binder ID
        if (StringUtils.isEmpty(binder.getBinderId())
                || StringUtils.isEmpty(other.getBinderId())) {
            return false;
        }
        return binder.getBinderId().equals(other.getBinderId());
    }

    /**
     * Gets the full path of the file.
     */
    public static String getFullPathOfFile(BinderFile file) {
        // Builds the folder path from the root down to the file's direct parent, ending with '/'
        // and leaving out the file name. Example: a file in C, where C's parent is B and B's
        // parent is A, gives parents [B, A]; the buffer goes "C/", then "B/C/", then "A/B/C/". A
        // file with no parent gives "".
        StringBuffer pathBuf = new StringBuffer();
        BinderFolder parent = file.getParent();
        if (parent == null) {
            return "";
        } else {
            List<BinderFolder> parents = getParentFolders(parent);

            pathBuf.append(parent.getName());
            pathBuf.append('/');
            for (BinderFolder f : parents) {
                String tmpPath = pathBuf.toString();
                pathBuf = new StringBuffer();
                pathBuf.append(f.getName());
                pathBuf.append('/');
                pathBuf.append(tmpPath);
            }

            return pathBuf.toString();
        }
    }

    /**
     * Walks upward from the folder, nearest ancestor first and excluding the folder itself; a null
     * folder gives null and a root folder gives an empty list.
     */
    private static List<BinderFolder> getParentFolders(BinderFolder folder) {
        if (folder == null) {
            return null;
        }

        List<BinderFolder> parents = new ArrayList<BinderFolder>();

        BinderFolder parent = folder.getParent();
        while (parent != null) {
            parents.add(parent);
            parent = parent.getParent();
        }

        return parents;
    }

    /**
     * show the group invitation if needed
     */
    public static void showBizGroupInvitationIfNeeded(Context context, String orgId,
            String orgName) {
        // Empty org details are only logged. Otherwise the join screen opens only when the profile
        // reports a pending org invitation and the user is not already an org member.
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(orgName)) {
            logger.error("onUserGroupStatesChanged(), orgId or orgName is empty");
        } else {
            MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
            if (myProfileInteractor != null && myProfileInteractor.isOrgInvited()) {
                if (myProfileInteractor.isOrgMember()) {
                    logger.warn(
                            "showBizGroupInvitationIfNeeded(), you cannot join another group if already accepted");
                } else {
                    JoinBusinessOrgActivity.open(context, orgId, orgName);
                }
            }
        }
    }
}
