/*
 * Maps one <industry> element of a server reply onto an id and category name; an absent child
 * leaves 0 or null.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 行业
 */
@Root(name = "industry")
public class Industry extends CommonVo
{
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "category", required = false)
	private String category;

	public int getId()
	{
		return id;
	}

	public String getCategory()
	{
		return category;
	}
}
