/*
 * Parses one server channel record out of a SegioMessage, reading positional fields by index. Two
 * of those fields are split on ":" into status flags, a start date and user counts. Any exception
 * during parsing is logged via Debug.err and the constructor returns normally, leaving fields not
 * yet reached as null or false. Only the door-open and on-air flags can be changed after
 * construction.
 */
package melvivio.stime.module.event.object;

import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;

public class ServerChannel {
	private String no;
	private String id;
	private String title;
	private String admin;
	private String company;
	private String type;
	private String desc;
	private String startDateText;
	private String startDateRawText;
	
	private String connUser;
	private String reservedUser;
	private String maxUser;
	
	private boolean isDoorOpen;
	private boolean isOnAir;
	private boolean isMsgOn;
	
	public ServerChannel(SegioMessage msg){
		try {
			// Keeps only the part before the first "_", or, if there is none, before the first
			// ":". So "12_a" and "12:a" both become "12", and "_" wins when both appear.
			no = msg.get(0);
			if( no.contains("_") ) {
				no = no.substring(0, no.indexOf("_"));
			}
			else if ( no.contains(":") ){
				no = no.substring(0, no.indexOf(":"));
			}
			id = msg.get(1);
			title = msg.get(2);
			admin = msg.get(3);
			company = msg.get(6);
			type = msg.get(7);
			desc = msg.getOpt();
			
			// 시작일시
			String[] openInfo = msg.get(4).split(":");
			// The start date is taken only when field 4 splits into exactly three parts; otherwise
			// both date fields stay null.
			if( openInfo.length == 3 ){
				startDateText = openInfo[2];
				startDateRawText = openInfo[2];
			}
			// The first segment is a flag string: character 0 means door open, character 1 means
			// on air, and the last character means message on. So "101" gives open, not on air,
			// message on. A segment shorter than two characters throws and stops parsing here.
			isDoorOpen = openInfo[0].substring(0, 1).equals("1");
			isOnAir = openInfo[0].substring(1, 2).equals("1");
			isMsgOn = openInfo[0].endsWith("1");
			
			// 접속유저수
			String[] userInfo = msg.get(5).split(":");
			// Index 2 of the user segment is skipped. Fewer than four parts throws, leaving
			// maxUser null.
			connUser = userInfo[0];
			reservedUser = userInfo[1];
			maxUser = userInfo[3];
		} catch (Exception e) {
			Debug.err(e);
		}
	}
	
	public String getNo(){ return no; }
	public String getID(){ return id; }
	public String getTitle(){ return title; }
	public String getAdmin(){ return admin; }
	public String getStationID(){ return company; }
	public String getType(){ return type; }
	public String getDescription(){ return desc; }
	public String getStartDateText(){ return startDateText; }
	public String getStartDateRawText(){ return startDateRawText; }
	
	public String getUserCount(){ return connUser; }
	public String getReservedUser(){ return reservedUser; }
	public String getMaxUser(){ return maxUser; }
	
	public boolean isMsgOn() { return isMsgOn; }
	
	public void setDoorOpen(boolean isopen) { isDoorOpen = isopen; }
	public boolean isDoorOpen(){ return isDoorOpen; }
	
	public void setOnAir(boolean e) { isOnAir = e; }
	public boolean isOnAir(){ return isOnAir; }
	
}
