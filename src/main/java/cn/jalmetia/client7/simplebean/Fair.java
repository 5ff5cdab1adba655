/*
 * Maps a fair XML element onto read-only fields through Simple XML annotations: title, date range,
 * venue, organising and hosting units, category, description, contacts and image addresses. Every
 * element is optional, so a missing one leaves a string null and id at 0.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 展会
 */
@Root(name = "fair")
public class Fair extends CommonVo
{
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "title", required = false)
	private String title;

	/**
	 * Start and end times stay strings as sent; nothing here checks their order.
	 */
	@Element(name = "startTime", required = false)
	private String startTime;

	@Element(name = "endTime", required = false)
	private String endTime;

	@Element(name = "address", required = false)
	private String address;

	//主办单位
	@Element(name = "zbUnit", required = false)
	private String zbUnit;

	//承办单位
	@Element(name = "cbUnit", required = false)
	private String cbUnit;

	@Element(name = "categoryName", required = false)
	private String categoryName;

	/**
	 * The XML element is spelled conTent, so the annotation must keep that exact case for the
	 * value to bind.
	 */
	@Element(name = "conTent", required = false)
	private String conTent;

	@Element(name = "contacter", required = false)
	private String contacter;

	/**
	 * The two phone numbers, sellPhone and telphone, come as separate elements and each may be
	 * missing on its own.
	 */
	@Element(name = "sellPhone", required = false)
	private String sellPhone;

	@Element(name = "telphone", required = false)
	private String telphone;

	//图片地址，多张以逗号分隔
	@Element(name = "imgUrl", required = false)
	private String imgUrl;

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public String getAddress()
	{
		return address;
	}

	public String getZbUnit()
	{
		return zbUnit;
	}

	public String getCbUnit()
	{
		return cbUnit;
	}

	public String getCategoryName()
	{
		return categoryName;
	}

	public String getConTent()
	{
		return conTent;
	}

	public String getContacter()
	{
		return contacter;
	}

	public String getSellPhone()
	{
		return sellPhone;
	}

	public String getTelphone()
	{
		return telphone;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}
}
