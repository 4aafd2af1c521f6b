/*
 * Runs a client connection to a quiz server. doInBackground opens the socket with host and port
 * from the Stime connection, sends an ID line built from connection info, session and event id,
 * and then reads messages. Each message first passes through process, which logs it, handles
 * termination headers and message on/off toggles, and hands it to publishProgress while the
 * session is not finished. updateUI dispatches a message by its header: it parses colon, slash,
 * semicolon and comma separated fields into the app's Event, Quiz, QuizResult and user list, and
 * notifies the app's current IPlayListener. The isFinished flag is shared by these methods and set
 * by quit, SCERR, CHKILL or BYE; it stops forwarding and blocks the delayed reconnect that
 * onPostExecute otherwise schedules while the static count is below 3.
 */
package melvivio.stime.module.core;

import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.QuizResult;
import melvivio.stime.module.event.object.Team;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.object.Stime;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;

public class STimeClientCore extends BaseCore {

    /**
     * Accumulates the raw text of every dispatched message except N and A headers, one per line,
     * for getLog; nothing here clears it, so it grows for the life of this object.
     */
    private StringBuffer log = new StringBuffer();

    private BaseApp app;
    /**
     * Once set it stays true for this object. listener.close is then not called again, process
     * stops forwarding messages, and onPostExecute skips reconnecting.
     */
    private boolean isFinished;

    /**
     * Static, so it is shared by every instance. It is reset to 0 on a successful connect, and
     * also after the third retry when failedConnect is reported.
     */
    private static int count = 0;

    public Stime getStime() {
        return stimeConn;
    }

    private Stime stimeConn;

    /**
     * Part before the first colon of field 1 of the last QZSTOP message, returned by getPerson.
     */
    private String person;
    /**
     * Created anew on each M2U message and later filled with team figures by processTSCR; while it
     * is null, TSCR data only updates the teams.
     */
    private QuizResult quizResult;

    public STimeClientCore(BaseApp app, Stime conn) {
        this.app = app;
        this.stimeConn = conn;
    }

    /**
     * Orders teams by descending score, so higher scores come first. Equal scores compare as 0,
     * and because Collections.sort is stable they keep their current order.
     */
    private Comparator<Team> teamScoreComparator = new Comparator<Team>() {
        @Override
        public int compare(Team a, Team b) {
            return a.getScore() > b.getScore() ? -1 : (a.getScore() < b.getScore() ? 1 : 0);
        }
    };

    /**
     * Created at construction with no looper argument, so it is bound to the constructing thread's
     * looper and the delayed retry in onPostExecute runs there.
     */
    private Handler defaultHandler = new Handler();

    @Override
    protected SegioMessage doInBackground(String ... strings) {

        try {
            // The SSL choice comes from the app; host and port come from the Stime connection.
            setHost(stimeConn.getHost(), stimeConn.getPort(), app.getIsSSL());
            if (connect()) {
                // A successful connect clears the retry counter shared by all instances.
                count = 0;
                app.hideLoadingDlg();
                // Login line with the fields ID, connection info and session joined by a colon,
                // then the event id, each followed by a semicolon, then a tab and a colon. E.g.
                // info abc, session s1 and event 7 give "ID;abc:s1;7;\t:".
                write(String.format("ID;%s:%s;%s;\t:",
                        stimeConn.getConnInfo(),
                        app.getGSession(),
                        stimeConn.getEventId()));
                readMessage();
            }
        } catch (Exception e) {
            // Any failure in host setup, connect or reading is only logged, and the method still
            // returns null.
            Debug.err(e);
        } finally {
            // Runs on every path, including when connect returns false, so the loading dialog
            // never stays up.
            app.hideLoadingDlg();
        }
        return null;
    }

