/*
 * Callback contract for the admin side: it receives parsed SegioMessage objects along with quiz,
 * channel, rank and answer-tally updates. The interface fixes only method signatures and holds no
 * state.
 */
package melvivio.stime.module.event.listener;

import java.util.ArrayList;

import melvivio.stime.module.event.object.AnswerIn;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.ServerChannel;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.object.SegioMessage;

public interface IAdminListener {
    public void process(SegioMessage msg);
    public void setChannel(ServerChannel sc);
    public void updateTeamRank();

    public void updatePersonalRank(ArrayList<User> list);
    public void settingError(SegioMessage msg);
    public void markOk(SegioMessage msg);
    public void bye();
    public void addMent(String msg);
    // 정답 집계 실시간 보이기
    public void setAnswerIn(AnswerIn ai);
    public void setChOpt(SegioMessage msg);

    public void setOnairFlag(boolean is_onair);

    /**
     * The quiz number arrives as an int while the sequence number stays a String.
     */
    public void quizEndOk(int qno, String seqNo);

    public void processShare(SegioMessage msg);

    public void setAutoPause(String val);

    public void setQuiz(Quiz q);

    public void chkillOK();

    /**
     * Timeout and remaining-time values arrive as strings, so any parsing to numbers falls to the
     * implementation.
     */
    public void setQuizTimeOut(String quizNo, String timeOut);
    public void setRemainTime(String RemainTime);

    public void refreshPrizeUserList();
}
