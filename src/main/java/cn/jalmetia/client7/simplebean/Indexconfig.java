/*
 * Simple XML bean for the indexconfig element nested in App, holding index-page colours, logo,
 * title and the list of index blocks. Colour values are kept as unparsed strings in paired 16 and
 * 255 fields, and bgColorType is an int kept as sent. The block entries are read inline into an
 * ArrayList of IndexBlockSl. Missing elements leave strings and the list null and ints 0.
 */
package cn.jalmetia.client7.simplebean;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "indexconfig")
public class Indexconfig extends CommonVo
{
	@Element(name = "advertDisplay", required = false)
	private String advertDisplay;

	/**
	 * Start and end background colours come in two string forms each; this class stores all four
	 * without parsing or cross-checking them.
	 */
	@Element(name = "bgColor16End", required = false)
	private String bgColor16End;

	@Element(name = "bgColor16Start", required = false)
	private String bgColor16Start;

	@Element(name = "bgColor255End", required = false)
	private String bgColor255End;

	@Element(name = "bgColor255Start", required = false)
	private String bgColor255Start;

	/**
	 * inline=true reads repeated indexBlockSl elements sitting directly inside indexconfig with no
	 * wrapper element; with none present the list stays null.
	 */
	@ElementList(name = "indexBlockSl", inline = true, required = false)
	private ArrayList<IndexBlockSl> blocks;

	/**
	 * Integer selector kept as parsed; choosing between the colour fields is left to callers.
	 */
	@Element(name = "bgColorType", required = false)
	private int bgColorType;

	@Element(name = "fontColor16", required = false)
	private String fontColor16;

	@Element(name = "fontColor255", required = false)
	private String fontColor255;

	@Element(name = "id", required = false)
	private int id;

	@Element(name = "logoImg", required = false)
	private String logoImg;

	@Element(name = "title", required = false)
	private String title;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getLogoImg()
	{
		return logoImg;
	}

	public void setLogoImg(String logoImg)
	{
		this.logoImg = logoImg;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getBgColor16Start()
	{
		return bgColor16Start;
	}

	public void setBgColor16Start(String bgColor16Start)
	{
		this.bgColor16Start = bgColor16Start;
	}

	public String getBgColor16End()
	{
		return bgColor16End;
	}

	public void setBgColor16End(String bgColor16End)
	{
		this.bgColor16End = bgColor16End;
	}

	public String getBgColor255Start()
	{
		return bgColor255Start;
	}

	public void setBgColor255Start(String bgColor255Start)
	{
		this.bgColor255Start = bgColor255Start;
	}

	public String getBgColor255End()
	{
		return bgColor255End;
	}

	public void setBgColor255End(String bgColor255End)
	{
		this.bgColor255End = bgColor255End;
	}

	public int getBgColorType()
	{
		return bgColorType;
	}

	public void setBgColorType(int bgColorType)
	{
		this.bgColorType = bgColorType;
	}

	public String getFontColor16()
	{
		return fontColor16;
	}

	public void setFontColor16(String fontColor16)
	{
		this.fontColor16 = fontColor16;
	}

	public String getFontColor255()
	{
		return fontColor255;
	}

	public void setFontColor255(String fontColor255)
	{
		this.fontColor255 = fontColor255;
	}

	public String getAdvertDisplay()
	{
		return advertDisplay;
	}

	public void setAdvertDisplay(String advertDisplay)
	{
		this.advertDisplay = advertDisplay;
	}

	/**
	 * Returns the field itself, not a copy, so changes to the returned list change this object,
	 * and it may be null.
	 */
	public ArrayList<IndexBlockSl> getBlocks()
	{
		return blocks;
	}

	/**
	 * Stores the given reference directly; later changes to the caller's list show up here.
	 */
	public void setBlocks(ArrayList<IndexBlockSl> blocks)
	{
		this.blocks = blocks;
	}
}
