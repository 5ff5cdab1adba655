/*
 * Maps a collection XML element holding one saved entry: its own id, the kind and id of the item
 * it refers to, and a title, image address and publish time for display.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 收藏
 *
 * contentType: 1 supply, 2 buy, 3 fair, 4 information, 5 company.
 */
@Root(name = "collection")
public class Collection extends CommonVo
{
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "contentType", required = false)
	private int contentType;

	/**
	 * Meaningful only together with contentType, which tells what kind of item this id points to.
	 */
	@Element(name = "contentId", required = false)
	private int contentId;

	@Element(name = "title", required = false)
	private String title;

	@Element(name = "imgUrl", required = false)
	private String imgUrl;

	@Element(name = "publishTime", required = false)
	private String publishTime;

	public int getId()
	{
		return id;
	}

	public int getContentType()
	{
		return contentType;
	}

	public int getContentId()
	{
		return contentId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getPublishTime()
	{
		return publishTime;
	}
}