    @Override
    public void onPostExecute(SegioMessage msg) {
        Debug.log("SC_FINISHED: " + isFinished);
        // Unless the session ended deliberately, the end of the background read is treated as a
        // dropped connection, and a retry is scheduled.
        if (!isFinished) {
            if (app.getQuizListener()!= null) {
                app.getQuizListener().retryConnect();
            }
            if(defaultHandler == null){
                defaultHandler = new Handler();
            }
            // After 5000 ms, checks whether the last message received was a termination.
            // isFinished is checked again because quit or BYE may have set it during the wait.
            defaultHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastMsg != null) {
                        // A server error or channel kill ends the session instead of reconnecting,
                        // and the listener is closed at most once.
                        if (lastMsg.getHeader().matches("SCERR|CHKILL")) {
                            IPlayListener listener =  app.getQuizListener();
                            if (listener != null && !isFinished) {
                                isFinished = true;
                                listener.close();
                            }
                            return;
                        }
                    }
                    if (!isFinished) {
                        // With count 0, 1 and 2 the app reconnects with the stored raw message and
                        // count rises. At count 3 it resets to 0 and failedConnect is reported, so
                        // the next drop starts a fresh cycle of three.
                        if (count < 3) {
                            app.connectToStimeClientCh(stimeConn.getRawMsg());
                            Debug.err("STime 재접속 " + count);
                            count++;
                        } else {
                            count = 0;

                            if (app.getQuizListener() != null) {
                                app.getQuizListener().failedConnect(stimeConn);
                            }
                        }
                    }
                }
            }, 5000L);

        }
    }

    @Override
    protected void process(SegioMessage msg) throws Exception {

        // Runs for each received message before it is published. Termination and message toggles
        // are acted on here rather than in updateUI.
        String h = msg.getHeader();

        // N and #N messages are left out of the debug log.
        if (!h.matches("N|#N")) {
            Debug.err("SC_RECV << " + msg.getRawMsg());
        }

        // Marks the session finished only when a listener exists. Without a listener, isFinished
        // stays false and the message is still published below.
        if (h.matches("SCERR|CHKILL")) {
            IPlayListener listener = app.getQuizListener();
            if (listener != null && !isFinished) {
                isFinished = true;
                listener.close();
            }
        }
        // ONMSG and OFFMSG switch message handling on or off in the listener through processMSG;
        // they are still published afterwards.
        if (h.matches("ONMSG")) {
            IPlayListener listener = app.getQuizListener();
            if (listener != null) {
                listener.processMSG(true);
            }
        }else if(h.matches("OFFMSG")){
            IPlayListener listener = app.getQuizListener();
            if (listener != null) {
                listener.processMSG(false);
            }
        }
        // After the session is finished, no message reaches publishProgress, including the one
        // that finished it.
        if (!isFinished)
            publishProgress(msg);
    }

    @Override
    protected void updateUI(SegioMessage msg) throws Exception {
        String h = msg.getHeader();
        // N and A messages are kept out of the text log.
        if (!h.equals("N") && !h.equals("A")) {
            log.append(msg.getRawMsg()).append("\n");
        }

        IPlayListener listener;
        switch (h) {
            case "PE":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processPE(msg);
                }
                return;
            case "A":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processA(msg);
                }
                return;
            case "G":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processG(msg);
                }
                return;
            case "N":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processN(msg);
                }
                return;
            case "M":
                // A single part is either a video command or plain text shown as a ment. Two or
                // more parts carry a type code in part 0, with part 1 passed through Define.gtDec.
                String[] opt = msg.getOpt().split(";");
                if (opt.length == 1) {
                    // Uses contains, not startsWith, so VCS: anywhere in the single part selects
                    // video.
                    if (opt[0].contains("VCS:")) {
                        if ((listener = app.getQuizListener()) != null) {
                            listener.processVideo(msg.getOpt());
                        }
                        return;
                    }

                    if ((listener = app.getQuizListener()) != null) {
                        listener.addMent(msg.getOpt());
                    }
                    return;
                }
                // Only the C and N cases use this text.
                String message = Define.gtDec(opt[1]);
                String from;
                switch (opt[0]) {
                    case "C":
                        // Field 1 is split by colons. Part 0 is compared with the app's own code
                        // so the user's own messages are not added, and part 2 is the sender name;
                        // with fewer than three parts the message is ignored.
                        String [] opt2 = msg.get(1).split(":");
                        if (opt2.length > 2) {

                            String email = opt2[0];
                            from = opt2[2];

                            if (!email.equals(app.getMyCode())) {
                                if ((listener = app.getQuizListener()) != null) {
                                    listener.addUserMsg(from, message);
                                }
                            }
                        }
                        break;
                    case "N":
                        if ((listener = app.getQuizListener()) != null) {
                            listener.addMent(message);
                        }
                        break;
                    case "VCS:CON":
                    case "VCS":
                        if ((listener = app.getQuizListener()) != null) {
                            listener.processVideo(msg.getOpt());
                        }
                        break;
                    case "U":
                        String uMe = "";
                        if (!msg.getOpt().isEmpty()) {
                            // Builds a dense descending ranking of distinct scores from entries
                            // after part 0, where each entry's colon part 0 is a user code and
                            // part 2 a score. E.g. scores 50, 30, 50, 20 give the list [50, 30,
                            // 20], and a user scoring 30 gets rank 2. If the app's code is not
                            // among the entries, userInfo is not sent.
                            List<Integer> uList = new ArrayList<>();
                            // 순위를 만들기 위한 List 생성
                            for (int i = 1; i < opt.length; i++) {
                                String[] opt3 = opt[i].split(":");
                                if (!uList.contains(Integer.parseInt(opt3[2]))) {
                                    uList.add(Integer.parseInt(opt3[2]));
                                }
                                if (opt3[0].equals(app.getMyCode())) {
                                    uMe = opt3[2];
                                }
                            }

                            Collections.sort(uList, new Comparator<Integer>() {
                                @Override
                                public int compare(final Integer first, final Integer second) {
                                    return second.compareTo(first);
                                }
                            });
                            if (!uMe.isEmpty() && (listener = app.getQuizListener()) != null) {
                                listener.userInfo(String.valueOf(uList.indexOf(Integer.parseInt(uMe)) + 1), uMe);
                            }
                        }
                        break;
                }
                return;
            case "BO":
                if ((listener = app.getQuizListener()) != null) {
                    listener.processBO();
                }
                return;
            case "PN":
                if ((listener = app.getQuizListener()) != null) {
                    listener.processPING();
                }
                return;
            case "BL":
                String lang;
                // The language comes from the first configured locale on API 24 and later, and
                // from the deprecated single locale before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    lang = app.getResources().getConfiguration().getLocales().get(0).getLanguage();
                } else {
                    lang = app.getResources().getConfiguration().locale.getLanguage();
                }

                // The app already holds the new quiz when processBL is called.
                app.setPlayingQuiz(new Quiz(msg, lang));

                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processBL(msg);
                }
                return;
            case "QZ": // Quiz
                String l;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    l = app.getResources().getConfiguration().getLocales().get(0).getLanguage();
                } else {
                    l = app.getResources().getConfiguration().locale.getLanguage();
                }

                // As with BL, the new quiz is stored in the app before nextQuiz is called.
                app.setPlayingQuiz(new Quiz(msg, l));

                Debug.log("QUIZ: " + msg.getRawMsg());
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.nextQuiz();
                }
                return;
            case "PR":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processPR(msg);
                }
                return;
            case "QZSTOP":
                listener = app.getQuizListener();
                if (listener != null) {
                    try {
                        // If reading or splitting field 1 fails, the exception is swallowed and
                        // processQZSTOP still runs.
                        person = msg.get(1).split(":")[0];
                        listener.totalPerson(person);
                    } catch (Exception e) {
                    }
                    listener.processQZSTOP();
                }
                return;
            case "CS":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.settingChannel(msg);
                }
                return;
            case "TM": // 팀 정보
                Event event = app.getEvent();
                if (event != null) {
                    // With an event loaded, a message with field 0 END only logs. Otherwise every
                    // team whose number matches field 0 before its colon is marked password
                    // protected when field 1's second colon part is =. No flag is ever cleared
                    // here.
                    if (msg.get(0).equals("END")) {
                        Debug.log("TM;END;");
                        return;
                    }
                    String s = msg.get(0).split(":")[0];
                    String[] pInfo = msg.get(1).split(":");
                    if (pInfo.length > 1) {
                        for (int i = 0; i < event.getTeamList().size(); i++) {
                            Team team = event.getTeamList().get(i);
                            if (team.getNo().equals(s)) {
                                Team t = event.getTeamList().get(i);
                                if (pInfo[1].equals("=")) {
                                    t.setIsPassword(true);
                                }
                            }
                        }
                    }
                }
                return;
            case "BYE": // bye:;
                listener = app.getQuizListener();
                // Ends the session the same way SCERR does in process, at most once per object.
                if (listener != null && !isFinished) {
                    isFinished = true;
                    listener.close();
                }
                return;
            case "M2U":
                // Field 2 is type:point/score/chip, e.g. "S:10/120/3" gives type S, point 10,
                // score 120 and chip 3. Field 1 is the answer unless it contains __NONE__, and the
                // option text is the explanation.
                quizResult = new QuizResult();
                String[] gameResult = msg.get(2).split(":");
                quizResult.setType(gameResult[0]);
                if (!msg.get(1).contains("__NONE__")) {
                    quizResult.setAnswer(Define.gtDec(msg.get(1)));
                }

                String[] personalPoint = gameResult[1].split("/");
                quizResult.setPersonalPoint(personalPoint[0]);
                quizResult.setPersonalScore(personalPoint[1]);
                quizResult.setSpendableChip(personalPoint[2]);

                String explain = msg.getOpt();
                // An option with dots splits into the explanation, then the image name and
                // extension joined back with a dot. E.g. "abc.img.png" gives explanation abc and
                // image img.png; with only one dot no image is set.
                if (explain != null && explain.contains(".")) {
                    String[] tmpOpt = explain.split("[.]");

                    quizResult.setExplain(Define.gtDec(tmpOpt[0]));

                    if (tmpOpt.length > 2) {
                        quizResult.setExplainImg(tmpOpt[1] + "." + tmpOpt[2]);
                    }
                } else {
                    quizResult.setExplain(Define.gtDec(explain));
                }

                // The part of field 3 before the colon holds channel rank at index 0 and team rank
                // at index 2. The part after it holds the channel user count at index 2.
                String[] grades = msg.get(3).split(":");
                String[] ranks = grades[0].split("/");
                quizResult.setRankInCh(ranks[0]);
                quizResult.setRankInTeam(ranks[2]);

                String[] users = grades[1].split("/");
                quizResult.setUserCountInCh(users[2]);

                // This object also keeps the result in quizResult so that processTSCR can add team
                // figures later.
                app.setQuizResult(quizResult);

                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processM2U();
                }
                return;
            case "ULS":
                if (!msg.getOpt().isEmpty()) {
                    // Each semicolon part becomes a User. It is added to the app's play list
                    // unless a user with the same share id is already there. processULS is called
                    // once per part, whether or not it was added.
                    String[] uls = msg.getOpt().split(";");

                    for (String uString : uls) {
                        User user = new User(uString);
                        boolean hasUser = false;
                        for (User u : app.getPlayUserList()) {
                            if (u.getShareId().equals(user.getShareId())) {
                                hasUser = true;
                                break;
                            }
                        }
                        if (!hasUser)
                            app.getPlayUserList().add(user);
                        listener = app.getQuizListener();
                        if (listener != null) {
                            listener.processULS();
                        }
                    }
                }
                return;
            case "CHOK":
                // Runs for every CHOK before parsing. Field 0 holds status, team number, tID and
                // play state separated by colons, and a status of 0 stops after this call.
                app.sendUIprotocol();
                String[] tOK = msg.get(0).split(":");
                String plStat = tOK[0]; //  1: 채널 참가, 0: 퀴즈 열림
                String tID = tOK[2];
                String teamNo = msg.get(1).split(",")[0].split(":")[0];
                if (!plStat.equals("0")) {
                    app.setStEventID(stimeConn.getEventId());
                    app.setStTeamNo(tOK[1]);
                    Event eventData = app.getEvent();
                    if (eventData != null) {
                        eventData.setQuizPlayStat(tOK[3]);
                        // The option before its first colon holds rank at index 0, score at 1 and
                        // spendable chips at 3, separated by slashes.
                        String[] myGrade = msg.getOpt().split(":")[0].split("/");

                        eventData.setMyRankInCh(myGrade[0]);
                        eventData.setMyScoreInCh(myGrade[1]);
                        eventData.setSpendableChipInCh(myGrade[3]);

                        List<String> chInfo = Arrays.asList(msg.get(2).split(":")[0].split("/"));
                        eventData.setLogSec(chInfo.get(0));

                        // Field 3 holds colon separated name,value pairs. Only bgm, effect and ST
                        // are recognised, with the ST value passed through Define.gtDec; pairs
                        // without a comma are ignored.
                        String[] opts = msg.get(3).split(":");
                        for (String o : opts) {
                            String[] data = o.split(",");
                            if (data.length > 1) {
                                if (data[0].equals("bgm")) {
                                    eventData.setBGMFlag(data[1]);
                                } else if (data[0].equals("effect")) {
                                    eventData.setEffectFlag(data[1]);
                                } else if (data[0].equals("ST")) {
                                    eventData.setStreamingUrl(Define.gtDec(data[1]));
                                }
                            }
                        }
                    }
                    listener = app.getQuizListener();
                    if (listener != null) {
                        listener.processCHOK(msg.getRawMsg());
                    }
                    Debug.log("CHOK1");
                    // Called after the listener, whether or not one is registered.
                    app.chOK();
                }
                return;
            case "MPL":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processMPL(msg);
                }else{
                    app.putMPLMsg(msg);
                }

                return;
            case "SHR":
                // A TSCR share updates team scores only when the event's rank flag is 1, and it
                // never goes to putSHRMsg. Other SHR messages are stored and announced.
                if (msg.get(0).equals("TSCR")) {
                    Event eventShare = app.getEvent();
                    if (eventShare != null) {
                        if (eventShare.getRankFlag().equals("1")) {
                            processTSCR(msg);
                        }
                    }
                    return;
                }
                app.putSHRMsg(msg);
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processSHR();
                }
                return;
            case "QZTO":
                listener = app.getQuizListener();
                if (listener != null) {
                    try {
                        // Field 1 must be an integer; a bad value is logged and resetQuizTimeout
                        // is not called.
                        listener.resetQuizTimeout(Integer.parseInt(msg.get(1)));
                    } catch (Exception e) {
                        Debug.err(e);
                    }
                }
                return;
            case "TMERR":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processTMERR(msg);
                }
                return;
            case "TMOK":
                String[] team = msg.get(0).split(":");

                // The team number before the first colon of field 0 is stored in the app even
                // without a listener.
                String tNo = team[0];
                app.setStTeamNo(tNo);

                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processTMOK(tNo);
                }
                return;
            case "RESETOK":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processReset(msg.get(0));
                }
                return;
            case "FAIL": // ON, OFF
                // Values other than ON and OFF show nothing.
                if(msg.get(0).equals("ON")){
                    app.alert(R.string.dropped);
                }else if(msg.get(0).equals("OFF")){
                    app.alert(R.string.revived);
                }
                return;
            case "CLOSED"://;kick
                if(msg.getOpt().equals("kick")){
                    listener = app.getQuizListener();
                    if (listener != null) {
                        listener.kickedEvent();
                    }
                }
                return;
            case "CMDERR"://SHR
                // A failed SHR command is stored and announced like a share message; other command
                // errors are ignored.
                if(msg.get(0).equals("SHR")){
                    app.putSHRMsg(msg);
                    listener =  app.getQuizListener();
                    if (listener != null) {
                        listener.processSHR();
                    }
                }
                return;
            case "QZEND":
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processQZEND();
                }
                return;
            case "C": // 팀내 또는 채널 대화 내용
                listener = app.getQuizListener();
                if (listener != null) {
                    listener.processC(msg);
                }else{
                    app.setC(msg);
                }
                return;
        }
    }
    public String getLog() {
        return log.toString();
    }

    @Override
    public void write(String date) throws Exception {
        Debug.err("SC_SEND >> " + date);
        super.write(date);
    }

    /**
     * Updates teams from the option text and re-ranks them. Each semicolon part holds, separated
     * by colons, the team code, point/score, a response count first at index 3 and drop/total
     * counts at index 4. Codes matching no team are skipped.
     */
    private void processTSCR(SegioMessage msg) {
        String data = msg.getOpt();
        String[] opt = data.split(";");

        // With a single part the method returns early, so no re-ranking or notification happens.
        if (opt.length < 2) return;

        Team team = null;
        for (String value : opt) {
            String[] tInfo = value.split(":");
            String tCode = tInfo[0];
            // E.g. the part "2:5/80:x:3:1/4" updates team 2 with point 5, score 80, 3 responses, 1
            // dropped and 4 members.
            String[] grades = tInfo[1].split("/");

            String tPoint = grades[0];
            String tScore = grades[1];

            String[] res = tInfo[3].split("/");
            String tResCnt = res[0];

            String[] count = tInfo[4].split("/");
            String tDCnt = count[0];
            String tTCnt = count[1];

            team = null;
            for (int j = 0; j < app.getEvent().getTeamList().size(); j++) {
                Team candidate = app.getEvent().getTeamList().get(j);
                if (candidate.getNo().equals(tCode)) {
                    team = candidate;
                    break;
                }
            }

            if (team != null) {
                team.setMemberCount(tTCnt);
                team.setResponseCount(tResCnt);
                team.setDropCount(tDCnt);
                // The score must parse as an integer; otherwise the exception leaves this method
                // before the listener is notified.
                team.setScore(Integer.parseInt(tScore));
                team.setPoint(tPoint);
            }
        }

        // Sorts for any flag other than 0; this method is only reached with flag 1, so it sorts
        // here.
        if (!app.getEvent().getRankFlag().equals("0")) {
            Collections.sort(app.getEvent().getTeamList(), teamScoreComparator);
        }

        // Ranks follow list order. Equal consecutive scores share the earlier rank, and the next
        // distinct score takes its position. E.g. scores 90, 90, 70 give ranks 1, 1, 3.
        int prevScore = -1;
        int prevRank = 1;
        for (int i = 0; i < app.getEvent().getTeamList().size(); i++) {
            if (prevScore == app.getEvent().getTeamList().get(i).getScore()) {
                app.getEvent().getTeamList().get(i).setRank(prevRank);
            } else {
                app.getEvent().getTeamList().get(i).setRank(i + 1);
                prevRank = app.getEvent().getTeamList().get(i).getRank();
            }
            prevScore = app.getEvent().getTeamList().get(i).getScore();
        }
        for (Team t : app.getEvent().getTeamList()) {
            Debug.err("Team:" + t.getName() + ", Score:" + t.getScore() + ", Rank:" + t.getRank());
        }

        // Copies the user's own team, found by the app's team number, into the pending result. The
        // rank is written as rank/team count, e.g. 3/8.
        if (quizResult != null) {
            int totalCount = app.getEvent().getTeamList().size();
            String teamNo = app.getStTeamNo();
            for (Team t : app.getEvent().getTeamList()) {
                if (t.getNo().equals(teamNo)) {
                    quizResult.setTeamPoint(String.valueOf(t.getPoint()));
                    quizResult.setTeamScore(String.valueOf(t.getScore()));
                    quizResult.setTeamRank(t.getRank() + "/" + totalCount);
                    quizResult.setUserCountInTeam(t.getMemberCount());
                    break;
                }
            }
        }

        IPlayListener listener = app.getQuizListener();
        if (listener != null) {
            listener.processTSCR();
        }
    }

    @Override
    public void quit() throws Exception{
        Debug.err("SC_QUIT");
        isFinished = true;
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

    public String getPerson(){return person;}

}
