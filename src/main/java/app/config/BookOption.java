/*
 * Serializable wrapper around a single NamedOption, with a plain getter and setter.
 */
package app.config;

import java.io.Serializable;

public class BookOption implements Serializable{
	private NamedOption option;

	public NamedOption getOption() {
		return option;
	}

	public void setOption(NamedOption option) {
		this.option = option;
	}
	
	
}
