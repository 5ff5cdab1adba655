/*
 * Holds one <information> article read by Simple XML, which fills the private fields directly, so
 * the class has getters only. Every child is optional: an absent number reads as 0 and an absent
 * text as null, so callers check strings before use.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 资讯
 */
@Root(name = "information")
public class Information extends CommonVo
{
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "title", required = false)
	private String title;

	@Element(name = "content", required = false)
	private String content;

	/**
	 * Kept as the server's text; nothing here parses it into a date.
	 */
	@Element(name = "publishTime", required = false)
	private String publishTime;

	@Element(name = "categoryName", required = false)
	private String categoryName;

	//阅览次数
	@Element(name = "accessCount", required = false)
	private int accessCount;

	/**
	 * Read as sent; nothing here checks it against the number of entries in imgUrl.
	 */
	@Element(name = "imgCount", required = false)
	private int imgCount;

	//图片地址，多张以逗号分隔
	@Element(name = "imgUrl", required = false)
	private String imgUrl;

	//封面图片
	@Element(name = "cover", required = false)
	private String cover;

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getContent()
	{
		return content;
	}

	public String getPublishTime()
	{
		return publishTime;
	}

	public String getCategoryName()
	{
		return categoryName;
	}

	public int getAccessCount()
	{
		return accessCount;
	}

	public int getImgCount()
	{
		return imgCount;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getCover()
	{
		return cover;
	}
}
