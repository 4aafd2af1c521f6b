/*
 * Declares the callbacks for actions on a camp post and its comments. Posts are identified by list
 * position or post number, votes by post and vote numbers, and comment actions by CampPostComment
 * objects.
 */
package melvivio.stime.module.camp.listener;

import java.util.ArrayList;

import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.camp.object.CampPostComment;

public interface CampPostClickListener {
    void postClick(int postPosition);
    void commentClick(int postPosition);
    void addVote(String postNo);
    void updateVote(String postNo, String voteNo);
    void finishVote(String postNo);
    void getMySubmitContent();
    void emotionClick(CampPost post);
    void linkClick(String url);
    void attachClick(String tag);
    void moreCommentClick(CampPostComment postComment);
    /**
     * The only callback here that returns a value: an int computed for a reply comment.
     */
    int checkReplyComment(CampPostComment commentReply);
    void showReplyComment(CampPostComment postComment);
    void commentReplyClick(CampPostComment postComment);
    void commentTag(String nickName, String memberNo, int replyPosition);
    void showProfile(ArrayList<String> memberNoList);
    void showPostReportMenu(CampPost post);
}
