/*
 * Runs an editing panel for the text frame that is currently selected. The constructor loads the
 * frame's TextStyle into an EditText, wires the host's alignment buttons and font spinners, and
 * sets a length limit taken from the frame or from its macro type. The user's choices (alignment,
 * font family, size, italic, color) stay in this object's fields and reach the TextStyle only when
 * save runs. save also filters the typed text and stores it through setText. Views, host, frame
 * and style are held through WeakReferences, so most methods fetch them again and skip their work
 * when one has been cleared.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.print.TextWrapper;
import app.print.NumberUtils;
import app.print.UnitConverter;
import app.print.EmoticonFilter;
import app.print.FontManager;

import app.book.BookEditor;

import app.config.TextFrameTag;
import app.config.TextStyle;
import app.config.TextStyle.TextAlign;

import app.resources.MiscResources;
import app.resources.DrawableIds;
import app.resources.Layout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RichTextPanel {
    private WeakReference panelRef;
    private WeakReference alignLeftRef;
    private WeakReference alignCenterRef;
    private WeakReference alignRightRef;
    private WeakReference editTextRef;
    private WeakReference typefaceLoaderRef;
    private WeakReference textFrameRef;
    /**
     * Character limit for the text, where 0 or less means no limit. In that case no LengthFilter
     * is installed, no max label is shown and the confirm-button watcher does nothing.
     */
    private int maxLength;
    /**
     * Size that save writes back. It starts as the frame's own size and is replaced by the spinner
     * item's size each time changeFontSize runs.
     */
    protected float fontSize;
    private int leftOffBackground;
    private int leftOnBackground;
    private int centerOffBackground;
    private int centerOnBackground;
    private int rightOffBackground;
    private int rightOnBackground;
    /**
     * When true, setText reflows the value to the frame width before storing it. The constructor
     * sets it to false.
     */
    private boolean insertNewlines;
    private String fontFamily;
    /**
     * Alignment the buttons currently show. updateAlignButtons reads it as the previous choice
     * before overwriting it, and save writes it back.
     */
    private TextAlign textAlign;
    private String initHexTextColor;
    protected WeakReference textDataRef;
    /**
     * Set by applyMacro from the frame's macro string and used by applyMaxLength to pick an
     * editor-wide limit.
     */
    private MacroType macroType;
    protected WeakReference fontSizeSpinnerRef;
    protected WeakReference fontTypeSpinnerRef;
    /**
     * Last font spinner position whose font loaded. A failed font choice moves the spinner back
     * here. It starts at 0.
     */
    int selectedFontIndex;
    private TextWrapper textMetrics;
    private int deviceDpi;
    private boolean italic;
    /**
     * Position of the current size in fontSizeItems. It stays -1 until initFontSizeSpiner finds a
     * matching preset or inserts a DEFAULT entry.
     */
    protected int fontSizeIndex;
    /**
     * FontSizeItem entries in the same order as the size spinner's labels, so a spinner position
     * indexes straight into this list.
     */
    protected ArrayList fontSizeItems;
    private ArrayList extraItems;
    /**
     * Red, green and blue as the frame stores them. The EditText may show a different color (see
     * setTextColor).
     */
    private int[] textColor;

    /**
     * applyMaxLength switches on ordinal, so this order (0 SENEKA, 1 TITLE, 2 AUTHOR, 3 DEFAULT)
     * must stay in step with that switch.
     */
    public enum MacroType {
        SENEKA,
        TITLE,
        AUTHOR,
        DEFAULT
    }

    class FontTypeAdapter extends ArrayAdapter {
        public FontTypeAdapter(Context context, int i) {
            super(context, i);
        }

        public FontTypeAdapter(Context context, int i, List objects) {
            super(context, i, objects);
        }
    }

    class FontSizeAdapter extends ArrayAdapter {
        public FontSizeAdapter(Context context, int i) {
            super(context, i);
        }

        public FontSizeAdapter(Context context, int i, List objects) {
            super(context, i, objects);
        }
    }

    /**
     * Labels for the size spinner. initFontSizeSpiner pairs the five labels other than DEFAULT
     * with FontSizes by position, and uses DEFAULT for a frame size that matches no preset.
     */
    public static class FontSizeLabels {
        public static String SMALL_BODY = "\uc791\uc740\ubcf8\ubb38";
        public static String BIG_TITLE = "\ud070\uc81c\ubaa9";
        public static String MIDDLE_TITLE = "\uc911\uac04\uc81c\ubaa9";
        public static String BODY = "\ubcf8\ubb38\uccb4";
        public static String DEFAULT = "\uae30\ubcf8\uac12";
        public static String BIG_BODY = "\ud070\ubcf8\ubb38";
    }

    class FontSizeItem {
        float size;
        String label;

        FontSizeItem() {
            this.label = "";
            this.size = 0.0f;
        }
    }

    /**
     * Static and mutable preset sizes. Each RichTextPanel constructor overwrites them from the
     * support_font_size resource array, so these initial values hold only until the first panel is
     * built.
     */
    public static class FontSizes {
        public static float SMALL_BODY = 9.0f;
        public static float BIG_TITLE = 16.0f;
        public static float MIDDLE_TITLE = 14.0f;
        public static float BODY = 10.0f;
        public static float BIG_BODY = 12.0f;
    }

    /**
     * One listener instance is shared by all three alignment buttons, and it tells them apart by
     * view identity.
     */
    public View.OnClickListener alignClickListener;

    class AlignClickListener implements View.OnClickListener {
        AlignClickListener() {
        }

        /**
         * Does nothing if any of the three buttons has been collected or if the clicked view is
         * none of them. Clicking the button that is already selected still runs
         * updateAlignButtons, which turns that same button off and on again.
         */
        public void onClick(View v) {
            Button alignLeft = (Button) alignLeftRef.get();
            Button alignCenter = (Button) alignCenterRef.get();
            Button alignRight = (Button) alignRightRef.get();
            if (alignLeft != null && alignCenter != null && alignRight != null) {
                TextAlign textAlign;
                if (v == alignLeft) {
                    textAlign = TextAlign.LEFT;
                } else if (v == alignRight) {
                    textAlign = TextAlign.RIGHT;
                } else if (v == alignCenter) {
                    textAlign = TextAlign.CENTER;
                } else {
                    return;
                }
                updateAlignButtons(textAlign);
            }
        }
    }

    class FontTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        private final Spinner fontTypeSpinner;
        private final EditorHost panel;

        FontTypeSelectedListener(Spinner spinner, EditorHost editorHost) {
            this.fontTypeSpinner = spinner;
            this.panel = editorHost;
        }

        /**
         * Loads the chosen font. On failure it shows the error and moves the spinner back to
         * selectedFontIndex, which fires this listener again for the earlier font. Only a
         * successful load advances selectedFontIndex.
         */
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (!changeFont((String) this.fontTypeSpinner.getSelectedItem())) {
                this.panel.showError("\ud3f0\ud2b8\uac00 \uc5c6\uac70\ub098 \uc77c\uc2dc\uc801\uc778 \uc624\ub958\ub85c \ubd88\ub7ec\uc624\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. ");
                this.fontTypeSpinner.setSelection(selectedFontIndex);
                return;
            }
            selectedFontIndex = position;
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    class FontSizeSelectedListener implements AdapterView.OnItemSelectedListener {
        FontSizeSelectedListener() {
        }

        /**
         * The position maps directly into fontSizeItems because the adapter's labels were built in
         * the same order, including any DEFAULT entry at position 0.
         */
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            changeFontSize(position);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    class MaxLengthWatcher implements TextWatcher {
        private final EditorHost panel;

        MaxLengthWatcher(EditorHost editorHost) {
            this.panel = editorHost;
        }

        /**
         * Shows the confirm button while the length is within maxLength and hides it once the text
         * is longer. For example, with maxLength 20, 20 characters show it and 21 hide it. With no
         * limit the button is left untouched.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                boolean visible = false;
                int size = s.toString().length();
                if (maxLength > 0) {
                    if (size <= maxLength) {
                        visible = true;
                    }
                    this.panel.confirmButtonVisible(visible);
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Order matters here. applyMacro must run before applyMaxLength, which picks a limit by
     * macroType, and applyMaxLength must run before showMaxLabel, which reads maxLength. If the
     * selected element is not a text frame, the host is finished and the constructor returns
     * early, leaving the frame and style references null.
     */
    public RichTextPanel(EditorHost panel, Context context, BookEditor editEngine, EditText editText) {
        this.fontFamily = "\ub098\ub214\uace0\ub515";
        this.textColor = new int[3];
        this.insertNewlines = false;
        this.leftOffBackground = DrawableIds.btn_left_text_off;
        this.leftOnBackground = DrawableIds.btn_left_text;
        this.centerOffBackground = DrawableIds.btn_center_text_off;
        this.centerOnBackground = DrawableIds.btn_center_text;
        this.rightOffBackground = DrawableIds.btn_right_text_off;
        this.rightOnBackground = DrawableIds.btn_right_text;
        this.textAlign = TextAlign.LEFT;
        this.initHexTextColor = "";
        this.macroType = MacroType.DEFAULT;
        this.fontSize = 0.0f;
        this.fontSizeIndex = -1;
        this.fontSizeItems = new ArrayList();
        this.extraItems = new ArrayList();
        this.italic = false;
        this.alignClickListener = new AlignClickListener();
        this.editTextRef = new WeakReference(editText);
        this.panelRef = new WeakReference(panel);
        Spinner fontSizeSpinner = panel.getFontSizeSpinner();
        Spinner fontTypeSpinner = panel.getFontTypeSpinner();
        this.fontTypeSpinnerRef = new WeakReference(fontTypeSpinner);
        this.fontSizeSpinnerRef = new WeakReference(fontSizeSpinner);
        this.alignLeftRef = new WeakReference(panel.getTextAlignLeft());
        this.alignCenterRef = new WeakReference(panel.getTextAlignCenter());
        this.alignRightRef = new WeakReference(panel.getTextAlignRight());
        this.typefaceLoaderRef = new WeakReference(editEngine.getTypeFaceLoader());

        // Takes the first five entries in the order big title, middle title, big body, body, small
        // body and stores them in the static FontSizes, so every later panel sees these values.
        String[] szFontSize = context.getResources().getStringArray(MiscResources.support_font_size);
        if (szFontSize != null) {
            FontSizes.BIG_TITLE = NumberUtils.stringToFloat(szFontSize[0]);
            FontSizes.MIDDLE_TITLE = NumberUtils.stringToFloat(szFontSize[1]);
            FontSizes.BIG_BODY = NumberUtils.stringToFloat(szFontSize[2]);
            FontSizes.BODY = NumberUtils.stringToFloat(szFontSize[3]);
            FontSizes.SMALL_BODY = NumberUtils.stringToFloat(szFontSize[4]);
            Log.d("fontsize", "큰제목 : " + FontSizes.BIG_TITLE);
            Log.d("fontsize", "중간제목 : " + FontSizes.MIDDLE_TITLE);
            Log.d("fontsize", "큰본문 : " + FontSizes.BIG_BODY);
            Log.d("fontsize", "본문체 : " + FontSizes.BODY);
            Log.d("fontsize", "작은본문 : " + FontSizes.SMALL_BODY);
        }

        ((Button) this.alignLeftRef.get()).setOnClickListener(this.alignClickListener);
        ((Button) this.alignCenterRef.get()).setOnClickListener(this.alignClickListener);
        ((Button) this.alignRightRef.get()).setOnClickListener(this.alignClickListener);
        // The element comes from the static BookEditor.currentSelectElement, so the panel edits
        // whichever element is selected at construction time.
        TextFrameTag textFrameObj = EditActions.bookRendererImpl2TextFrameTagObj(BookEditor.currentSelectElement);
        if (textFrameObj == null) {
            Toast.makeText(context, "현재 선택된 객체가 글상자가 아님.", Toast.LENGTH_LONG).show();
            panel.finish();
            return;
        }
        this.textFrameRef = new WeakReference(textFrameObj);
        TextStyle textStyle = textFrameObj.getText();
        this.textDataRef = new WeakReference(textStyle);
        this.fontSize = textStyle.getFontSize();
        String value = textStyle.getValue();
        this.fontFamily = textStyle.getFontFamily();
        this.initHexTextColor = textStyle.getHexColor();
        int[] color = textStyle.getColor();
        // The text is set before the length filter and the watcher are attached. Existing text
        // longer than the limit therefore loads intact and does not change the confirm button yet.
        editText.setText(value);
        this.italic = textStyle.isItalic();
        // Goes through setTextColor so that textColor keeps the stored color even when the field
        // shows a substitute.
        setTextColor(color[0], color[1], color[2]);
        applyMacro();
        applyMaxLength(editEngine);
        showMaxLabel();
        initAlignment();
        editText.addTextChangedListener(new MaxLengthWatcher(panel));
        int i = 0;
        // Must come after fontSize is read from the style, because it looks for a preset equal to
        // that size.
        initFontSizeSpiner(context);
        ArrayList items = new ArrayList();
        for (String fontName : context.getResources().getStringArray(MiscResources.support_font_name)) {
            items.add(fontName);
        }
        ArrayAdapter adapter = new FontTypeAdapter(context, Layout.simple_spinner_item, items);
        fontTypeSpinner.setAdapter(adapter);
        // Falls back to the first font when the current family is not in the list
        for (int index = 0; index < items.size(); index++) {
            if (((String) items.get(index)).equals(this.fontFamily)) {
                i = index;
                break;
            }
        }
        fontTypeSpinner.setSelection(i);
        fontTypeSpinner.setOnItemSelectedListener(new FontTypeSelectedListener(fontTypeSpinner, panel));
        textFrameObj.getFloatWidth();
        this.deviceDpi = UnitConverter.getDeviceDPI(context);
        this.textMetrics = new TextWrapper(1.0f);
    }

    /**
     * Replaces any input filters on the field with a single LengthFilter, which refuses input that
     * would go past maxLength characters.
     */
    private void applyLengthFilter(int maxLength) {
        EditText editText = (EditText) this.editTextRef.get();
        if (editText != null) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    private void applyMacro() {
        TextFrameTag textFrame = (TextFrameTag) this.textFrameRef.get();
        if (textFrame != null) {
            String macro = textFrame.getMacro();
            if (macro != null) {
                this.macroType = macro.equalsIgnoreCase("@title") ? MacroType.TITLE : macro.equalsIgnoreCase("@seneka") ? MacroType.SENEKA : macro.equalsIgnoreCase("@author") ? MacroType.AUTHOR : MacroType.DEFAULT;
            }
        }
    }

    private void applyMaxLength(BookEditor editEngine) {
        TextFrameTag textFrame = (TextFrameTag) this.textFrameRef.get();
        if (textFrame != null) {
            int maxLength = 0;
            if (textFrame.getText() != null) {
                maxLength = textFrame.getText().getMaxLength();
            }
            // Without a limit on the text itself, use the editor's limit for the macro type
            if (maxLength < 1) {
                // Ordinal 3, DEFAULT, reaches the default branch.
                switch (this.macroType.ordinal()) {
                    case 0:
                        maxLength = editEngine.getmSenekaInputLimit();
                        break;
                    case 1:
                        maxLength = editEngine.getmTitleInputLimit();
                        break;
                    case 2:
                        maxLength = editEngine.getmAuthorInputLimit();
                        break;
                    default:
                        maxLength = editEngine.getmDefaultInputLimit();
                        break;
                }
            }
            this.maxLength = maxLength;
            if (maxLength > 0) {
                applyLengthFilter(maxLength);
            }
        }
    }

    /**
     * Returns an empty string rather than null when the frame or its TextStyle is missing, and
     * needs no panel instance.
     */
    public static String getText(TextFrameTag textFrame) {
        if (textFrame != null) {
            TextStyle t = textFrame.getText();
            if (t != null) {
                return t.getValue();
            }
        }
        return "";
    }

    /**
     * Sets textAlign before calling updateAlignButtons, so the previous and new alignment are
     * equal. Only that one button is switched off and back on, and the EditText gravity is set to
     * match.
     */
    private void initAlignment() {
        TextStyle text = (TextStyle) this.textDataRef.get();
        if (text != null) {
            TextAlign textAlign = text.getTextAlign();
            this.textAlign = textAlign;
            updateAlignButtons(textAlign);
        }
    }

    /**
     * Turns off the button for the previous textAlign, turns on the button for nowSelectedAlign
     * and gives the EditText the matching gravity. textAlign is assigned first, so it holds the
     * new value even when an alignment outside the three cases makes the method return early.
     */
    private void updateAlignButtons(TextAlign nowSelectedAlign) {
        Button alignLeft = (Button) this.alignLeftRef.get();
        Button alignCenter = (Button) this.alignCenterRef.get();
        Button alignRight = (Button) this.alignRightRef.get();
        EditText editText = (EditText) this.editTextRef.get();
        if (alignLeft != null && alignCenter != null && alignRight != null && editText != null) {
            int backgroundId;
            Button selectedButton;
            int gravity;
            TextAlign previousTextAlign = this.textAlign;
            this.textAlign = nowSelectedAlign;
            if (previousTextAlign == TextAlign.LEFT) {
                backgroundId = this.leftOffBackground;
                selectedButton = alignLeft;
            } else if (previousTextAlign == TextAlign.CENTER) {
                backgroundId = this.centerOffBackground;
                selectedButton = alignCenter;
            } else if (previousTextAlign == TextAlign.RIGHT) {
                backgroundId = this.rightOffBackground;
                selectedButton = alignRight;
            } else {
                return;
            }
            selectedButton.setBackgroundResource(backgroundId);
            if (nowSelectedAlign == TextAlign.LEFT) {
                backgroundId = this.leftOnBackground;
                gravity = Gravity.LEFT;
                selectedButton = alignLeft;
            } else if (nowSelectedAlign == TextAlign.CENTER) {
                backgroundId = this.centerOnBackground;
                gravity = Gravity.CENTER_HORIZONTAL;
                selectedButton = alignCenter;
            } else if (nowSelectedAlign == TextAlign.RIGHT) {
                backgroundId = this.rightOnBackground;
                gravity = Gravity.RIGHT;
                selectedButton = alignRight;
            } else {
                return;
            }
            selectedButton.setBackgroundResource(backgroundId);
            editText.setGravity(gravity);
        }
    }

    /**
     * Clears the stored text on the frame's TextStyle without touching any editor view. It does
     * nothing if the frame or its style is null.
     */
    public static void removeText(TextFrameTag textFrame) {
        if (textFrame != null) {
            TextStyle t = textFrame.getText();
            if (t != null) {
                t.setValue("");
            }
        }
    }

    /**
     * Returns false for a null name, a cleared loader or EditText, or a font the loader cannot
     * supply. On success the typeface is applied with ITALIC when the italic flag is set,
     * otherwise with NORMAL.
     */
    public boolean changeFont(String name) {
        if (name == null) {
            return false;
        }
        int style = Typeface.NORMAL;
        this.fontFamily = name;
        FontManager fontLoader = (FontManager) this.typefaceLoaderRef.get();
        EditText editText = (EditText) this.editTextRef.get();
        if (fontLoader == null || editText == null) {
            return false;
        }
        Typeface typeface = fontLoader.getTypeface2(name);
        if (typeface == null) {
            return false;
        }
        if (this.italic) {
            style = Typeface.ITALIC;
        }
        editText.setTypeface(typeface, style);
        return true;
    }

    /**
     * Expects a valid position in fontSizeItems. Only the fontSize field changes; the EditText's
     * text size is not touched.
     */
    public void changeFontSize(int fontsizeIndex) {
        this.fontSize = ((FontSizeItem) this.fontSizeItems.get(fontsizeIndex)).size;
    }

    public String getInitHexTextColor() {
        return this.initHexTextColor;
    }

    /**
     * Returns the internal array itself, so changes the caller makes to it alter what save stores.
     */
    public int[] getTextColor() {
        return this.textColor;
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so this method and showKeyboard can each
     * show or hide it depending on whether it is already up.
     */
    public void hideKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Matches sizes by exact float equality, and when two presets share a value the later position
     * is kept. For example, a frame size of 11 that matches no preset inserts DEFAULT 11 at
     * position 0, shifts the five presets to 1 to 5 and selects 0. Each call appends to
     * fontSizeItems.
     */
    public void initFontSizeSpiner(Context context) {
        float current_size = this.fontSize;
        ArrayList labls = new ArrayList();
        labls.add(FontSizeLabels.BIG_TITLE);
        labls.add(FontSizeLabels.MIDDLE_TITLE);
        labls.add(FontSizeLabels.BIG_BODY);
        labls.add(FontSizeLabels.BODY);
        labls.add(FontSizeLabels.SMALL_BODY);
        ArrayList sizes = new ArrayList();
        sizes.add(Float.valueOf(FontSizes.BIG_TITLE));
        sizes.add(Float.valueOf(FontSizes.MIDDLE_TITLE));
        sizes.add(Float.valueOf(FontSizes.BIG_BODY));
        sizes.add(Float.valueOf(FontSizes.BODY));
        sizes.add(Float.valueOf(FontSizes.SMALL_BODY));
        int i = 0;
        while (i < labls.size()) {
            FontSizeItem item = new FontSizeItem();
            item.label = (String) labls.get(i);
            item.size = ((Float) sizes.get(i)).floatValue();
            this.fontSizeItems.add(item);
            if (current_size == item.size) {
                this.fontSizeIndex = i;
            }
            i++;
        }
        // No preset matched, so the frame's own size is kept as a DEFAULT entry at the top.
        if (this.fontSizeIndex == -1) {
            FontSizeItem defaultItem = new FontSizeItem();
            defaultItem.label = FontSizeLabels.DEFAULT;
            defaultItem.size = current_size;
            this.fontSizeItems.add(0, defaultItem);
            // The labels get the same insertion, so labels and fontSizeItems keep matching
            // positions.
            labls.add(0, defaultItem.label);
            this.fontSizeIndex = 0;
        }
        ArrayAdapter fontSizeAdapter = new FontSizeAdapter(context, Layout.simple_spinner_item, labls);
        Spinner fontsizespinner = (Spinner) this.fontSizeSpinnerRef.get();
        if (fontsizespinner != null) {
            fontsizespinner.setAdapter(fontSizeAdapter);
            // Sets fontSize from the chosen item before the spinner selection is made. For a
            // matched preset or a DEFAULT entry the value stays the same.
            changeFontSize(this.fontSizeIndex);
            fontsizespinner.setSelection(this.fontSizeIndex);
            fontsizespinner.setOnItemSelectedListener(new FontSizeSelectedListener());
        }
    }

    public boolean isItalic() {
        return this.italic;
    }

    /**
     * Flips the flag and reapplies the current family so the typeface style follows. The flag
     * stays flipped even if the font then fails to load.
     */
    public void italic() {
        this.italic ^= true;
        changeFont(this.fontFamily);
    }

    /**
     * Copies the panel's color, alignment, size, family and italic state onto the TextStyle,
     * passes the typed text through EmoticonFilter.removeUnicodeIcon and stores the result through
     * setText. Returns true when the filtered text differs from what was typed, and false when it
     * is unchanged or the EditText is gone.
     */
    public boolean save(Context context) {
        EditText editText = (EditText) this.editTextRef.get();
        TextStyle textStyle = (TextStyle) this.textDataRef.get();
        if (editText != null) {
            String value = editText.getText().toString();
            textStyle.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
            textStyle.setTextAlign(this.textAlign);
            textStyle.setFontSize(this.fontSize);
            textStyle.setFontFamily(this.fontFamily);
            textStyle.setItalic(this.italic);
            String removeUnicodeIcon = EmoticonFilter.removeUnicodeIcon(value == null ? "" : value, context);
            setText(removeUnicodeIcon);
            return !removeUnicodeIcon.equals(value);
        }
        return false;
    }

    public void setText(String value) {
        TextFrameTag textFrame = (TextFrameTag) this.textFrameRef.get();
        EditText editText = (EditText) this.editTextRef.get();
        if (textFrame != null && value != null && editText != null) {
            TextStyle text = textFrame.getText();
            if (text != null) {
                // Runs the value through TextWrapper.insertNewline with the frame's width, the
                // EditText's current typeface and fontSize before storing it.
                if (this.insertNewlines) {
                    value = this.textMetrics.insertNewline(textFrame.getFloatWidth(), editText.getTypeface(), this.fontSize, value);
                }
                text.setValue(value);
            }
        }
    }

    /**
     * For example, setTextColor(255, 255, 255) keeps 255, 255, 255 for save but paints the field
     * with Color.rgb(0, 0, 0).
     */
    public void setTextColor(int r, int g, int b) {
        int[] iArr = this.textColor;
        iArr[0] = r;
        iArr[1] = g;
        iArr[2] = b;
        // White is shown as black in the editor
        if (r == 255 && g == 255 && b == 255) {
            b = 0;
            g = 0;
            r = 0;
        }
        EditText editText = (EditText) this.editTextRef.get();
        if (editText != null) {
            editText.setTextColor(Color.rgb(r, g, b));
        }
    }

    public void showKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Writes the limit as a number into the host's label and makes its container visible. It never
     * hides the container, and it does nothing when there is no limit or either view is missing.
     */
    public void showMaxLabel() {
        EditorHost panel = (EditorHost) this.panelRef.get();
        if (this.maxLength > 0 && panel != null && panel.getMaxLabelContainer() != null && panel.getMaxLabelView() != null) {
            panel.getMaxLabelView().setText(String.valueOf(this.maxLength));
            panel.getMaxLabelContainer().setVisibility(View.VISIBLE);
        }
    }
}
