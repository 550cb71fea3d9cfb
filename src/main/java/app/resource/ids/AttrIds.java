/*
 * Holds a flat table of int resource ids, one public static field per attribute name, with no
 * methods and no instances, since the class is abstract. Fields are ordered by name in
 * character-code order, and their values rise strictly in that same order, from 2130968576 to
 * 2130969310, with gaps between some runs. The fields are not final, so they are not compile-time
 * constants: each read loads the current value, and none of them can serve as a switch case label.
 */
package app.resource.ids;

public abstract class AttrIds {
    /**
     * The 40 fields from here through alertDialogTheme take consecutive values from 2130968576 to
     * 2130968615, one step per field in name order.
     */
    public static int actionBarDivider = 2130968576;
    public static int actionBarItemBackground = 2130968577;
    public static int actionBarPopupTheme = 2130968578;
    public static int actionBarSize = 2130968579;
    public static int actionBarSplitStyle = 2130968580;
    public static int actionBarStyle = 2130968581;
    public static int actionBarTabBarStyle = 2130968582;
    public static int actionBarTabStyle = 2130968583;
    public static int actionBarTabTextStyle = 2130968584;
    public static int actionBarTheme = 2130968585;
    public static int actionBarWidgetTheme = 2130968586;
    public static int actionButtonStyle = 2130968587;
    public static int actionDropDownStyle = 2130968588;
    public static int actionLayout = 2130968589;
    public static int actionMenuTextAppearance = 2130968590;
    public static int actionMenuTextColor = 2130968591;
    public static int actionModeBackground = 2130968592;
    public static int actionModeCloseButtonStyle = 2130968593;
    public static int actionModeCloseContentDescription = 2130968594;
    public static int actionModeCloseDrawable = 2130968595;
    public static int actionModeCopyDrawable = 2130968596;
    public static int actionModeCutDrawable = 2130968597;
    public static int actionModeFindDrawable = 2130968598;
    public static int actionModePasteDrawable = 2130968599;
    public static int actionModePopupWindowStyle = 2130968600;
    public static int actionModeSelectAllDrawable = 2130968601;
    public static int actionModeShareDrawable = 2130968602;
    public static int actionModeSplitBackground = 2130968603;
    public static int actionModeStyle = 2130968604;
    public static int actionModeTheme = 2130968605;
    public static int actionModeWebSearchDrawable = 2130968606;
    public static int actionOverflowButtonStyle = 2130968607;
    public static int actionOverflowMenuStyle = 2130968608;
    public static int actionProviderClass = 2130968609;
    public static int actionViewClass = 2130968610;
    public static int activityChooserViewStyle = 2130968611;
    public static int alertDialogButtonGroupStyle = 2130968612;
    public static int alertDialogCenterButtons = 2130968613;
    public static int alertDialogStyle = 2130968614;
    public static int alertDialogTheme = 2130968615;
    /**
     * The value 2130968616 is skipped between alertDialogTheme and allowStacking, and no field
     * here carries it. Code that walks the numbers in order would therefore meet ids this table
     * does not name.
     */
    public static int allowStacking = 2130968617;
    public static int alpha = 2130968618;
    public static int alphabeticModifiers = 2130968619;
    /**
     * The jump from alphabeticModifiers at 2130968619 to arrowHeadLength at 2130968624 leaves four
     * values unnamed. Gaps like this recur through the table, so a field's position in the list
     * does not give its value.
     */
    public static int arrowHeadLength = 2130968624;
    public static int arrowShaftLength = 2130968625;
    public static int autoCompleteTextViewStyle = 2130968627;
    public static int autoSizeMaxTextSize = 2130968628;
    public static int autoSizeMinTextSize = 2130968629;
    public static int autoSizePresetSizes = 2130968630;
    public static int autoSizeStepGranularity = 2130968631;
    public static int autoSizeTextType = 2130968632;
    public static int background = 2130968633;
    public static int backgroundSplit = 2130968634;
    public static int backgroundStacked = 2130968635;
    public static int backgroundTint = 2130968636;
    public static int backgroundTintMode = 2130968637;
    public static int barLength = 2130968638;
    /**
     * borderlessButtonStyle at 2130968648 sits ten past barLength at 2130968638.
     * buttonBarButtonStyle then jumps fifteen more to 2130968663, so neighbouring names can be far
     * apart in value.
     */
    public static int borderlessButtonStyle = 2130968648;
    public static int buttonBarButtonStyle = 2130968663;
    public static int buttonBarNegativeButtonStyle = 2130968664;
    public static int buttonBarNeutralButtonStyle = 2130968665;
    public static int buttonBarPositiveButtonStyle = 2130968666;
    public static int buttonBarStyle = 2130968667;
    public static int buttonCompat = 2130968668;
    public static int buttonGravity = 2130968669;
    public static int buttonIconDimen = 2130968670;
    public static int buttonPanelSideLayout = 2130968671;
    public static int buttonStyle = 2130968673;
    public static int buttonStyleSmall = 2130968674;
    public static int buttonTint = 2130968675;
    public static int buttonTintMode = 2130968676;
    /**
     * checkboxStyle at 2130968685 and checkedTextViewStyle at 2130968690 leave four values between
     * them unnamed, and closeIcon then jumps 21 to 2130968711.
     */
    public static int checkboxStyle = 2130968685;
    public static int checkedTextViewStyle = 2130968690;
    public static int closeIcon = 2130968711;
    public static int closeItemLayout = 2130968718;
    public static int collapseContentDescription = 2130968719;
    public static int collapseIcon = 2130968720;
    /**
     * color through colorPrimaryDark run consecutively from 2130968723 to 2130968732.
     * colorSwitchThumbNormal then skips two values to land on 2130968735.
     */
    public static int color = 2130968723;
    public static int colorAccent = 2130968724;
    public static int colorBackgroundFloating = 2130968725;
    public static int colorButtonNormal = 2130968726;
    public static int colorControlActivated = 2130968727;
    public static int colorControlHighlight = 2130968728;
    public static int colorControlNormal = 2130968729;
    public static int colorError = 2130968730;
    public static int colorPrimary = 2130968731;
    public static int colorPrimaryDark = 2130968732;
    public static int colorSwitchThumbNormal = 2130968735;
    public static int commitIcon = 2130968738;
    public static int contentDescription = 2130968745;
    public static int contentInsetEnd = 2130968746;
    public static int contentInsetEndWithActions = 2130968747;
    public static int contentInsetLeft = 2130968748;
    public static int contentInsetRight = 2130968749;
    public static int contentInsetStart = 2130968750;
    public static int contentInsetStartWithNavigation = 2130968751;
    /**
     * controlBackground at 2130968759 is eight past contentInsetStartWithNavigation at 2130968751.
     * customNavigationLayout then jumps sixteen to 2130968775.
     */
    public static int controlBackground = 2130968759;
    public static int customNavigationLayout = 2130968775;
    public static int defaultQueryHint = 2130968777;
    public static int dialogCornerRadius = 2130968781;
    public static int dialogPreferredPadding = 2130968782;
    public static int dialogTheme = 2130968783;
    public static int displayOptions = 2130968784;
    public static int divider = 2130968785;
    public static int dividerHorizontal = 2130968786;
    public static int dividerPadding = 2130968787;
    public static int dividerVertical = 2130968788;
    /**
     * The twelve fields from drawableBottomCompat through dropdownListPreferredItemHeight take
     * 2130968792 to 2130968803 with no gap. dropDownListViewStyle sorts before
     * dropdownListPreferredItemHeight because capital D orders before lowercase d, and its value,
     * 2130968802, is one lower to match.
     */
    public static int drawableBottomCompat = 2130968792;
    public static int drawableEndCompat = 2130968793;
    public static int drawableLeftCompat = 2130968794;
    public static int drawableRightCompat = 2130968795;
    public static int drawableSize = 2130968796;
    public static int drawableStartCompat = 2130968797;
    public static int drawableTint = 2130968798;
    public static int drawableTintMode = 2130968799;
    public static int drawableTopCompat = 2130968800;
    public static int drawerArrowStyle = 2130968801;
    public static int dropDownListViewStyle = 2130968802;
    public static int dropdownListPreferredItemHeight = 2130968803;
    public static int editTextBackground = 2130968805;
    public static int editTextColor = 2130968806;
    public static int editTextStyle = 2130968807;
    public static int elevation = 2130968808;
    public static int expandActivityOverflowButtonDrawable = 2130968814;
    public static int firstBaselineToTopHeight = 2130968854;
    /**
     * font through fontWeight form an unbroken run of twelve values, 2130968856 to 2130968867.
     */
    public static int font = 2130968856;
    public static int fontFamily = 2130968857;
    public static int fontProviderAuthority = 2130968858;
    public static int fontProviderCerts = 2130968859;
    public static int fontProviderFetchStrategy = 2130968860;
    public static int fontProviderFetchTimeout = 2130968861;
    public static int fontProviderPackage = 2130968862;
    public static int fontProviderQuery = 2130968863;
    public static int fontProviderSystemFontFamily = 2130968864;
    public static int fontStyle = 2130968865;
    public static int fontVariationSettings = 2130968866;
    public static int fontWeight = 2130968867;
    public static int gapBetweenBars = 2130968870;
    public static int goIcon = 2130968871;
    public static int height = 2130968873;
    public static int hideOnContentScroll = 2130968878;
    public static int homeAsUpIndicator = 2130968883;
    public static int homeLayout = 2130968884;
    public static int icon = 2130968886;
    /**
     * iconTint and iconTintMode come before iconifiedByDefault because capital T orders before
     * lowercase i. Their values 2130968892, 2130968893 and 2130968894 follow that same order.
     */
    public static int iconTint = 2130968892;
    public static int iconTintMode = 2130968893;
    public static int iconifiedByDefault = 2130968894;
    public static int imageButtonStyle = 2130968897;
    public static int indeterminateProgressStyle = 2130968898;
    public static int initialActivityCount = 2130968899;
    public static int isLightTheme = 2130968902;
    public static int itemPadding = 2130968909;
    public static int lastBaselineToBottomHeight = 2130968918;
    public static int layout = 2130968919;
    /**
     * lineHeight at 2130968990 lies 71 above layout at 2130968919, which is the widest gap between
     * neighbouring fields in this table.
     */
    public static int lineHeight = 2130968990;
    /**
     * The seventeen fields from listChoiceBackgroundIndicator through logoDescription run without
     * a gap from 2130968992 to 2130969008.
     */
    public static int listChoiceBackgroundIndicator = 2130968992;
    public static int listChoiceIndicatorMultipleAnimated = 2130968993;
    public static int listChoiceIndicatorSingleAnimated = 2130968994;
    public static int listDividerAlertDialog = 2130968995;
    public static int listItemLayout = 2130968996;
    public static int listLayout = 2130968997;
    public static int listMenuViewStyle = 2130968998;
    public static int listPopupWindowStyle = 2130968999;
    public static int listPreferredItemHeight = 2130969000;
    public static int listPreferredItemHeightLarge = 2130969001;
    public static int listPreferredItemHeightSmall = 2130969002;
    public static int listPreferredItemPaddingEnd = 2130969003;
    public static int listPreferredItemPaddingLeft = 2130969004;
    public static int listPreferredItemPaddingRight = 2130969005;
    public static int listPreferredItemPaddingStart = 2130969006;
    public static int logo = 2130969007;
    public static int logoDescription = 2130969008;
    public static int maxButtonHeight = 2130969013;
    public static int measureWithLargestChild = 2130969016;
    public static int menu = 2130969017;
    public static int multiChoiceItemLayout = 2130969067;
    public static int navigationContentDescription = 2130969068;
    public static int navigationIcon = 2130969069;
    public static int navigationMode = 2130969070;
    public static int numericModifiers = 2130969072;
    /**
     * overlapAnchor through panelMenuListWidth are eight fields with consecutive values,
     * 2130969076 to 2130969083.
     */
    public static int overlapAnchor = 2130969076;
    public static int paddingBottomNoButtons = 2130969077;
    public static int paddingEnd = 2130969078;
    public static int paddingStart = 2130969079;
    public static int paddingTopNoTitle = 2130969080;
    public static int panelBackground = 2130969081;
    public static int panelMenuListTheme = 2130969082;
    public static int panelMenuListWidth = 2130969083;
    public static int popupMenuStyle = 2130969095;
    public static int popupTheme = 2130969096;
    public static int popupWindowStyle = 2130969097;
    public static int preserveIconSpacing = 2130969098;
    /**
     * progressBarPadding through ratingBarStyleSmall are eight fields with consecutive values,
     * 2130969101 to 2130969108.
     */
    public static int progressBarPadding = 2130969101;
    public static int progressBarStyle = 2130969102;
    public static int queryBackground = 2130969103;
    public static int queryHint = 2130969104;
    public static int radioButtonStyle = 2130969105;
    public static int ratingBarStyle = 2130969106;
    public static int ratingBarStyleIndicator = 2130969107;
    public static int ratingBarStyleSmall = 2130969108;
    public static int searchHintIcon = 2130969153;
    public static int searchIcon = 2130969154;
    public static int searchViewStyle = 2130969155;
    public static int seekBarStyle = 2130969156;
    public static int selectableItemBackground = 2130969157;
    public static int selectableItemBackgroundBorderless = 2130969158;
    public static int showAsAction = 2130969159;
    public static int showDividers = 2130969160;
    public static int showText = 2130969163;
    public static int showTitle = 2130969164;
    public static int singleChoiceItemLayout = 2130969165;
    public static int spinBars = 2130969172;
    public static int spinnerDropDownItemStyle = 2130969173;
    public static int spinnerStyle = 2130969174;
    public static int splitTrack = 2130969175;
    public static int srcCompat = 2130969176;
    /**
     * state_above_anchor is the only name here that contains underscores. It still sorts by
     * character code after srcCompat, and its value 2130969179 sits three above srcCompat's
     * 2130969176.
     */
    public static int state_above_anchor = 2130969179;
    public static int subMenuArrow = 2130969188;
    public static int submitBackground = 2130969189;
    public static int subtitle = 2130969190;
    public static int subtitleTextAppearance = 2130969191;
    public static int subtitleTextColor = 2130969192;
    public static int subtitleTextStyle = 2130969193;
    public static int suggestionRowLayout = 2130969194;
    public static int switchMinWidth = 2130969195;
    public static int switchPadding = 2130969196;
    public static int switchStyle = 2130969197;
    public static int switchTextAppearance = 2130969198;
    /**
     * textAllCaps at 2130969227 follows switchTextAppearance at 2130969198 after a gap of 29.
     */
    public static int textAllCaps = 2130969227;
    public static int textAppearanceLargePopupMenu = 2130969238;
    public static int textAppearanceListItem = 2130969239;
    public static int textAppearanceListItemSecondary = 2130969240;
    public static int textAppearanceListItemSmall = 2130969241;
    public static int textAppearancePopupMenuHeader = 2130969243;
    public static int textAppearanceSearchResultSubtitle = 2130969244;
    public static int textAppearanceSearchResultTitle = 2130969245;
    public static int textAppearanceSmallPopupMenu = 2130969246;
    public static int textColorAlertDialogListItem = 2130969250;
    public static int textColorSearchUrl = 2130969251;
    public static int textLocale = 2130969254;
    public static int theme = 2130969257;
    public static int thickness = 2130969258;
    public static int thumbTextPadding = 2130969259;
    public static int thumbTint = 2130969260;
    public static int thumbTintMode = 2130969261;
    public static int tickMark = 2130969262;
    public static int tickMarkTint = 2130969263;
    public static int tickMarkTintMode = 2130969264;
    public static int tint = 2130969265;
    public static int tintMode = 2130969266;
    public static int title = 2130969267;
    /**
     * title is at 2130969267 and titleMargin at 2130969269, so 2130969268 is unnamed. titleMargins
     * sorts after titleMarginTop because capital T orders before lowercase s.
     */
    public static int titleMargin = 2130969269;
    public static int titleMarginBottom = 2130969270;
    public static int titleMarginEnd = 2130969271;
    public static int titleMarginStart = 2130969272;
    public static int titleMarginTop = 2130969273;
    public static int titleMargins = 2130969274;
    public static int titleTextAppearance = 2130969275;
    public static int titleTextColor = 2130969276;
    public static int titleTextStyle = 2130969277;
    public static int toolbarNavigationButtonStyle = 2130969279;
    public static int toolbarStyle = 2130969280;
    public static int tooltipForegroundColor = 2130969281;
    public static int tooltipFrameBackground = 2130969282;
    public static int tooltipText = 2130969283;
    public static int track = 2130969286;
    public static int trackTint = 2130969287;
    public static int trackTintMode = 2130969288;
    public static int ttcIndex = 2130969291;
    public static int viewInflaterClass = 2130969294;
    public static int voiceIcon = 2130969295;
    /**
     * The table ends with ten consecutive values, from windowActionBar at 2130969301 through
     * windowNoTitle at 2130969310. No field holds a value above 2130969310.
     */
    public static int windowActionBar = 2130969301;
    public static int windowActionBarOverlay = 2130969302;
    public static int windowActionModeOverlay = 2130969303;
    public static int windowFixedHeightMajor = 2130969304;
    public static int windowFixedHeightMinor = 2130969305;
    public static int windowFixedWidthMajor = 2130969306;
    public static int windowFixedWidthMinor = 2130969307;
    public static int windowMinWidthMajor = 2130969308;
    public static int windowMinWidthMinor = 2130969309;
    public static int windowNoTitle = 2130969310;
}
