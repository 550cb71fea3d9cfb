/*
 * Holds one shared instance, Template; the private constructor prevents any others.
 */
package cn.garrilix.motu.jigsaw;

public class JigsawType {

	
	public static final JigsawType Template = new JigsawType();
	
    private JigsawType() {
    }
}
