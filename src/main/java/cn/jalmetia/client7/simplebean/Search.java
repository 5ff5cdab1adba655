/*
 * Holds one <search> hit entirely as text, ids and type code included, so callers convert
 * contentType and contentId before using them as numbers; absent children stay null.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 搜索结果
 *
 * All members are Strings; contentType is 1 supply, 2 buy, 3 fair, 4 information.
 */
@Root(name = "search")
public class Search extends CommonVo
{
	@Element(name = "title", required = false)
	private String title;

	/**
	 * Compare it as a string or parse it; a missing element leaves null, which parsing would
	 * reject.
	 */
	@Element(name = "contentType", required = false)
	private String contentType;

	@Element(name = "contentId", required = false)
	private String contentId;

	@Element(name = "userId", required = false)
	private String userId;

	@Element(name = "publishTime", required = false)
	private String publishTime;

	@Element(name = "imgUrl", required = false)
	private String imgUrl;

	public String getTitle()
	{
		return title;
	}

	public String getContentType()
	{
		return contentType;
	}

	public String getContentId()
	{
		return contentId;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getPublishTime()
	{
		return publishTime;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}
}
