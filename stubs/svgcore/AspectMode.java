// Stand-in for the SVG library's preserveAspectRatio modes (see SvgException).
package svgcore;

public enum AspectMode {
	/** Scale uniformly to fit, centred. */
	FIT,
	/** Scale each axis to fill the viewport. */
	STRETCH
}
