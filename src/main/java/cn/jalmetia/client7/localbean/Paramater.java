/*
 * Holds one key/value string pair in public fields, assigned as given.
 */
package cn.jalmetia.client7.localbean;

public class Paramater {
	
	public String key;
	public String value;
	public Paramater(String keyItem, String valueItem) {
		this.key = keyItem;
		this.value = valueItem;
	}

}
