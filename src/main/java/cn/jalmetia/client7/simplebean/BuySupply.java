/*
 * Maps a buysupply XML element onto read-only fields through Simple XML: the listing's kind, text,
 * category, quantity, price, images, location and company contact. Every element is optional, so a
 * missing one leaves a reference field null and imgCount at 0.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 供求信息
 *
 * Unlike the other beans, id and memberId are Strings. A price of -1 means 面议 (negotiable).
 */
@Root(name = "buysupply")
public class BuySupply extends CommonVo
{
	@Element(name = "id", required = false)
	private String id;

	@Element(name = "memberId", required = false)
	private String memberId;

	//0 供应, 1 求购
	@Element(name = "dateType", required = false)
	private String dateType;

	@Element(name = "title", required = false)
	private String title;

	@Element(name = "content", required = false)
	private String content;

	/**
	 * Kept as the raw string from the XML; no date parsing happens here.
	 */
	@Element(name = "publishTime", required = false)
	private String publishTime;

	@Element(name = "categoryName", required = false)
	private String categoryName;

	//数量，可为"大量"
	@Element(name = "stock", required = false)
	private String stock;

	/**
	 * A boxed Double, so a missing price reads as null rather than 0; code that unboxes it must
	 * check for null first.
	 */
	@Element(name = "price", required = false)
	private Double price;

	/**
	 * Stored as sent and not derived from imgUrl, whose addresses are separated by commas.
	 */
	@Element(name = "imgCount", required = false)
	private int imgCount;

	//图片地址，多张以逗号分隔
	@Element(name = "imgUrl", required = false)
	private String imgUrl;

	@Element(name = "provinceName", required = false)
	private String provinceName;

	@Element(name = "areaName", required = false)
	private String areaName;

	@Element(name = "comName", required = false)
	private String comName;

	@Element(name = "mapAddress", required = false)
	private String mapAddress;

	@Element(name = "comPhone", required = false)
	private String comPhone;

	public String getId()
	{
		return id;
	}

	public String getMemberId()
	{
		return memberId;
	}

	public String getDateType()
	{
		return dateType;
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

	public String getStock()
	{
		return stock;
	}

	/**
	 * Returns the boxed value, which may be null.
	 */
	public Double getPrice()
	{
		return price;
	}

	public int getImgCount()
	{
		return imgCount;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getProvinceName()
	{
		return provinceName;
	}

	public String getAreaName()
	{
		return areaName;
	}

	public String getComName()
	{
		return comName;
	}

	public String getMapAddress()
	{
		return mapAddress;
	}

	public String getComPhone()
	{
		return comPhone;
	}
}
