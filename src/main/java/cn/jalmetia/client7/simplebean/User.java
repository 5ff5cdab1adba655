/*
 * Holds one company member from a <user> element; Simple XML fills the fields and the getters only
 * read them, leaving 0 or null for absent children. UserDetailActivity builds its detail page and
 * collect request from it, and BusinessCircleActivity plots each one that has coordinates.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 会员（企业）
 */
@Root(name = "user")
public class User extends CommonVo
{
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "regTime", required = false)
	private String regTime;

	/**
	 * A relative path: UserDetailActivity trims it and appends it to Constants.IMG_URL, and a
	 * blank value means no logo.
	 */
	@Element(name = "userLogo", required = false)
	private String userLogo;

	/**
	 * UserDetailActivity labels 1 and 2 as member grades; any other value leaves its label as laid
	 * out.
	 */
	@Element(name = "userType", required = false)
	private int userType;

	//所属行业 (Industry id)
	@Element(name = "hyType", required = false)
	private int hyType;

	@Element(name = "provinceName", required = false)
	private String provinceName;

	@Element(name = "areaName", required = false)
	private String areaName;

	@Element(name = "comName", required = false)
	private String comName;

	@Element(name = "comScope", required = false)
	private String comScope;

	@Element(name = "comIntroduction", required = false)
	private String comIntroduction;

	@Element(name = "contacter", required = false)
	private String contacter;

	/**
	 * Free text that may hold separators; dialing keeps only its digits, so "0571-8888 1234"
	 * becomes 057188881234.
	 */
	@Element(name = "comPhone", required = false)
	private String comPhone;

	@Element(name = "comEmail", required = false)
	private String comEmail;

	@Element(name = "comAddress", required = false)
	private String comAddress;

	//经度 / 纬度（EditUserFragment 发送的度数）
	@Element(name = "longitude", required = false)
	private String longitude;

	/**
	 * Both activities trim this and the longitude, parse them with Double.parseDouble and multiply
	 * by 1e6 into a GeoPoint, so "30.25" becomes 30250000; a null or unparsable value means no
	 * marker.
	 */
	@Element(name = "latitude", required = false)
	private String latitude;

	public int getId()
	{
		return id;
	}

	public String getRegTime()
	{
		return regTime;
	}

	public String getUserLogo()
	{
		return userLogo;
	}

	public int getUserType()
	{
		return userType;
	}

	public int getHyType()
	{
		return hyType;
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

	public String getComScope()
	{
		return comScope;
	}

	public String getComIntroduction()
	{
		return comIntroduction;
	}

	public String getContacter()
	{
		return contacter;
	}

	public String getComPhone()
	{
		return comPhone;
	}

	public String getComEmail()
	{
		return comEmail;
	}

	public String getComAddress()
	{
		return comAddress;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public String getLatitude()
	{
		return latitude;
	}
}
