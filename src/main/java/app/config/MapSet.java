package app.config;

import java.io.Serializable;
import java.util.ArrayList;

/** The mapset of a skinset: which cover / prolog / epilog / page skins go with it. */
public class MapSet implements Serializable {
	private boolean multiple;
	private ArrayList<SkinMap> maps = new ArrayList<SkinMap>();

	public boolean isMultiple() { return multiple; }
	public void setMultiple(boolean multiple) { this.multiple = multiple; }
	public ArrayList<SkinMap> getMaps() { return maps; }
}
