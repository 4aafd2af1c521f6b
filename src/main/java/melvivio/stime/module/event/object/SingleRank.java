/*
 * Turns a ranking response map into the caller's own score and rank plus an ordered list of ranked
 * users. The "me" entry supplies numeric point and rank values, and each "list" entry is wrapped
 * together with its 1-based position. Parse errors are logged and swallowed, so a partly filled
 * list may remain.
 */
package melvivio.stime.module.event.object;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.util.Debug;

public class SingleRank {
	private Double myScore;
	private Double myRank;
	private ArrayList<User> userList = new ArrayList<User>();

	public SingleRank(HashMap<String, Object> rawdata) {
		try {
			// Both values must be Double; an Integer or String here throws ClassCastException,
			// which is caught and logged.
			myScore = (Double) ( (HashMap)rawdata.get("me")).get("point");
			myRank = (Double) ( (HashMap)rawdata.get("me")).get("rank");
			
			ArrayList list = (ArrayList) rawdata.get("list");

			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> item = (HashMap<String, String>) list.get(i);

				userList.add(new User(i + 1, item));
			}
		} catch (Exception e) {
			Debug.err(e);
		}		
	}

	public String getMyScore() {
		// Rounds down before converting, so 12.9 becomes "12".
		return String.valueOf( (int) Math.floor(myScore) );
	}

	public String getMyRank() {
		return String.valueOf( (int) Math.floor(myRank) );
	}

	public ArrayList<User> getUserList() {
		return userList;
	}
	
	public class SingleRankUser {
		private String uname;
		private String ucode;
		private String point;
		private String count;
		
		public SingleRankUser(String uname, String ucode, String point, String count){
			this.uname = uname;
			this.ucode = ucode;
			this.point = point;
			this.count = count;
		}
		
		/**
		 * Reads "single_point" and "single_count", not "point" or "count".
		 */
		public SingleRankUser(HashMap<String, String> item){
			this.uname = item.get("uname");
			this.ucode = item.get("ucode");
			this.point = item.get("single_point");
			this.count = item.get("single_count");
		}
		
		public String getUname(){
			return uname;
		}
		
		public String getUcode(){
			return ucode;
		}
		
		public String getPoint(){
			return point;
		}
		
		public String getCount(){
			return count;
		}
		
	}
}
