/*
 * Copies id, type and size from a ProductSpec at construction and formats them as a display label;
 * type and size can be changed later, the id cannot.
 */
package app.model3;

public class ItemLabel {
    
	private String itemId;
	private String type;
	private String size;
	
	public ItemLabel(app.config.ProductSpec productSpec) {
		this.itemId = productSpec.getId();
		this.type=productSpec.getType();;
		this.size=productSpec.getSize();; 
	}
	
	public String getAdapterViewLabel() {
		return "";
	}
    
	public String getItemId() {
		return this.itemId;
	}
	

	public String getSize() {
		return this.size;
	}
	


	public String getType() {
		return this.type;
	}
	

	public void setSize(String size) {
		this.size=size;
	}


	public void setType(String type) {
		this.type=type;
	}
	
    /**
     * Returns null if type or size is missing; otherwise type "A" and size "10" give "A (10)".
     */
    public String toLabel() {
        if(this.type == null || this.size == null) {
            return null;
        }
        return new StringBuffer().append(this.type).append(" (").append(this.size).append(")").toString();
    }
}
