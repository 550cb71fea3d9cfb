/*
 * Serializable bean holding a book document's imposition values. Each field is read and written
 * only through a plain getter and setter pair, with no checks, conversions or derived values.
 */
package app.model3;

import java.io.Serializable;

/** The imposition ("impo-j") settings of a book document: size, rotation, grouping, copies. */
public class ProductSpec implements Serializable {
	private float W;
	private float H;
	private int R;
	private String G;
	/**
	 * Count starts at 1, so a spec whose count is never set still stands for a single copy.
	 */
	private int Count = 1;
	private String Department;
	private String Name;

	public float getW() { return W; }
	public void setW(float w) { W = w; }
	public float getH() { return H; }
	public void setH(float h) { H = h; }
	public int getR() { return R; }
	public void setR(int r) { R = r; }
	public String getG() { return G; }
	public void setG(String g) { G = g; }
	public int getCount() { return Count; }
	public void setCount(int count) { Count = count; }
	public String getDepartment() { return Department; }
	public void setDepartment(String department) { Department = department; }
	public String getName() { return Name; }
	public void setName(String name) { Name = name; }
}
