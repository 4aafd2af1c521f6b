/*
 * Holds an event's streaming URL together with its camp number, event number and saved playback
 * positions, all as ints fixed at construction.
 */
package melvivio.stime.module.event.object;

public class RoomStreamingView {
	private int eventNo;
	private int campNo;
	private int lastSaveTime;
	private int playTime;
	private int duration;
	private String streamingUrl;
	
	/**
	 * Takes eventNo before campNo. Both are int, so swapped arguments compile without any warning.
	 */
	public RoomStreamingView(int eventNo, int campNo, int lastSaveTime, int playTime, String streamingUrl){
		this.campNo = campNo; 
		this.eventNo = eventNo;
		this.lastSaveTime = lastSaveTime;
		this.playTime = playTime;
		this.streamingUrl = streamingUrl;
	}

	public int getCampNo(){ return campNo; }
	public int getEventNo(){ return eventNo; }
	public int getLastSaveTime(){ return lastSaveTime; }
	public int getPlayTime(){ return playTime; }
	public String getStreamingUrl(){ return streamingUrl; }

}
