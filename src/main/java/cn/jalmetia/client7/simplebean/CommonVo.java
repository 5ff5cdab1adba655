/*
 * Empty Serializable base for the XML beans, fixing their serialVersionUID.
 */
package cn.jalmetia.client7.simplebean;

import java.io.Serializable;

public class CommonVo implements Serializable
{
	private static final long serialVersionUID = 1906435870144805938L;

}
