/*
 * Simple XML bean for one indexBlockSl element, a single block of the index page. Indexconfig
 * collects these into its blocks list. All fields are optional, so missing ints read as 0 and
 * missing strings as null. The bean carries the block's name, type, category, image and order
 * number.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Element name matches the inline list entry name used by Indexconfig.blocks.
 */
@Root(name = "indexBlockSl")
public class IndexBlockSl extends CommonVo
{
	
	@Element(name = "blockName", required = false)
	private String blockName;
	
	@Element(name = "blockType", required = false)
	private int blockType;

	@Element(name = "categoryId", required = false)
	private int categoryId;

	@Element(name = "id", required = false)
	private int id;

	@Element(name = "img", required = false)
	private String img;

	/**
	 * Id of the owning index configuration as sent; nothing here checks it against Indexconfig.id.
	 */
	@Element(name = "indexConfigId", required = false)
	private int indexConfigId;

	/**
	 * Stored as read; no shown code sorts blocks by it, so list order follows the XML order.
	 */
	@Element(name = "orderNo", required = false)
	private int orderNo;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public int getOrderNo()
	{
		return orderNo;
	}

	public void setOrderNo(int orderNo)
	{
		this.orderNo = orderNo;
	}

	public int getBlockType()
	{
		return blockType;
	}

	public void setBlockType(int blockType)
	{
		this.blockType = blockType;
	}

	public int getCategoryId()
	{
		return categoryId;
	}

	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}

	public String getBlockName()
	{
		return blockName;
	}

	public void setBlockName(String blockName)
	{
		this.blockName = blockName;
	}

	public int getIndexConfigId()
	{
		return indexConfigId;
	}

	public void setIndexConfigId(int indexConfigId)
	{
		this.indexConfigId = indexConfigId;
	}
}
