/*
 * Copies the "no", "room_no" and "message" entries of a map into fields; a missing key leaves its
 * field null.
 */
package melvivio.stime.module.event.object;

import java.util.HashMap;

public class MessageList
{
	private String no;
	private String roomNo;
	private String message;

	public MessageList(HashMap<String, String> messageMap)
	{
		no = messageMap.get("no");
		roomNo = messageMap.get("room_no");
		message = messageMap.get("message");
	}

	public String getNo()
	{
		return no;
	}

	public String getRoomNo()
	{
		return roomNo;
	}

	public String getMessage()
	{
		return message;
	}
}
