/*
 * Serializable entry for a search result: an id, a title, a total count, a selected count, a
 * thumbnail path and a search parameter. The parameter's kind is tagged by SearchParamType.
 */
package app.model3;

import java.io.Serializable;

public class SearchItem implements  Serializable{
	/**
	 * Starts as an empty string, so getId returns null only after setId(null).
	 */
	private String itemId ="";
    private String title;
    private int count;
    /**
     * Starts at 0; setSelectCnt accepts any int and does not compare it with count.
     */
    private int selectCount =0;
    private String thumbnailPath;
	private String searchParam;
	/**
	 * Package-private with no accessor, so only code in app.model3 reads or changes it.
	 */
	int itemIndex =0;
	/**
	 * Defaults to PATH, so an item whose type is never set reports PATH.
	 */
	private SearchParamType searchParamType = SearchParamType.PATH;
	
    public int getCount() {
		return count;
	}
	public String getId() {
		return itemId;
	}
	public String getSeachParam(){
		return searchParam;
	}
	public SearchParamType getSearchParamType() {
		return searchParamType;
	}
	public int getSelectCnt() {
		return selectCount;
	}
    public String getTitle() {
        return title;
    }
    public String getTumbNailPath() {
        return thumbnailPath;
    }
    
    
    
    public void setCount(int count) {
		this.count = count;
	}

	public void setId(String id) {
		this.itemId = id;
	}
	public void setSeachParam(String searchParam){
		this.searchParam = searchParam;
	}
	
	public void setSearchParamType(SearchParamType searchParamType) {
		this.searchParamType = searchParamType;
	}
			
	public void setSelectCnt(int selectCount) {
		this.selectCount = selectCount;
	}

	public void setTitle(String title) {
        this.title = title;
    }

	public void setTumbNailPath(String tumbnailPath) {
		this.thumbnailPath = tumbnailPath;
	}

	public enum SearchParamType {
		PATH, DB_NAME
	}


}
