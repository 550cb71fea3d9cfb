/*
 * Selects a resource group like its base class. First, though, it calls initOpacity on the hosting
 * ChangeBackgroundActivity when the group is the second STATIC_GROUPNAME entry.
 */
package app.editor;

import android.content.Context;

import com.zentalin.ilark.presentation.activities.ChangeBackgroundActivity;

import app.book.BookEditor;

public class BackgroundGroupSelector extends GroupSelectorBase
{

	public BackgroundGroupSelector(Context context, ResourcePanel listener, BookEditor bookEditor)
	{
		super(context, listener, bookEditor);

	}

	@Override
	public void selectGroup(String groupName)
	{
		Context context = null;
		if (contextRef != null)
			context = (Context) contextRef.get();

		// Nothing happens, not even the base selection, when contextRef is null or its context is
		// gone.
		if (context == null)
			return;

		if (ChangeBackgroundActivity.STATIC_GROUPNAME[1].equalsIgnoreCase(groupName))
		{
			if (context instanceof ChangeBackgroundActivity)
			{
				((ChangeBackgroundActivity) context).initOpacity();
			}
		}

		super.selectGroup(groupName);
	}

}
