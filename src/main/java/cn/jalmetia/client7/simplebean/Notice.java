/*
 * Holds one <notice> element read by Simple XML. Unlike the other beans it has setters, so a
 * Notice can also be filled field by field outside a parse. All children are optional, leaving 0
 * or null when absent.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 公告
 *
 * Also a row of jalmetia_notice (NoticeDaoUtil) and passed between screens as a
 * Serializable extra. isRead is local state: 0 unread, 1 read.
 */
@Root(name = "notice")
public class Notice extends CommonVo
{
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "title", required = false)
	private String title;

	@Element(name = "content", required = false)
	private String content;

	@Element(name = "publishTime", required = false)
	private String publishTime;

	/**
	 * Mapped as an XML element like the others, so a value sent by the server is read in as well.
	 */
	@Element(name = "isRead", required = false)
	private int isRead;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getPublishTime()
	{
		return publishTime;
	}

	public void setPublishTime(String publishTime)
	{
		this.publishTime = publishTime;
	}

	public int getIsRead()
	{
		return isRead;
	}

	public void setIsRead(int isRead)
	{
		this.isRead = isRead;
	}
}
