/*
 * Simple XML bean for a customer message and its reply. Every element is optional, so an absent
 * element leaves the field at its Java default: null for strings and 0 for ints. The fields are
 * reached only through plain getters and setters. getDateType is the one getter that turns null
 * into an empty string; every other string getter can return null.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;

/**
 * 
 * 客户留言
 *
 */
public class Advice
{
	/**
	 * Stays null until an answer element is present, so callers must handle a message with no
	 * reply yet.
	 */
	@Element(name = "answer", required = false)
	private String answer;
	
	@Element(name = "answerTime", required = false)
	private String answerTime;
	
	@Element(name = "ask", required = false)
	private String ask;
	
	@Element(name = "askTime", required = false)
	private String askTime;
	
	@Element(name = "contacter", required = false)
	private String contacter;
	
	@Element(name = "content", required = false)
	private String content;
	
	@Element(name = "email", required = false)
	private String email;
	
	/**
	 * With required=false a missing id reads back as 0, indistinguishable from an explicit 0 in
	 * the XML.
	 */
	@Element(name = "id", required = false)
	private int id;
	
	@Element(name = "infoId", required = false)
	private int infoId;
	
	/**
	 * Integer flag stored exactly as parsed; this class attaches no meaning to its values and does
	 * not check its range.
	 */
	@Element(name = "isNew", required = false)
	private int isNew;
	
	@Element(name = "memberId", required = false)
	private int memberId;
	
	@Element(name = "memberName", required = false)
	private String memberName;
	
	@Element(name = "phone", required = false)
	private String phone;
	
	//新的未读留言数
	@Element(name = "newCount", required = false)
	private int newCount;
	//发送标题
	@Element(name = "title", required = false)
	private String title;
	//发送时间
	@Element(name = "publishTime", required = false)
	private String publishTime;
	//发表图片
	@Element(name = "userLogo", required = false)
	private String userLogo;
	//回复图片
	@Element(name = "answerLogo", required = false)
	private String answerLogo;
	
	//标志位
	@Element(name = "isAsk", required = false)
	private int isAsk;
	
	@Element(name = "dateType", required = false)
	private String dateType;

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getAnswerLogo()
	{
		return answerLogo;
	}

	public void setAnswerLogo(String answerLogo)
	{
		this.answerLogo = answerLogo;
	}

	public int getIsAsk()
	{
		return isAsk;
	}

	public void setIsAsk(int isAsk)
	{
		this.isAsk = isAsk;
	}

	/**
	 * Returns "" instead of null, so callers can compare or concatenate without a null check, e.g.
	 * a missing dateType element yields "".
	 */
	public String getDateType()
	{
		return dateType==null?"":dateType;
	}

	public void setDateType(String dateType)
	{
		this.dateType = dateType;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getNewCount()
	{
		return newCount;
	}

	public void setNewCount(int newCount)
	{
		this.newCount = newCount;
	}

	public String getPublishTime()
	{
		return publishTime;
	}

	public void setPublishTime(String publishTime)
	{
		this.publishTime = publishTime;
	}

	public String getUserLogo()
	{
		return userLogo;
	}

	public void setUserLogo(String userLogo)
	{
		this.userLogo = userLogo;
	}

	/**
	 * Returns the raw field, so the result is null when the XML had no answer element.
	 */
	public String getAnswer()
	{
		return answer;
	}

	public void setAnswer(String answer)
	{
		this.answer = answer;
	}
	
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getInfoId()
	{
		return infoId;
	}

	public void setInfoId(int infoId)
	{
		this.infoId = infoId;
	}

	public int getIsNew()
	{
		return isNew;
	}

	public void setIsNew(int isNew)
	{
		this.isNew = isNew;
	}

	public int getMemberId()
	{
		return memberId;
	}

	public void setMemberId(int memberId)
	{
		this.memberId = memberId;
	}

	public String getAnswerTime()
	{
		return answerTime;
	}

	public void setAnswerTime(String answerTime)
	{
		this.answerTime = answerTime;
	}

	public String getAsk()
	{
		return ask;
	}

	public void setAsk(String ask)
	{
		this.ask = ask;
	}

	public String getAskTime()
	{
		return askTime;
	}

	public void setAskTime(String askTime)
	{
		this.askTime = askTime;
	}

	public String getContacter()
	{
		return contacter;
	}

	public void setContacter(String contacter)
	{
		this.contacter = contacter;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getMemberName()
	{
		return memberName;
	}

	public void setMemberName(String memberName)
	{
		this.memberName = memberName;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	

}
