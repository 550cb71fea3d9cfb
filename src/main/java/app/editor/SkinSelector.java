/*
 * Picks a skin of a given template type for a width and height frame count, choosing randomly
 * among ties. findLayoutProcess first tries the exact size. It then walks the width upward while
 * keeping the total fixed, and finally takes any skin whose frames sum to that total.
 */
package app.editor;

import java.util.Random;
import java.util.Vector;

import app.config.Skin;
import app.config.SkinManifest;
import app.config.Template;

public class SkinSelector
{
	/**
	 * Collects every skin of a matching type (compared ignoring case) with exactly these frame
	 * counts and returns one at random, or null if there is none.
	 */
	private static Skin findSkinByExactSize(SkinManifest manifest, String type, int wFrame, int hFrame)
	{
		Skin retval = null;
		Vector<Skin> candidate = new Vector<Skin>();
		for (Template t : manifest.getSkinset())
		{
			if (type.equalsIgnoreCase(t.getType()))
			{
				for (Skin s : t.getSkins())
				{
					if (wFrame == s.getwFrame() && hFrame == s.gethFrame())
					{
						candidate.add(s);
					}
				}
			}
		}
		if (!candidate.isEmpty())
		{
			int random = (new Random()).nextInt(candidate.size());
			retval = candidate.get(random);
			candidate.clear();
		}

		return retval;
	}

	public static Skin findLayoutProcess(SkinManifest manifest, String type, int wFrame, int hFrame)
	{
		Skin retval = null;
		int SUM = wFrame + hFrame;
		boolean exhaust_w = false;
		boolean exhaust_h = false;
		retval = findSkinByExactSize(manifest, type, wFrame, hFrame);
		if (retval == null)
		{
			// shift frames between width and height, keeping the total, until a skin matches
			do
			{
				wFrame++;
				hFrame--;
				if (!exhaust_w)
				{
					if (wFrame > SUM)
					{
						exhaust_w = true;
					}
					else
					{
						retval = findSkinByExactSize(manifest, type, wFrame, SUM - wFrame);
					}
				}
				if (retval == null && !exhaust_h)
				{
					if (hFrame < 0)
					{
						exhaust_h = true;
					}
					else
					{
						retval = findSkinByExactSize(manifest, type, SUM - hFrame, hFrame);
					}
				}
			}while( (retval == null) && (!exhaust_h || !exhaust_w));
		}

		if (retval == null)
		{
			// fall back to any skin with the same total frame count
			Vector<Skin> candidate = new Vector<Skin>();
			for (Template t : manifest.getSkinset())
			{
				if (type.equalsIgnoreCase(t.getType()))
				{
					for (Skin s : t.getSkins())
					{
						if ((s.getwFrame() + s.gethFrame()) == SUM)
						{
							candidate.add(s);
						}
					}
				}
			}
			if (!candidate.isEmpty())
			{
				int random = (new Random()).nextInt(candidate.size());
				retval = candidate.get(random);
				candidate.clear();
			}
		}
		return retval;
	}
}
