/*
 * Holds a photo's source type, path and id; instances compare by identity, since equals is not
 * overridden.
 */
package cn.garrilix.motu.jigsaw;

public class ImageUriInfo {
	public int type; //相片的来源类型
	public String path;
	public int imageId;
	
	public ImageUriInfo(int type, String path, int imageId) {
		this.type = type;
		this.path = path;
		this.imageId = imageId;
	}
}
