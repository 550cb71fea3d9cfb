/*
 * Adds a type field to ValueList; the constructor passes type only to super, so getType is null
 * until setType.
 */
package app.config;

public class TypedItem extends ValueList{

	private String type;

	public TypedItem(String type) {
		super(type);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


}
