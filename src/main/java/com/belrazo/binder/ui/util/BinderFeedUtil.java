/*
 * Turns BinderFeed activity records into the names, flags and one-line descriptions that the UI
 * shows for binder and conversation activity. The name helpers read the actor or the affected
 * members of a feed. An organization member is shown by its team name, and any other member by a
 * first or full name from UserNameUtil. getFeedPageCreateSubType classifies a page-create feed by
 * its resource's file type, conversion status and page counts. getActorName and
 * getLastFeedDescription switch on the feed type to pick a name or a localized resource string,
 * and getLastFeedDescription calls the name helpers and isWebUrlLFeed, so changing those helpers
 * also changes the description text. Every member is static and holds no state.
 */
package com.belrazo.binder.ui.util;

import android.app.Application;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

public class BinderFeedUtil {

    /**
     * Private so the class is never instantiated; it only groups static helpers.
     */
    private BinderFeedUtil() {
    }

    /**
     * True when the feed's first page is a URL page, whatever the feed type; a null feed or a
     * missing first page gives false. Unlike isWebURLFeedWithFeedObject it does not require a
     * page-create feed, so it also answers for a pin feed, as the FEED_PIN branch of
     * getLastFeedDescription uses it.
     */
    public static boolean isWebUrlLFeed(BinderFeed feedObject) {
        boolean ret = false;
        if (feedObject != null) {
            BinderPage firstPage = feedObject.getFirstPage();
            if (firstPage != null) {
                if (firstPage.getType() == Constants.BinderPageType.PAGE_TYPE_URL) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * A null feed gives ""; otherwise the actor's first name as UserNameUtil returns it, with no
     * organization check.
     */
    public static String getActorFirstNameFromFeed(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        return UserNameUtil.getActorFirstName(feed.getActor());
    }

    /**
     * Expects a non-null feed, since getActor() is called on it directly; it is the fallback name
     * for getEffectUserName and for several branches of getActorName.
     */
    public static String getActorFullName(BinderFeed feed) {
        return UserNameUtil.getActorFullName(feed.getActor());
    }

    /**
     * Builds one display name per affected member from getEffectedUsers(), first names for people
     * and team names for organizations; a null feed or null member list gives an empty list.
     */
    public static List<String> getEffectedUsersWithFirstName(BinderFeed feedObject) {
        if (feedObject == null) {
            return new ArrayList<String>();
        }
        // The variable is reused across iterations, but each non-null member overwrites it before
        // the emptiness check, so no name carries over from one member to the next.
        String effectUserName = null;
        List<String> effectUserNameArray = new ArrayList<String>();
        List<BinderMember> effectUsers = feedObject.getEffectedUsers();
        if (effectUsers != null) {
            for (BinderMember actor : effectUsers) {
                if (actor != null) {
                    if (actor.isOrg()) {
                        effectUserName = actor.getTeamName();
                    } else {
                        effectUserName = UserNameUtil.getActorFirstName(actor);
                    }
                    // Null or empty names are dropped, so the result can be shorter than the
                    // member list; e.g. [organization with team "Sales", person with an empty
                    // first name, null] yields ["Sales"].
                    if (!TextUtils.isEmpty(effectUserName)) {
                        effectUserNameArray.add(effectUserName);
                    }
                }
            }
        }
        return effectUserNameArray;
    }

    /**
     * Names the single effected member (getEffectedUser, not the list): a full name for a person,
     * the team name for an organization. With no effected member it falls back to the actor's full
     * name, and a null feed gives "".
     */
    public static String getEffectUserName(BinderFeed feed) {
        String name = "";
        if (feed != null) {
            BinderMember effectMember = feed.getEffectedUser();
            if (effectMember != null) {
                if (effectMember.isOrg()) {
                    name = effectMember.getTeamName();
                } else {
                    name = UserNameUtil.getActorFullName(effectMember);
                }
            } else {
                name = getActorFullName(feed);
            }

            // Normalizes a null name to "", so a non-null feed never yields null here.
            name = TextUtils.isEmpty(name) ? "" : name;
        }

        return name;
    }

    /**
     * Looks only at the first entry of getEffectedUsers() and returns its first name, or its team
     * name for an organization; later entries are ignored. A null feed, null list or empty list
     * gives "". getLastFeedDescription uses it for the cancel, remove and role-change text.
     */
    public static String getEffectedUser(BinderFeed feedObject) {
        if (feedObject == null) {
            return "";

        }
        String effectUserName = "";
        List<BinderMember> effectUsers = feedObject.getEffectedUsers();
        if (effectUsers != null && !effectUsers.isEmpty()) {
            BinderMember effectActor = effectUsers.get(0);
            if (effectActor.isOrg()) {
                effectUserName = effectActor.getTeamName();
            } else {
                effectUserName = UserNameUtil.getActorFirstName(effectActor);
            }

        }
        return effectUserName;
    }

    /**
     * Same filtering as getEffectedUsersWithFirstName but with full names; getActorName joins this
     * list with ", " for join feeds.
     */
    public static List<String> getEffectedUsersWithFullName(BinderFeed feedObject) {
        if (feedObject == null) {
            return new ArrayList<String>();
        }
        String effectUserName = null;
        List<String> effectUserNameArray = new ArrayList<String>();
        List<BinderMember> effectUsers = feedObject.getEffectedUsers();
        if (effectUsers != null) {
            for (BinderMember actor : effectUsers) {
                if (actor != null) {
                    if (actor.isOrg()) {
                        effectUserName = actor.getTeamName();
                    } else {
                        effectUserName = UserNameUtil.getActorFullName(actor);
                    }
                    if (!TextUtils.isEmpty(effectUserName)) {
                        effectUserNameArray.add(effectUserName);
                    }

                }
            }
        }
        return effectUserNameArray;
    }

    /**
     * Get the sub type of a page create (import or upload) feed.
     * 
     * @param newFeed the feed to inspect
     */
    public static int getFeedPageCreateSubType(BinderFeed newFeed) {
        // Starts at FEED_PAGES_CREATE_INVALID, which is returned for a null feed, for a feed of
        // another type, and for a page-create feed that has a first page but no resource.
        int rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_INVALID;
        if (newFeed == null) {
            return rtn;
        }
        if (newFeed.getType() == Constants.BinderFeedType.FEED_PAGES_CREATE) {
            // No resource and no first page means a plain added page.
            if (newFeed.getResource() == null && newFeed.getFirstPage() == null) {
                rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_ADD_PAGE;
            } else if (newFeed.getResource() != null) {
                // With a resource present, image files are judged by whether their pages have
                // arrived, and other files by conversion status or sequence.
                BinderResource bResource = newFeed.getResource();
                int status = bResource.getStatus();
                // The image check uses the extension taken from the resource name.
                if (MimeUtil.isImageFile(MimeUtil.getExtension(bResource.getName()))) {
                    // An image whose pages are announced (page count not zero) but whose first
                    // page has not arrived is still in flight or has failed. With a first page
                    // present, or with a page count of zero, it counts as an added page.
                    if (newFeed.getFirstPage() == null && newFeed.getPageCount() != 0) {
                        if (newFeed.getFirstPage() != null) {
                            rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_CONVERT_FAILED;
                        } else if (Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERT_FAILED == status) {
                            rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_CONVERT_FAILED;
                        } else {
                            rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_IMAGE_TRANSFERING;
                        }
                    } else {
                        rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_ADD_PAGE;
                    }
                } else {
                    // Files that the page resource can convert are judged by their conversion
                    // status.
                    if (MimeUtil.isSupportFiletypeInBelrazoPageResource(bResource.getName())) {
                        if (Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERT_FAILED == status) {
                            rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_CONVERT_FAILED;
                        } else if (Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERTED == status || Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERTING == status) {
                            int pagesCount = newFeed.getPageCount();
                            if (pagesCount > 0 && pagesCount == newFeed.getPages().size()) {
                                rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_TRANSFERRED;
                            } else {
                                rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_TRANSFERING;
                            }
                        } else {
                            // Any status other than failed, converted or converting is treated as
                            // still uploading.
                            rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_TRANSFERING;
                        }
                    } else if (bResource.getSequence() == 0L) {
                        rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_TRANSFERING;
                    } else {
                        rtn = Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_TRANSFERRED;
                    }
                }
            }
        }

        return rtn;
    }

    /**
     * Get feed actor name
     */
    public static String getActorName(BinderFeed newFeed) {
        // Stays "" for a null feed; every other path assigns a name in the switch and normalizes
        // it at the end.
        String actorName = "";
        if (newFeed == null) {
            return actorName;
        }
        int feedType = newFeed.getType();
        // The type decides whose name is shown: the actor, the member who left, the joined members
        // or a to-do's name.
        switch (feedType) {
            // Relationship invite, remove, decline, cancel and role-change feeds name the acting
            // member, by team name for an organization and by full name otherwise.
            case Constants.BinderFeedType.FEED_RELATIONSHIP_INVITE:
            case Constants.BinderFeedType.FEED_RELATIONSHIP_REMOVE:
            case Constants.BinderFeedType.FEED_RELATIONSHIP_DECLINE:
            case Constants.BinderFeedType.FEED_RELATIONSHIP_CANCEL:
            case Constants.BinderFeedType.FEED_RELATIONSHIP_CHANGE_ROLE:
                BinderMember plainActorObj = newFeed.getActor();
                if (plainActorObj != null && plainActorObj.isOrg()) {
                    actorName = plainActorObj.getTeamName();
                } else {
                    // A null actor also reaches this line; what it yields depends on UserNameUtil.
                    actorName = UserNameUtil.getActorFullName(plainActorObj);
                }
                break;
            // A leave feed names the member who left and falls back to the actor when no effected
            // member is set, the same rule as getEffectUserName.
            case Constants.BinderFeedType.FEED_RELATIONSHIP_LEAVE:
                BinderMember effectMember = newFeed.getEffectedUser();
                if (effectMember != null) {
                    if (effectMember.isOrg()) {
                        actorName = effectMember.getTeamName();
                    } else {
                        actorName = UserNameUtil.getActorFullName(effectMember);
                    }
                } else {
                    actorName = getActorFullName(newFeed);
                }
                break;
            // For a join feed, if the first effected member is an organization or team, the
            // actor's name is shown; otherwise all affected people are listed.
            case Constants.BinderFeedType.FEED_RELATIONSHIP_JOIN:
                boolean isInvitaion = false;
                List<BinderMember> effecedUsers = newFeed.getEffectedUsers();
                if (effecedUsers != null && !effecedUsers.isEmpty()) {
                    BinderMember actor = effecedUsers.get(0);
                    if (actor != null) {
                        if (actor.isOrg() || actor.isTeam()) {
                            isInvitaion = true;
                        }
                    }
                }
                if (isInvitaion) {
                    actorName = getActorFullName(newFeed);
                } else {
                    // Joins the full names of every effected member with ", ": members whose full
                    // names are "X" and "Y" give "X, Y", and an empty list gives "".
                    actorName = org.apache.commons.lang3.StringUtils.join(getEffectedUsersWithFullName(newFeed), ", ");
                }
                break;
            // A due-date feed shows the to-do's name in double quotes, and with no to-do only the
            // two quote characters. String.format prints a null name as "null" inside the quotes.
            case Constants.BinderFeedType.FEED_TODO_DUE_DATE_ARRIVE:
                BinderTodo todoObj = newFeed.getTodo();
                if (todoObj != null) {
                    actorName = String.format("\"%s\"", todoObj.getName());
                } else {
                    actorName = "\"\"";
                }
                break;
            // Every other type names the actor by full name, with no organization check.
            default:
                actorName = getActorFullName(newFeed);
        }

        // A null name from any branch becomes "".
        actorName = TextUtils.isEmpty(actorName) ? "" : actorName;

        return actorName;
    }

    /**
     * True only for a page-create feed, or a pin whose pinned content is a page-create, when its
     * first page is a URL page; a null feed gives false.
     */
    public static boolean isWebURLFeedWithFeedObject(BinderFeed feedObject) {
        boolean bRet = false;
        if (feedObject == null) {
            return bRet;
        }

        BinderPage pageObject = null;
        // The first page is checked only for these two types, so a URL first page on any other
        // feed type still gives false.
        if (feedObject.getType() == Constants.BinderFeedType.FEED_PAGES_CREATE || feedObject.getPinnedFeedContentType() == Constants.BinderFeedType.FEED_PAGES_CREATE) {
            pageObject = feedObject.getFirstPage();
        }
        if (pageObject != null && pageObject.getType() == Constants.BinderPageType.PAGE_TYPE_URL) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Returns the page URL under the same rule as isWebURLFeedWithFeedObject, otherwise "". The
     * feed must not be null, since its type is read without a check.
     */
    public static String getWebPageURLWithFeedObject(BinderFeed feedObject) {
        if (feedObject.getType() == Constants.BinderFeedType.FEED_PAGES_CREATE || feedObject.getPinnedFeedContentType() == Constants.BinderFeedType.FEED_PAGES_CREATE) {
            BinderPage pageObject = feedObject.getFirstPage();
            if (pageObject != null && pageObject.getType() == Constants.BinderPageType.PAGE_TYPE_URL) {
                return pageObject.getUrl();
            }
        }
        return "";
    }

    /**
     * Builds the one-line summary of a binder's last feed. The board, its inner binder and its
     * last feed must all be non-null, since they are dereferenced without checks. The result
     * starts as "" and stays "" for FEED_INVALID and for any branch that sets nothing.
     */
    public static String getLastFeedDescription(UserBinder board) {
        String defaultDescription = "";
        BinderFeed feedObject = board.getInnerBinder().getLastFeed();
        int action = feedObject.getType();
        if (action != Constants.BinderFeedType.FEED_INVALID) {
            // The application context is needed only by the meeting schedule and reschedule
            // branches, which format times with DateUtils.
            Application application = ApplicationDelegate.getInstance().getApplication();
            switch (action) {
                case Constants.BinderFeedType.FEED_RELATIONSHIP_JOIN:
                    defaultDescription = ApplicationDelegate.getString(R.string.joined);
                    break;
                case Constants.BinderFeedType.FEED_RELATIONSHIP_LEAVE:
                    // Conversations get a phrase without a title; other binders are named through
                    // BinderUtil.getDisplayTitle.
                    if (board.isConversation()) {
                        defaultDescription = ApplicationDelegate
                                .getString(R.string.left_this_conversation);
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.left,
                                BinderUtil.getDisplayTitle(board));
                    }
                    break;
                case Constants.BinderFeedType.FEED_BOARD_CREATE:
                    if (board.isConversation()) {
                        // A conversation with exactly two members is treated as a one-to-one chat;
                        // any other count, including fewer than two, gets the group-chat text.
                        if (board.getMemberCount() == 2) {
                            List<BinderMember> members = board.getInnerBinder().getMembers();
                            if (members != null) {
                                BinderMember otherMember = null;
                                // Looks for a member whose user id differs from the actor's, so
                                // the feed's actor must be non-null here. StringUtils.equals is
                                // null-safe, so null ids compare without throwing. The member
                                // found only decides whether text is set: if members is null or
                                // every member has the actor's id, the description stays "".
                                for (BinderMember member : members) {
                                    if (!org.apache.commons.lang3.StringUtils.equals(
                                            member.getUserId(), feedObject.getActor().getUserId())) {
                                        otherMember = member;
                                        break;
                                    }
                                }
                                if (otherMember != null) {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.has_started_a_chat);
                                }
                            }

                        } else {
                            defaultDescription = ApplicationDelegate
                                    .getString(R.string.has_started_a_new_group_chat);
                        }
                    } else {
                        defaultDescription = ApplicationDelegate
                                .getString(R.string.created_this_topic);
                    }
                    break;
                case Constants.BinderFeedType.FEED_RELATIONSHIP_INVITE:
                    // Invitees are listed by first name (team name for organizations) and joined
                    // with ", "; conversations omit the binder title.
                    List<String> effectUsersAll = getEffectedUsersWithFirstName(feedObject);
                    if (board.isConversation()) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.invited_to_join_this_conversation,
                                org.apache.commons.lang3.StringUtils.join(effectUsersAll, ", "));
                    } else {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.invited_to_join,
                                org.apache.commons.lang3.StringUtils.join(effectUsersAll, ", "),
                                BinderUtil.getDisplayTitle(board));
                    }
                    break;
                case Constants.BinderFeedType.FEED_RELATIONSHIP_DECLINE:
                    defaultDescription = ApplicationDelegate.getString(R.string.declined_to_join);
                    break;
                case Constants.BinderFeedType.FEED_RELATIONSHIP_CANCEL:
                    // Cancel, remove and role-change text name only the first effected member,
                    // through getEffectedUser.
                    defaultDescription = ApplicationDelegate.getString(
                            R.string.cancelled_the_invitation_to,
                            BinderFeedUtil.getEffectedUser(feedObject));
                    break;
                case Constants.BinderFeedType.FEED_RELATIONSHIP_REMOVE:
                    if (board.isConversation()) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.removed_from_this_conversation,
                                BinderFeedUtil.getEffectedUser(feedObject));
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.removed_from,
                                BinderFeedUtil.getEffectedUser(feedObject),
                                BinderUtil.getDisplayTitle(board));
                    }
                    break;
                case Constants.BinderFeedType.FEED_RELATIONSHIP_CHANGE_ROLE:
                    // The access type starts at BOARD_NO_ACCESS, so a feed without an effected
                    // member gets the generic changed-roles text. The role comes from
                    // getEffectedUser(), while the name comes from the first entry of
                    // getEffectedUsers().
                    int accessType = Constants.BinderAccessType.BOARD_NO_ACCESS;
                    BinderMember effectUser = feedObject.getEffectedUser();
                    if (effectUser != null) {
                        accessType = effectUser.getAccessType();
                    }
                    // BOARD_READ maps to the viewer text and BOARD_READ_WRITE to the editor text;
                    // any other access type uses the generic text.
                    if (Constants.BinderAccessType.BOARD_READ == accessType) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.changed_role_to_viewer,
                                BinderFeedUtil.getEffectedUser(feedObject));
                    } else if (Constants.BinderAccessType.BOARD_READ_WRITE == accessType) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.changed_role_to_editor,
                                BinderFeedUtil.getEffectedUser(feedObject));
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.changed_roles,
                                BinderFeedUtil.getEffectedUser(feedObject));
                    }
                    break;
                case Constants.BinderFeedType.FEED_BOARD_NAME_CHANGE:
                    defaultDescription = ApplicationDelegate.getString(
                            R.string.renamed_this_binder_to, feedObject.getBinderName());
                    break;
                case Constants.BinderFeedType.FEED_PAGES_COMMENT:
                    // The page comment is dereferenced directly, so a page-comment feed must carry
                    // one. Deletion is checked first, so a deleted voice comment is still reported
                    // as deleted.
                    BinderComment pageComment = feedObject.getPageComment();
                    if (pageComment.isDeleted()) {
                        defaultDescription = ApplicationDelegate
                                .getString(R.string.deleted_a_comment_b41284a6020807dd924dbffb916e551a);
                    } else if (pageComment.hasMedia() || pageComment.getMediaDuration() > 0) {
                        defaultDescription = ApplicationDelegate
                                .getString(R.string.added_a_voice_comment);
                    } else {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.commented_on_a_page, pageComment.getText());
                    }
                    break;
                case Constants.BinderFeedType.FEED_BOARD_COMMENT:
                    // A binder comment is returned as its raw text with no resource string; with
                    // no comment the description stays "".
                    BinderComment feedComment = feedObject.getBinderComment();
                    if (feedComment != null) {
                        String comment = feedComment.getText();
                        defaultDescription = comment;
                    }
                    break;
                case Constants.BinderFeedType.FEED_PAGES_ANNOTATION:
                    defaultDescription = ApplicationDelegate.getString(R.string.annotated_a_page_);
                    break;

                // Page-create feeds with and without annotation share this text. The first page's
                // type picks the wording, and each type has a variant that includes the file name,
                // used when the name is non-empty.
                case Constants.BinderFeedType.FEED_PAGES_CREATE:
                case Constants.BinderFeedType.FEED_PAGES_CREATE_WITH_ANNOTATION:
                    String fileName = feedObject.getFileName();
                    BinderPage lastFeedPage = feedObject.getFirstPage();

                    if (lastFeedPage != null) {
                        switch (lastFeedPage.getType()) {
                            case Constants.BinderPageType.PAGE_TYPE_WHITEBOARD:
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                                    defaultDescription = ApplicationDelegate.getString(
                                            R.string.added_a_whiteboard_, fileName);
                                } else {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.added_a_whiteboard);
                                }
                                break;
                            case Constants.BinderPageType.PAGE_TYPE_IMAGE:
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                                    defaultDescription = ApplicationDelegate.getString(
                                            R.string.added_a_photo_, fileName);
                                } else {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.added_a_photo);
                                }
                                break;
                            case Constants.BinderPageType.PAGE_TYPE_WEB:
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                                    defaultDescription = ApplicationDelegate.getString(
                                            R.string.added_a_note_, fileName);
                                } else {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.added_a_note);
                                }
                                break;
                            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                                    defaultDescription = ApplicationDelegate.getString(
                                            R.string.added_a_video_, fileName);
                                } else {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.added_a_video);
                                }
                                break;
                            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                                    defaultDescription = ApplicationDelegate.getString(
                                            R.string.added_an_audio_, fileName);
                                } else {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.added_an_audio);
                                }
                                break;
                            case Constants.BinderPageType.PAGE_TYPE_URL:
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                                    defaultDescription = ApplicationDelegate.getString(
                                            R.string.added_a_link, fileName);
                                } else {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.added_a_link_);
                                }
                                break;
                            case Constants.BinderPageType.PAGE_TYPE_NOTE:
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                                    defaultDescription = ApplicationDelegate.getString(
                                            R.string.recorded_a_video_clip_, fileName);
                                } else {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.recorded_a_video_clip);
                                }
                                break;
                            // Location pages ignore the file name.
                            case Constants.BinderPageType.PAGE_TYPE_GEO:
                                defaultDescription = ApplicationDelegate
                                        .getString(R.string.shared_you_a_location_f7c6ff528d9270f157fef2e3b4b4d90e);
                                break;
                            // Page types not listed here, and feeds with no first page (the else
                            // branch below), use the generic file text.
                            default:
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                                    defaultDescription = ApplicationDelegate.getString(
                                            R.string.added_a_file_, fileName);
                                } else {
                                    defaultDescription = ApplicationDelegate
                                            .getString(R.string.added_a_file);
                                }
                                break;
                        }
                    } else {
                        if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                            defaultDescription = ApplicationDelegate.getString(
                                    R.string.added_a_file_, fileName);
                        } else {
                            defaultDescription = ApplicationDelegate
                                    .getString(R.string.added_a_file);
                        }
                    }
                    break;
                case Constants.BinderFeedType.FEED_PAGES_RENAME:
                    // Rename, recycle and the folder cases below share one pattern: a variant with
                    // the name when it is non-empty, the plain text otherwise.
                    String renamedPage = feedObject.getFileName();
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(renamedPage)) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.renamed_a_file_, renamedPage);
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.renamed_a_file);
                    }

                    break;
                case Constants.BinderFeedType.FEED_PAGES_UPDATE:
                    String fileUpdate = feedObject.getFileName();
                    // The named update text is used only for PAGE_TYPE_WEB pages with a non-empty
                    // file name; every other case, including a missing first page, uses
                    // updated_a_Note.
                    if (feedObject.getFirstPage() != null) {
                        int toggleType = feedObject.getFirstPage().getType();
                        if (Constants.BinderPageType.PAGE_TYPE_WEB == toggleType
                                && !org.apache.commons.lang3.StringUtils.isEmpty(fileUpdate)) {
                            defaultDescription = ApplicationDelegate.getString(
                                    R.string.updated_a_note, fileUpdate);
                        } else {
                            defaultDescription = ApplicationDelegate
                                    .getString(R.string.updated_a_Note);
                        }
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.updated_a_Note);
                    }
                    break;
                case Constants.BinderFeedType.FEED_PAGES_DELETE:
                    String fileDelete = feedObject.getFileName();
                    // A file name takes priority. Without one, the page count decides: exactly one
                    // page gives the singular text, and any other size, e.g. 3 (or 0), is passed
                    // to deleted_files. getPages() must be non-null on this path.
                    if (!TextUtils.isEmpty(fileDelete)) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.deleted_a_file_, fileDelete);
                    } else {
                        List<BinderPage> list = feedObject.getPages();
                        if (list.size() == 1) {
                            defaultDescription = ApplicationDelegate.getString(R.string.deleted_a_file);
                        } else {
                            defaultDescription = ApplicationDelegate.getString(R.string.deleted_files, list.size());
                        }
                    }
                    break;
                case Constants.BinderFeedType.FEED_PAGES_RECYCLE:
                    String fileRecycled = feedObject.getFileName();
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(fileRecycled)) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.recycled_a_file_, fileRecycled);
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.recycled_a_file);
                    }
                    break;
                case Constants.BinderFeedType.FEED_TODO_CREATE:
                    defaultDescription = ApplicationDelegate.getString(R.string.added_a_to_do_item);
                    break;
                case Constants.BinderFeedType.FEED_TODO_UPDATE:
                    defaultDescription = ApplicationDelegate
                            .getString(R.string.updated_a_to_do_item);
                    break;
                case Constants.BinderFeedType.FEED_TODO_COMPLETE:
                    defaultDescription = ApplicationDelegate
                            .getString(R.string.completed_a_to_do_item);
                    break;
                case Constants.BinderFeedType.FEED_TODO_REOPEN:
                    defaultDescription = ApplicationDelegate
                            .getString(R.string.reopened_a_to_do_item);
                    break;
                case Constants.BinderFeedType.FEED_TODO_DELETE:
                    defaultDescription = ApplicationDelegate
                            .getString(R.string.deleted_a_to_do_item);
                    break;
                case Constants.BinderFeedType.FEED_TODO_ASSIGN:
                    // With an effected user, the assignee's first name decides: an empty name
                    // gives the removed-assignee text and a non-empty one the assigned-to text.
                    // With no effected user the removed-assignee text is also used.
                    BinderMember plainActor = feedObject.getEffectedUser();
                    if (plainActor != null) {
                        String assigneeName = UserNameUtil.getActorFirstName(plainActor);
                        if (org.apache.commons.lang3.StringUtils.isEmpty(assigneeName)) {
                            defaultDescription = ApplicationDelegate.getString(
                                    R.string.removed_the_assignee_from_a_todo_item, assigneeName);
                        } else {
                            defaultDescription = ApplicationDelegate.getString(
                                    R.string.assigned_a_to_do_item_to_, assigneeName);
                        }
                    } else {
                        defaultDescription = ApplicationDelegate
                                .getString(R.string.removed_the_assignee_from_a_todo_item);
                    }

                    break;
                case Constants.BinderFeedType.FEED_TODO_DUE_DATE_ARRIVE:
                    defaultDescription = ApplicationDelegate.getString(R.string.is_due);
                    break;
                case Constants.BinderFeedType.FEED_TODO_ATTACHMENT:
                    defaultDescription = ApplicationDelegate
                            .getString(R.string.updated_the_attachment_to_a_to_do_item);
                    break;
                case Constants.BinderFeedType.FEED_TODO_DUE_DATE:
                    defaultDescription = ApplicationDelegate
                            .getString(R.string.set_due_date_to_a_to_do_item);
                    break;
                case Constants.BinderFeedType.FEED_TODO_COMMENT:
                    // Only a to-do comment with non-null text produces a description; otherwise it
                    // stays "".
                    BinderComment todoComment = feedObject.getTodoComment();
                    if (todoComment != null) {
                        String comment = todoComment.getText();
                        if (comment != null) {
                            defaultDescription = ApplicationDelegate.getString(
                                    R.string.commented_on_a_to_do_item, comment);
                        }
                    }
                    break;
                // Page moves set no text, so the result is "".
                case Constants.BinderFeedType.FEED_PAGES_MOVE:
                    break;
                case Constants.BinderFeedType.FEED_FOLDER_CREATE:
                    String createFolderName = feedObject.getFolderName();
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(createFolderName)) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.created_a_folder_, createFolderName);
                    } else {
                        defaultDescription = ApplicationDelegate
                                .getString(R.string.created_a_folder);
                    }
                    break;
                case Constants.BinderFeedType.FEED_FOLDER_RENAME:
                    String renameFolderName = feedObject.getFolderName();
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(renameFolderName)) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.renamed_a_folder_to, renameFolderName);
                    } else {
                        defaultDescription = ApplicationDelegate
                                .getString(R.string.renamed_a_folder);
                    }
                    break;
                case Constants.BinderFeedType.FEED_FOLDER_RECYCLE:
                    String movedFolderName = feedObject.getFolderName();
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(movedFolderName)) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.recycled_a_folder_, movedFolderName);
                    } else {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.recycled_a_folder, movedFolderName);
                    }
                    break;
                case Constants.BinderFeedType.FEED_FOLDER_DELETE:
                    String deleteFolderName = feedObject.getFolderName();
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(deleteFolderName)) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.deleted_a_folder_, deleteFolderName);
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.deleted_a_folder,
                                deleteFolderName);
                    }
                    break;
                case Constants.BinderFeedType.FEED_EMAIL_RECEIVE:
                    defaultDescription = ApplicationDelegate.getString(R.string.sent_a_message_via_email);
                    break;

                case Constants.BinderFeedType.FEED_PIN:
                    // The pinned content type decides: a pinned binder comment is a message, a pin
                    // whose first page is a URL page (per isWebUrlLFeed) is a link, and anything
                    // else is a file.
                    int pinFeedType = feedObject.getPinnedFeedContentType();
                    if (pinFeedType == Constants.BinderFeedType.FEED_BOARD_COMMENT) {
                        defaultDescription = ApplicationDelegate.getString(R.string.Pinned_a_message);
                    } else if (isWebUrlLFeed(feedObject)) {
                        defaultDescription = ApplicationDelegate.getString(R.string.Pinned_a_link);
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.Pinned_a_file);
                    }
                    break;
                // The braces give this case its own scope, so the reschedule case can declare
                // startTime and endTime again. Both millisecond timestamps are formatted as a time
                // of day using FORMAT_SHOW_TIME OR-ed with the flag from
                // AndroidUtils.getSystemHourFormat, then joined as "start - end", for example
                // "9:00 AM - 10:00 AM".
                case Constants.BinderFeedType.FEED_SESSION_SCHEDULE: {
                    String startTime = DateUtils.formatDateTime(application,
                            feedObject.getMeetScheduledStartTime(),
                            DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(application));
                    String endTime = DateUtils.formatDateTime(application,
                            feedObject.getMeetScheduledEndTime(),
                            DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(application));
                    defaultDescription = ApplicationDelegate.getString(R.string.scheduled_a_Meet_on,
                            String.format("%s - %s", startTime, endTime));
                    break;
                }
                // Cancel, recording-ready, start, end and rename feeds for a meeting put the
                // meeting topic into their text.
                case Constants.BinderFeedType.FEED_SESSION_CANCEL:
                    defaultDescription = ApplicationDelegate.getString(R.string.canceled_the_Meet,
                            feedObject.getMeetTopic());
                    break;
                case Constants.BinderFeedType.FEED_SESSION_RECORDING_READY:
                    defaultDescription = ApplicationDelegate.getString(
                            R.string.Meet_recording_is_ready_for_the_Meet, feedObject.getMeetTopic());
                    break;
                case Constants.BinderFeedType.FEED_SESSION_START:
                    defaultDescription = ApplicationDelegate.getString(R.string.started_the_Meet,
                            feedObject.getMeetTopic());
                    break;
                case Constants.BinderFeedType.FEED_SESSION_END:
                    defaultDescription = ApplicationDelegate.getString(R.string.ended_the_Meet,
                            feedObject.getMeetTopic());
                    break;
                // Same time formatting as the schedule case, with the updated-time text.
                case Constants.BinderFeedType.FEED_SESSION_RESCHEDULE: {
                    String startTime = DateUtils.formatDateTime(application,
                            feedObject.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME|AndroidUtils.getSystemHourFormat(application));
                    String endTime = DateUtils.formatDateTime(application,
                            feedObject.getMeetScheduledEndTime(), DateUtils.FORMAT_SHOW_TIME|AndroidUtils.getSystemHourFormat(application));
                    defaultDescription = ApplicationDelegate.getString(R.string.updated_Meet_time,
                            String.format("%s - %s", startTime, endTime));
                    break;
                }
                case Constants.BinderFeedType.FEED_SESSION_RENAME:
                    defaultDescription = ApplicationDelegate.getString(R.string.updated_Meet_name,
                            feedObject.getMeetTopic());
                    break;
                // Any type not matched above is described as a page view. More than one page
                // passes the count, e.g. 4 pages gives viewed_pages_ with 4, while a null, empty
                // or single-page list gives the singular text.
                default:
                    List<BinderPage> viewedPages = feedObject.getPages();
                    if (viewedPages != null && viewedPages.size() > 1) {
                        defaultDescription = ApplicationDelegate.getString(
                                R.string.viewed_pages_, viewedPages.size());
                    } else {
                        defaultDescription = ApplicationDelegate.getString(R.string.viewed_page);
                    }
                    break;
            }
        }
        return defaultDescription;
    }
}
