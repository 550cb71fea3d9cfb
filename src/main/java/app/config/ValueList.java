/*
 * Id-labelled list of strings: the constructor sets the id, and values can be appended, cleared,
 * or removed by position. getValues returns the live list.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

public class ValueList implements Serializable{
	private String id;
	private ArrayList values = new ArrayList();
	
	public ValueList(String id){
		this.id = id;
	}
   	public void addValue(String value){
   		values.add(value);
   	}
   	
   	public void clearValues(){
   		values.clear();
   	}
   	 
	public String getId() {
		return id;
	}

	public ArrayList<String> getValues() {
		return values;
	}
	
	/**
	 * Only indexes below the current size are removed; larger ones are ignored, while a negative
	 * index passes the check and ArrayList.remove throws IndexOutOfBoundsException.
	 */
	public void removeValue(int index){
		if(values.size() > index)
			values.remove(index);
	}

	public void setId(String id) {
		this.id = id;
	}

	
}
