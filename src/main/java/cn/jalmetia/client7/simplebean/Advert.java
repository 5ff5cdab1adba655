/*
 * Maps an advert XML element onto fields through Simple XML annotations; every element is
 * optional, so a missing one leaves its field at the default.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 广告
 *
 * imgContent stays null when absent, which hides the detail image.
 */
@Root(name = "advert")
public class Advert extends CommonVo
{
	/**
	 * A missing id stays 0, since an int cannot be null.
	 */
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "title", required = false)
	private String title;

	@Element(name = "content", required = false)
	private String content;

	@Element(name = "imgFace", required = false)
	private String imgFace;

	@Element(name = "imgContent", required = false)
	private String imgContent;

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

	public String getImgFace()
	{
		return imgFace;
	}

	public String getImgContent()
	{
		return imgContent;
	}
}
