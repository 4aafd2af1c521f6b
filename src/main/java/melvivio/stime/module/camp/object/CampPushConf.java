/*
 * Holds one camp's push switches as booleans, while the constructors and getters exchange them as
 * "1"/"0" strings. The full constructor converts the strings through private setters, and getPost,
 * getMember, getAdmin and getEventInvite turn the booleans back into "1" or "0". The two-argument
 * constructor keeps the field defaults, so its no stays -1.
 */
package melvivio.stime.module.camp.object;

/*
 * Camp Push 설정 Object
 */
public class CampPushConf 
{
	/**
	 * -1 remains when the two-argument constructor is used.
	 */
	private int no = -1;
	private int campNo = -1;
	
	private boolean isUsePost = true;
	private boolean isUseMember = false;
	private boolean isUseAdmin = false;
	private boolean isUseEventInvite = true;
	
	private String commentType = "0";
	private String owner = "";
	
	public CampPushConf(int no, int campNo, String post, String member, String admin, String commentType, String owner, String eventInvite)
	{
		this.no = no;
		this.campNo = campNo;
		// Each string setter treats only "1" as on. A null or other value turns the setting off,
		// even for post and event invite, whose field defaults are true.
		this.setPost(post);
		this.setMember(member);
		this.setAdmin(admin);
		this.setComment(commentType);
		this.setOwner(owner);
		this.setEventInvite(eventInvite);
	}
	
	public CampPushConf(int campNo, String owner)
	{
		this.campNo = campNo;
		this.owner = owner;
	}
	
	public void setPost(boolean isUse)
	{
		this.isUsePost = isUse;
	}
	
	public void setMember(boolean isUse)
	{
		this.isUseMember = isUse;
	}
	
	public void setAdmin(boolean isUse)
	{
		this.isUseAdmin = isUse;
	}
	
	public void setEventInvite(boolean isUse)
	{
		this.isUseEventInvite = isUse;
	}
	
	/**
	 * These private String overloads are called only from the full constructor; callers outside
	 * the class use the public boolean overloads.
	 */
	private void setPost(String isUse)
	{
		this.isUsePost = (isUse != null && isUse.equals("1")); 
	}
	
	private void setMember(String isUse)
	{
		this.isUseMember = (isUse != null && isUse.equals("1")); 
	}
	
	private void setAdmin(String isUse)
	{
		this.isUseAdmin = (isUse != null && isUse.equals("1")); 
	}
	
	private void setEventInvite(String isUse)
	{
		this.isUseEventInvite = (isUse != null && isUse.equals("1")); 
	}
	
	public void setComment(String commentType)
	{
		// A null comment type becomes "0" and a null owner becomes "", so getCommentType and
		// getOwner never return null.
		if (commentType == null)
			this.commentType = "0";
		else
			this.commentType = commentType;
	}
	
	public void setOwner(String owner)
	{
		if (owner == null)
			this.owner = "";
		else
			this.owner = owner;
	}
	
	public int getNo()
	{
		return this.no;
	}
	
	public int getCampNo()
	{
		return this.campNo;
	}
	
	public boolean isUsePost()
	{
		return this.isUsePost;
	}
	
	public boolean isUseMember()
	{
		return this.isUseMember;
	}
	
	public boolean isUseAdmin()
	{
		return this.isUseAdmin;
	}
	
	public boolean isUseEventInvite()
	{
		return this.isUseEventInvite;
	}
	
	public String getCommentType()
	{
		return this.commentType;
	}
	
	public String getOwner()
	{
		return this.owner;
	}
	
	public String getPost()
	{
		if (this.isUsePost)
			return "1";
		else
			return "0";
	}
	
	public String getMember()
	{
		if (this.isUseMember)
			return "1";
		else
			return "0";
	}
	
	public String getAdmin()
	{
		if (this.isUseAdmin)
			return "1";
		else
			return "0";
	}
	
	public String getEventInvite()
	{
		if (this.isUseEventInvite)
			return "1";
		else
			return "0";
	}
}
