package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 分页信息
 *
 * Nested in Response; only the total row count is read.
 */
@Root(name = "page")
public class Page extends CommonVo
{
	/**
	 * A missing total reads as 0, the same as an empty result.
	 */
	@Element(name = "total", required = false)
	private int total;

	public int getTotal()
	{
		return total;
	}
}
