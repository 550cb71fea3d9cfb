/*
 * Fills the font size spinner with sizes 6 to 50 plus the custom sizes from resources, then finds
 * the entry matching the current fontSize and applies and selects it. A size not in that list is
 * inserted first under a fixed label and saved as the text's default size. Otherwise any stored
 * default size above 0 is appended under that label. Later spinner picks go through
 * changeFontSize.
 */
package app.editor;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import app.book.BookEditor;
import app.config.TextStyle;
import app.resources.Layout;
import app.resources.MiscResources;

public class FontSizeSpinnerHelper extends RichTextPanel
{

	public FontSizeSpinnerHelper(EditorHost host, Context context, BookEditor bookEditor, EditText edittext)
	{
		super(host, context, bookEditor, edittext);
	}

	@Override
	public void initFontSizeSpiner(Context context)
	{
		float fSize = fontSize;
		ArrayList<String> adapterItems = new ArrayList<>();

		int size;
		// Makes 45 entries, so size s sits at index s - 6: a fontSize of 12 gives index 6, as long
		// as no entry is inserted at the front.
		for (int i = 6; i <= 50; i++)
		{
			size = i;
			FontSizeItem item = new FontSizeItem();
			item.label = String.valueOf(size);
			item.size = size;
			fontSizeItems.add(item);
			adapterItems.add(item.label);
		}


		String[] customFontSize = context.getResources().getStringArray(MiscResources.custom_font_size);
		if (customFontSize != null && customFontSize.length > 0)
		{
			for (String customSize : customFontSize)
			{
				FontSizeItem item = new FontSizeItem();
				item.label = customSize;
				// Each entry must parse as an integer, or parseInt throws NumberFormatException.
				item.size = Integer.parseInt(customSize);
				fontSizeItems.add(item);
				adapterItems.add(item.label);
			}
		}

		for (int i = 0; i < fontSizeItems.size(); i++)
		{
			// There is no break, so when a size appears twice the later index wins.
			if (fSize == ((FontSizeItem) fontSizeItems.get(i)).size)
			{
				fontSizeIndex = i;
			}
		}

		// current size is not in the list: prepend it as the default entry
		if (fontSizeIndex < 0)
		{
			FontSizeItem item = new FontSizeItem();
			item.label = "기본값";
			item.size = fSize;
			fontSizeItems.add(0, item);
			adapterItems.add(0, item.label);
			fontSizeIndex = 0;

			if (textDataRef != null)
			{
				TextStyle text = (TextStyle) textDataRef.get();
				if (text != null)
				{
					text.setDefaultFontSize(fSize);
				}
			}
		}
		else
		{
			if (textDataRef != null)
			{
				TextStyle text = (TextStyle) textDataRef.get();
				if (text != null)
				{
					float defaultSize = text.getDefaultFontSize();
					if (text.getDefaultFontSize() > 0)
					{
						FontSizeItem item = new FontSizeItem();
						item.label = "기본값";
						item.size = defaultSize;
						fontSizeItems.add(item);
						adapterItems.add(item.label);
					}
				}
			}
		}

		FontSizeAdapter fontOptionAdapter = new FontSizeAdapter(context, Layout.simple_spinner_item, adapterItems);
		Spinner spinner = (Spinner) fontSizeSpinnerRef.get();
		if (spinner == null)
		{
			return;
		}
		spinner.setAdapter(fontOptionAdapter);
		// Applied directly because the selection listener is only attached afterwards.
		changeFontSize(fontSizeIndex);
		spinner.setSelection(fontSizeIndex);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				changeFontSize(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}

		});
	}

}
