/*
 * Callback contract for the player side of a messaging session. It covers connection lifecycle
 * events, quiz flow, user and chat notices, and handlers for individual message types, several of
 * which take a parsed SegioMessage. Only signatures are fixed here.
 */
package melvivio.stime.module.event.listener;

import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.object.Stime;

public interface IPlayListener {
   public void processC(SegioMessage msg);
   public void processM2U();
   public void processBO();
   /**
    * Of the connection callbacks, only failure carries a Stime value.
    */
   public void retryConnect();
   public void successConnect();
   public void failedConnect(Stime s);
   public void kickedEvent();
   public void close();

   public void addMent(String ment);

   public void processG(SegioMessage msg);

   public void settingChannel(SegioMessage msg);

   public void processBL(SegioMessage msg);

   public void processULS();

   public void processVideo(String full);


   public void addUserMsg(String userId, String message);

   public void processMSG(boolean isTeacher);

   public void processSHR();

   public void processTSCR();

   public void processN(SegioMessage msg);

   public void processA(SegioMessage msg);
   public void processPR(SegioMessage msg);

   public void processQZEND();
   public void processQZSTOP();

    public void processPING();
    public void nextQuiz();

    public void totalPerson(String userCnt);

    public void userInfo(String userId, String userIp);

    public void processMPL(SegioMessage msg);

    /**
     * Takes the timeout as an int, unlike the String timeout values passed to the admin listener.
     */
    public void resetQuizTimeout(int timeout);

    public void processTM(SegioMessage msg);
    public void processTMOK(String message);
    public void processCHOK(String message);
    public void processTMERR(SegioMessage msg);
    public void processReset(String resetVal);
    public void processPE(SegioMessage msg);
}
