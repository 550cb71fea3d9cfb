/*
 * Reports the page size as the sum of each non-null page's positive getImpojPrintCount; for
 * example, counts 2, 0 and 3 give 5.
 */
package com.zentalin.ilark.presentation.activities;

import app.model3.PageModel;

import java.util.ArrayList;

public class FancyPageManager extends PageManager {

	@Override
	public int getPageSize()
	{
		int captionPageCount = 0;

		for(PageModel pm : (ArrayList<PageModel>) getPages()){
			if(pm != null){
				int pcCount = pm.getImpojPrintCount();
				if(pcCount > 0){
					captionPageCount += pcCount;
				}
			}
		}

		return captionPageCount;
	}

}
