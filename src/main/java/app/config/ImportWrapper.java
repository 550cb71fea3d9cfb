/*
 * Serializable pair of a raw cdata string and an app.model3 ProductSpec; the spec starts as a new
 * instance, so its getter returns non-null until it is replaced.
 */
package app.config;

import app.model3.ProductSpec;

import java.io.Serializable;

public class ImportWrapper implements Serializable {

	private String cdata;
	private ProductSpec impo_j_obj = new ProductSpec();


	public String getCdata() {
		return cdata;
	}
	public void setCdata(String cdata) {
		this.cdata = cdata;
	}
	public ProductSpec getImpo_j_obj() {
		return impo_j_obj;
	}
	public void setImpo_j_obj(ProductSpec impo_j_obj) {
		this.impo_j_obj = impo_j_obj;
	}
}
