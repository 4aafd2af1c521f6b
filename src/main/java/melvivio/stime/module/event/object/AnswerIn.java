/*
 * Parses a live answer-tally message into elapsed and remaining seconds plus reply and total
 * counts, all fixed at construction.
 */
package melvivio.stime.module.event.object;

import melvivio.stime.module.object.SegioMessage;

public class AnswerIn {
    private int pastSec;
    private int remainSec;
    private int replyCount;
    private int totalCount;
    // 정답 집계 실시간 보이기
    public AnswerIn(SegioMessage msg){
        /* -1/1000:1/1 형식의 메세지를 받아줌. */

        String[] subMsg = msg.get(0).split(":");

        // For "250/400:3/10" the head gives pastSec 25 and remainSec 40, and the tail gives
        // replyCount 3 and totalCount 10.
        String[] subMsgHead = subMsg[0].split("/");

        // A negative elapsed value becomes the -1 sentinel. Other raw values are divided by 10
        // with truncation, so 255 becomes 25.
        if( Integer.parseInt(subMsgHead[0]) > -1 ){
            pastSec = Integer.parseInt(subMsgHead[0]) / 10;
        }else{
            pastSec = -1;
        }

        remainSec = Integer.parseInt(subMsgHead[1]) / 10;

        String[] subMsgTail = subMsg[1].split("/");

        // A message without a colon or slash throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        replyCount = Integer.parseInt(subMsgTail[0]);
        totalCount = Integer.parseInt(subMsgTail[1]);
    }

    public int getPastSec() {
        return pastSec;
    }

    public int getRemainSec() {
        return remainSec;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
