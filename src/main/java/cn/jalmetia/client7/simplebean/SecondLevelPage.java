/*
 * Simple XML bean for the secondLevelPage element nested in App, describing the style of inner
 * pages. It holds a show type, a background image, background and font colours in paired 16 and
 * 255 string forms, and an opacity int. Values are stored and returned exactly as parsed. Absent
 * elements leave strings null and ints 0.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 
 * 内页
 *
 */
@Root(name = "secondLevelPage")
public class SecondLevelPage extends CommonVo
{
	@Element(name = "id", required = false)
	private int id;
	
	//内页类型
    @Element(name = "showType", required = false)
	private int showType;
    //内页背景图片
    @Element(name = "bgImg", required = false)
	private String bgImg;
    //内页样式背景色
    @Element(name = "bgColor16", required = false)
	private String bgColor16;
    @Element(name = "bgColor255", required = false)
    private String bgColor255;
    //内页背景图不透明值
    @Element(name = "opacity", required = false)
	private int opacity;
    //内页栏目字体色
    @Element(name = "fontColor16", required = false)
	private String fontColor16;
    /**
     * Paired with fontColor16; both are kept as unparsed strings and may be null independently.
     */
    @Element(name = "fontColor255", required = false)
    private String fontColor255;
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public int getShowType()
	{
		return showType;
	}
	public void setShowType(int showType)
	{
		this.showType = showType;
	}
	public String getBgColor16()
	{
		return bgColor16;
	}
	public void setBgColor16(String bgColor16)
	{
		this.bgColor16 = bgColor16;
	}
	public String getBgColor255()
	{
		return bgColor255;
	}
	public void setBgColor255(String bgColor255)
	{
		this.bgColor255 = bgColor255;
	}
	public String getBgImg()
	{
		return bgImg;
	}
	public void setBgImg(String bgImg)
	{
		this.bgImg = bgImg;
	}
	/**
	 * Returns the stored int unchanged, so callers must map it to whatever scale they draw with.
	 */
	public int getOpacity()
	{
		return opacity;
	}
	public void setOpacity(int opacity)
	{
		this.opacity = opacity;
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
}
