/*
 * Holds one <msg> element: the message text and time, plus the answer and its time, all optional
 * strings that Simple XML leaves null when the child is absent.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 留言
 *
 * reply stays null while the message has no answer.
 */
@Root(name = "msg")
public class Msg extends CommonVo
{
	@Element(name = "content", required = false)
	private String content;

	@Element(name = "publishTime", required = false)
	private String publishTime;

	@Element(name = "reply", required = false)
	private String reply;

	@Element(name = "replyTime", required = false)
	private String replyTime;

	public String getContent()
	{
		return content;
	}

	public String getPublishTime()
	{
		return publishTime;
	}

	public String getReply()
	{
		return reply;
	}

	public String getReplyTime()
	{
		return replyTime;
	}
}
